/*
 * Applies the RC4 stream cipher to a byte array with a string key.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.encryption;

public class RC4Encryption {

	/**
	 * RC4 of the first len bytes of data with the key's bytes; the same call encrypts and
	 * decrypts.
	 */
	public static byte[] os_decrypt(byte[] data, int len, String key) {
		// The key bytes use the platform default charset; an empty key makes i % k.length throw
		// ArithmeticException.
		byte[] k = key.getBytes();
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[len];
		// len must not exceed data.length. The state starts fresh on every call, so the output
		// depends only on data, len and key.
		for (int n = 0, i = 0, j = 0; n < len; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}
