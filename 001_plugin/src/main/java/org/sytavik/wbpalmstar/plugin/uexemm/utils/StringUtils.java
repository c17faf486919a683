package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 字符串的读写工具；putString 不覆盖已存在的键
 */
public class StringUtils {

	/**
	 * An existing value for key is kept and val is ignored. Empty or null input starts from an
	 * empty object; input that is not a JSON object is returned as it is.
	 */
	public static String putString(String jsonStr, String key, String val) {
		JSONObject json = null;
		try {
			if (!TextUtils.isEmpty(jsonStr)) {
				json = new JSONObject(jsonStr);
			} else {
				json = new JSONObject();
			}
			if (!json.has(key)) {
				json.put(key, val);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return jsonStr;
		}
		return json.toString();
	}

	/**
	 * Returns "" when the key is absent or the input cannot be parsed.
	 */
	public static String getString(String jsonStr, String key) {
		String value = "";
		try {
			value = new JSONObject(jsonStr).optString(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Empty input gives an empty map. On a parse error, entries read before it are kept.
	 */
	public static Map<String, String> jsonStrToMap(String jsonStr) {
		Map<String, String> inMap = new HashMap<String, String>();
		if (TextUtils.isEmpty(jsonStr)) {
			return inMap;
		}
		JSONObject jsonobject = null;
		try {
			jsonobject = new JSONObject(jsonStr);
			Iterator<String> iterator = jsonobject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = jsonobject.getString(key);
				inMap.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inMap;
	}
}
