/*
 * Converts bytes to lowercase hex and back, two characters per byte.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

public class HexConverter {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String binaryToHexString(byte[] bytes) {
		char[] hex = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask after the shift drops the sign extension, so byte -1 (0xff) gives "ff" and
			// not an index out of range.
			hex[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
			hex[2 * i + 1] = DIGITS[bytes[i] & 0xf];
		}
		return new String(hex);
	}

	/** Two hex digits a byte, either case; null or "" give no bytes. */
	public static byte[] hexStringToBinary(String hex) {
		// An odd length ignores the last character, e.g. "abc" gives one byte, 0xab.
		int len = hex == null ? 0 : hex.length() / 2;
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
