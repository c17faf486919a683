/*
 * Holds the app's values in public fields that the utilities read directly, e.g. m_appId with
 * m_appkey as the file encryption key.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.vo;

/**
 * The app (widget) the EMM calls run for, as the engine describes it, with the plugins and windows
 * the last start report disabled.
 */
public class EMMWWidgetData {
	public String m_appId;
	public String m_appkey;
	public String m_ver;
	public String m_channelCode;
	public String m_widgetPath;
	/** 0 for the main app, other values for a sub widget. */
	public int m_wgtType;
	public String[] disablePlugins;
	public String[] disableRootWindows;
	public String[] disableSonWindows;
}
