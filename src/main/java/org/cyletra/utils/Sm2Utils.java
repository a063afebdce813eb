/*
 * Provides two SM2 helpers. One computes the identity digest Z with SM3 over the identity bit
 * length, the identity, curve parameters and public key coordinates. The other draws a random
 * BigInteger below a bound.
 */
package org.cyletra.utils;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.Arrays;

public class Sm2Utils {
	static private SecureRandom random = new SecureRandom();

	/**
	 * sm2算法获取摘要
	 */
	public static byte[] Sm2GetZ(byte[] userId, byte[] pubx, byte[] puby) {

		BigInteger a = new BigInteger(SM2Para.sm2_param[1], 16);
		BigInteger b = new BigInteger(SM2Para.sm2_param[2], 16);
		BigInteger gx = new BigInteger(SM2Para.sm2_param[4], 16);
		BigInteger gy = new BigInteger(SM2Para.sm2_param[5], 16);

		SM3Digest sm3 = new SM3Digest();
		// The bit length is hashed as two big-endian bytes; for example, a 16-byte id gives 128,
		// fed as 0x00 then 0x80.
		int len = userId.length * 8;
		sm3.update((byte) (len >> 8 & 0xFF));
		sm3.update((byte) (len & 0xFF));
		sm3.update(userId, 0, userId.length);

		// The first byte of a's encoding is dropped, as it is for gy below, while b and gx are
		// hashed exactly as toByteArray returns them.
		byte[] arwA = Arrays.copyOfRange(a.toByteArray(), 1, a.toByteArray().length);
		sm3.update(arwA, 0, arwA.length);
		byte[] arwB = b.toByteArray();
		sm3.update(arwB, 0, arwB.length);
		byte[] arwGx = gx.toByteArray();
		sm3.update(arwGx, 0, arwGx.length);
		byte[] arwGy = Arrays.copyOfRange(gy.toByteArray(), 1, gy.toByteArray().length);
		sm3.update(arwGy, 0, arwGy.length);
		sm3.update(pubx, 0, pubx.length);
		sm3.update(puby, 0, puby.length);

		byte[] md = new byte[sm3.getDigestSize()];
		sm3.doFinal(md, 0);
		return md;
	}

	/**
	 * 产生随机的256 BigInt
	 */
	public static BigInteger random(BigInteger max) {

		// Draws 256-bit values until one falls below max, so results lie in zero to max minus one.
		BigInteger r = new BigInteger(256, random);
		while (r.compareTo(max) >= 0) {
			r = new BigInteger(256, random);
		}
		return r;
	}
}
