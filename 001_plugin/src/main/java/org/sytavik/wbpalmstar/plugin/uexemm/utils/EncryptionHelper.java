/*
 * Both public calls resolve their paths through EMMDataMgr.parsePath and hand them to convert.
 * convert reads the whole source into memory, runs it through RC4 keyed by the app id plus the app
 * key, and writes the output. RC4 is symmetric, so the same os_decrypt call serves both
 * directions.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/**
 * Encrypts a file of the app into a copy beside it (the name with ".enc" added) and decrypts such a
 * copy into a file it is given, with the app's key. Paths are absolute or wgt://; each call answers
 * {"status":"ok","info":{"filePath":...}} or {"status":"fail","info":...}.
 */
public class EncryptionHelper {

	public static String encryptFile(String input, Context context, EMMWWidgetData curWData) {
		String src = EMMDataMgr.parsePath(context, curWData, input);
		// A source that does not resolve also gives a null destination, which convert answers as a
		// failure.
		return convert(src, src == null ? null : src + ".enc", curWData);
	}

	public static String decryptFile(String input, String output, Context context, EMMWWidgetData curWData) {
		return convert(EMMDataMgr.parsePath(context, curWData, input), EMMDataMgr.parsePath(context, curWData, output),
				curWData);
	}

	private static String convert(String src, String dest, EMMWWidgetData curWData) {
		JSONObject json = new JSONObject();
		try {
			// A missing file or a folder fails here, and info names the resolved path, or "null"
			// when it did not resolve.
			if (src == null || dest == null || !new File(src).isFile()) {
				json.put("status", "fail");
				json.put("info", "no such file: " + src);
				return json.toString();
			}
			// The buffer is sized from the file's length, so the whole file is held in memory at
			// once.
			byte[] data = new byte[(int) new File(src).length()];
			DataInputStream in = new DataInputStream(new FileInputStream(src));
			in.readFully(data);
			in.close();
			File out = new File(dest);
			if (out.getParentFile() != null) {
				out.getParentFile().mkdirs();
			}
			FileOutputStream os = new FileOutputStream(out);
			// The key is the app id and the app key joined without a separator, so a file can be
			// read back only with the same pair.
			os.write(RC4Encryption.os_decrypt(data, data.length, curWData.m_appId + curWData.m_appkey));
			os.close();
			json.put("status", "ok");
			json.put("info", new JSONObject().put("filePath", dest));
		} catch (Exception e) {
			LogUtils.oe("EncryptionHelper", e);
			try {
				json.put("status", "fail");
				// valueOf turns a null message into the text "null" rather than failing inside the
				// handler.
				json.put("info", String.valueOf(e.getMessage()));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return json.toString();
	}
}
