package org.sytavik.wbpalmstar.engine.universalex;

import android.content.Context;

/**
 * Stand-in of the engine's resource lookup: plugins find their resources by name in the app's
 * package. A missing name gives id 0, and getString then throws as Android does.
 */
public class EUExUtil {

	private static Context sContext;

	/** The engine calls this once, with the application, before any plugin runs. */
	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	private static int getResId(String name, String type) {
		return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
	}

	public static String getString(String name) {
		return sContext.getString(getResId(name, "string"));
	}

	public static int getResIdID(String name) {
		return getResId(name, "id");
	}

	public static int getResLayoutID(String name) {
		return getResId(name, "layout");
	}

	public static int getResStyleID(String name) {
		return getResId(name, "style");
	}
}
