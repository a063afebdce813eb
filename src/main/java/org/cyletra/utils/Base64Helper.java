/*
 * Static wrappers around Bouncy Castle's Base64 encoder, for decoding strings and encoding bytes.
 */
package org.cyletra.utils;

import org.bouncycastle.util.encoders.Base64;

public class Base64Helper {

	public static byte[] decodeBytes(String str) {
		return Base64.decode(str);
	}

	public static String encodeBytes(byte[] bytes) {
		return Base64.toBase64String(bytes);
	}
}
