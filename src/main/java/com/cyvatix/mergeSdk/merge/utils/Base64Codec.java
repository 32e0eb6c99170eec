/*
 * Decodes standard Base64 text (A–Z, a–z, 0–9, '+', '/', with '=' padding) into bytes, and returns
 * null for any malformed input. A static block fills a 128-entry reverse lookup table. decode
 * strips whitespace in place, then walks the text in four-character groups, and only the last
 * group may carry padding.
 */
package com.cyvatix.mergeSdk.merge.utils;

public final class Base64Codec {
	/**
	 * Maps an ASCII code to its 6-bit value, or to -1 for characters outside the alphabet;
	 * isBase64Char relies on the -1 marker.
	 */
	private static final byte[] DECODE_TABLE;

	private static final char[] ENCODE_TABLE;

	static {
		DECODE_TABLE = new byte[128];
		ENCODE_TABLE = new char[64];

		// Every entry starts as -1 so that only the ranges set below count as valid characters.
		for (int i = 0; i < 128; i++) {
			Base64Codec.DECODE_TABLE[i] = -1;
		}

		for (int i = 'Z'; i >= 'A'; i--) {
			Base64Codec.DECODE_TABLE[i] = (byte) (i - 'A');
		}

		for (int i = 'z'; i >= 'a'; i--) {
			Base64Codec.DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		}

		for (int i = '9'; i >= '0'; i--) {
			Base64Codec.DECODE_TABLE[i] = (byte) (i - '0' + 52);
		}

		Base64Codec.DECODE_TABLE['+'] = 62;
		Base64Codec.DECODE_TABLE['/'] = 63;

		for (int i = 0; i <= 25; i++) {
			Base64Codec.ENCODE_TABLE[i] = (char) (i + 'A');
		}

		for (int i = 26, j = 0; i <= 51; i++, j++) {
			Base64Codec.ENCODE_TABLE[i] = (char) (j + 'a');
		}

		for (int i = 52, j = 0; i <= 61; i++, j++) {
			Base64Codec.ENCODE_TABLE[i] = (char) (j + '0');
		}

		Base64Codec.ENCODE_TABLE[62] = '+';
		Base64Codec.ENCODE_TABLE[63] = '/';
	}

	/**
	 * Compacts the array in place by shifting non-whitespace characters left, and returns how many
	 * remain; entries past that count are stale and must be ignored.
	 */
	private static int stripWhitespace(final char[] data) {
		int newSize = 0;
		if (data != null) {
			for (final char ch : data) {
				if (Base64Codec.isWhitespace(ch)) {
					continue;
				}

				data[newSize++] = ch;
			}
		}

		return newSize;
	}

	private static boolean isWhitespace(final char ch) {
		return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
	}

	public static byte[] decode(final String str) {
		byte[] out = null;

		do {
			if (str == null) {
				break;
			}

			final char[] data = str.toCharArray();
			int dataLen = Base64Codec.stripWhitespace(data);
			// The text must form whole four-character groups, so 10 characters, for example, give
			// null.
			if (dataLen % 4 != 0) {
				break;
			}

			// From here dataLen counts groups; empty or all-whitespace input yields an empty
			// array.
			dataLen /= 4;
			if (dataLen == 0) {
				out = new byte[0];
				break;
			}

			out = new byte[dataLen * 3];

			int inCnt = 0;
			int outCnt = 0;

			// Every group but the last must be four alphabet characters, so an '=' here makes the
			// result null; a bad character clears out and ends the loop.
			for (int i = 0; i < dataLen - 1; i++) {
				final char ch0 = data[inCnt++];
				if (!Base64Codec.isBase64Char(ch0)) {
					out = null;
					break;
				}

				final char ch1 = data[inCnt++];
				if (!Base64Codec.isBase64Char(ch1)) {
					out = null;
					break;
				}

				final char ch2 = data[inCnt++];
				if (!Base64Codec.isBase64Char(ch2)) {
					out = null;
					break;
				}

				final char ch3 = data[inCnt++];
				if (!Base64Codec.isBase64Char(ch3)) {
					out = null;
					break;
				}

				final byte b0 = Base64Codec.DECODE_TABLE[ch0];
				final byte b1 = Base64Codec.DECODE_TABLE[ch1];
				final byte b2 = Base64Codec.DECODE_TABLE[ch2];
				final byte b3 = Base64Codec.DECODE_TABLE[ch3];
				// Four 6-bit values pack into three bytes: values 19, 22, 5, 46 give 19<<2|22>>4 =
				// 77, (22&0xF)<<4|5>>2 = 97, and 5<<6|46 = 366, which the byte cast turns into
				// 110.
				out[outCnt++] = (byte) ((b0 << 2) | (b1 >> 4));
				out[outCnt++] = (byte) (((b1 & 0xF) << 4) | ((b2 >> 2) & 0xF));
				out[outCnt++] = (byte) ((b2 << 6) | b3);
			}

			if (out == null) {
				break;
			}

			// The last group needs two real characters first; its final two decide between no
			// padding, '==' or a single '='.
			final char ch0 = data[inCnt++];
			if (!Base64Codec.isBase64Char(ch0)) {
				out = null;
				break;
			}

			final char ch1 = data[inCnt++];
			if (!Base64Codec.isBase64Char(ch1)) {
				out = null;
				break;
			}

			final byte b0 = Base64Codec.DECODE_TABLE[ch0];
			final byte b1 = Base64Codec.DECODE_TABLE[ch1];

			final char ch2 = data[inCnt++];
			final char ch3 = data[inCnt++];

			if (Base64Codec.isBase64Char(ch2) && Base64Codec.isBase64Char(ch3)) {
				final byte b2 = Base64Codec.DECODE_TABLE[ch2];
				final byte b3 = Base64Codec.DECODE_TABLE[ch3];

				out[outCnt++] = (byte) ((b0 << 2) | (b1 >> 4));
				out[outCnt++] = (byte) (((b1 & 0xF) << 4) | ((b2 >> 2) & 0xF));
				out[outCnt++] = (byte) ((b2 << 6) | b3);

				break;
			} else if (Base64Codec.isPadding(ch2) && Base64Codec.isPadding(ch3)) {
				// With '==' only 8 bits are carried, so the 4 low bits of the second value must be
				// zero or the input is rejected.
				if ((b1 & 0xF) != 0) {
					out = null;
					break;
				}

				// Shrinks the output to drop the two unused bytes: 8 characters ending in '=='
				// make 2 groups and 3 + 1 = 4 bytes.
				byte[] tmp = new byte[(dataLen - 1) * 3 + 1];
				System.arraycopy(out, 0, tmp, 0, (dataLen - 1) * 3);
				out = tmp;

				out[outCnt++] = (byte) ((b0 << 2) | (b1 >> 4));

				break;
			} else if (Base64Codec.isBase64Char(ch2) && Base64Codec.isPadding(ch3)) {
				final byte b2 = Base64Codec.DECODE_TABLE[ch2];
				// With a single '=' 16 bits are carried, so the 2 low bits of the third value must
				// be zero.
				if ((b2 & 0x3) != 0) {
					out = null;
					break;
				}

				byte[] tmp = new byte[(dataLen - 1) * 3 + 2];
				System.arraycopy(out, 0, tmp, 0, (dataLen - 1) * 3);
				out = tmp;

				out[outCnt++] = (byte) ((b0 << 2) | (b1 >> 4));
				out[outCnt++] = (byte) (((b1 & 0xF) << 4) | ((b2 >> 2) & 0xF));

				break;
			} else {
				out = null;
				break;
			}
		} while (false);

		return out;
	}

	private static boolean isPadding(final char ch) {
		return ch == '=';
	}

	private static boolean isBase64Char(final char ch) {
		// The range check comes first, so characters above 127 are rejected before they could
		// index past the 128-entry table.
		return ch < 128 && Base64Codec.DECODE_TABLE[ch] != -1;
	}
}
