/*
 * Wraps named private SharedPreferences files in static calls. Every write uses commit, so it
 * reaches disk before the call returns and the caller's thread waits for it.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/** Values the plugin keeps, in the app's private preferences files by name. */
public class SharedPrefUtils {

	private static SharedPreferences sp(Context context, String spName) {
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	/** "" when the key is not set. */
	public static String getString(Context context, String spName, String key) {
		return getString(context, spName, key, "");
	}

	public static String getString(Context context, String spName, String key, String defValue) {
		return sp(context, spName).getString(key, defValue);
	}

	public static void putString(Context context, String spName, String key, String value) {
		sp(context, spName).edit().putString(key, value).commit();
	}

	public static void putStringArray(Context context, String spName, String[] keys, String[] values) {
		SharedPreferences.Editor editor = sp(context, spName).edit();
		// Pairs keys with values by index in one commit; values must be at least as long as keys.
		for (int i = 0; i < keys.length; i++) {
			editor.putString(keys[i], values[i]);
		}
		editor.commit();
	}

	public static boolean getBoolean(Context context, String spName, String key, boolean defValue) {
		return sp(context, spName).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String spName, String key, boolean value) {
		sp(context, spName).edit().putBoolean(key, value).commit();
	}

	public static void remove(Context context, String spName, String key) {
		sp(context, spName).edit().remove(key).commit();
	}

	@SuppressWarnings("unchecked")
	public static Map<String, String> getAll(Context context, String spName) {
		// The cast is unchecked: a value of another type in the same file, such as one from
		// putBoolean, still comes back and fails only where a caller reads it as a String.
		return (Map<String, String>) sp(context, spName).getAll();
	}
}
