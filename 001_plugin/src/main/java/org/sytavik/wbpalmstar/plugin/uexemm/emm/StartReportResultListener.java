package org.sytavik.wbpalmstar.plugin.uexemm.emm;

import android.content.Context;

/**
 * The engine's part of a start report: the plugins and windows the server disables, which the
 * engine then keeps the app from opening.
 */
public interface StartReportResultListener {

	/** widgetPlugins: the server's JSON array of {"name":...}; spName: where they are saved. */
	void disablePlugins(Context context, int wgtType, String widgetPlugins, String spName);

	/** widgetWnds: the window names, comma separated; a sub window's name holds a ':'. */
	void disableWindows(Context context, int wgtType, String widgetWnds, String spName);
}
