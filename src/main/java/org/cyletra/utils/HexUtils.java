/*
 * Prints a byte array as one line of lowercase hex on standard output.
 */
package org.cyletra.utils;

import org.bouncycastle.util.encoders.Hex;

public class HexUtils {

	/**
	 * 以十六进制打印字节数组, 一行
	 */
	public static void printHexString(byte[] b) {
		System.out.println(Hex.toHexString(b));
	}
}
