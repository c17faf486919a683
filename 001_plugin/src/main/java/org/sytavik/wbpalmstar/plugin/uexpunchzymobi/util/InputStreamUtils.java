/*
 * Reads a whole stream into memory and returns it as a String.
 */
package org.sytavik.wbpalmstar.plugin.uexpunchzymobi.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamUtils {

	/**
	 * Reads the stream to its end and decodes it in the given charset; the stream is closed.
	 */
	public static String InputStreamTOString(InputStream in, String encoding) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// Bytes are decoded only after all are read, so a multibyte character split across two
		// reads of 4096 bytes stays whole.
		return out.toString(encoding);
	}
}
