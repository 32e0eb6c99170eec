package com.melredor.sdk.utils;

/**
 * Standard Base64 (no line breaks) for the keys and ciphertexts RSAUtils handles.
 */
public class Base64 {
	public static byte[] decode(String text) {
		// DEFAULT decoding accepts input with or without line breaks; encoding with NO_WRAP writes
		// none.
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
