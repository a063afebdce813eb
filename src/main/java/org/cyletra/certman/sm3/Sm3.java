/*
 * Computes a 32-byte SM3 digest of a byte array with Bouncy Castle's SM3Digest, using a fresh
 * digest object on each call.
 */
package org.cyletra.certman.sm3;

import org.bouncycastle.crypto.digests.SM3Digest;

public class Sm3 {
	private Sm3() {
	}

	private static Sm3 instance = null; // 单例对象

	public static Sm3 getInstance() {
		if (instance == null) {
			synchronized (Sm3.class) {
				if (instance == null) {
					instance = new Sm3();
				}
			}
		}
		return instance;
	}

	/**
	 * 国密杂凑算法 实现获取对应字节的HASH<br>
	 * 
	 * @param msg
	 * @return 32字节的哈希值, 失败返回null
	 */
	public byte[] sm3Hash(byte[] msg) {
		// A null msg throws at msg.length; the exception is caught, so the method returns null
		// instead.
		byte[] ret = null;
		try {
			byte[] hashData = new byte[32];
			SM3Digest sm3 = new SM3Digest();
			sm3.update(msg, 0, msg.length);
			sm3.doFinal(hashData, 0);
			ret = hashData;
		} catch (Exception ex) {
			// 失败时返回null
		}
		return ret;
	}
}
