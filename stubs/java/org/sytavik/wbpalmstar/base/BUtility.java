package org.sytavik.wbpalmstar.base;

/** Stand-in of the engine's path helper. */
public class BUtility {

	public static final String F_APP_SCHEMA = "wgt://";

	/** wgt://a/b is a/b inside the widget's folder; other paths stay as they are. */
	public static String makeRealPath(String path, String widgetPath, int wgtType) {
		if (path == null || !path.startsWith(F_APP_SCHEMA)) {
			return path;
		}
		String rest = path.substring(F_APP_SCHEMA.length());
		return widgetPath.endsWith("/") ? widgetPath + rest : widgetPath + "/" + rest;
	}
}
