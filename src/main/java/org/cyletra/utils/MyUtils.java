/*
 * Byte-array helpers: one reads a little-endian int, one copies a slice.
 */
package org.cyletra.utils;

public class MyUtils {

	/**
	 * 字节数组转int, 低字节在前: {0x2C, 0x01} gives 300.
	 */
	public static int bytesToInt(byte[] src) {
		int value = 0;
		for (int i = src.length - 1; i >= 0; i--) {
			// Walking from the last byte puts earlier bytes lower; past four bytes, high bytes
			// shift out.
			value = (value << 8) | (src[i] & 0xFF);
		}
		return value;
	}

	/**
	 * 从begin开始截取count个字节
	 */
	public static byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = new byte[count];
		System.arraycopy(src, begin, bs, 0, count);
		return bs;
	}
}
