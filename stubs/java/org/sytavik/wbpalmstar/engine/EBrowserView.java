package org.sytavik.wbpalmstar.engine;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in of the hybrid-app engine's browser view (the engine is not rebuilt here): the window a
 * plugin adds its views to, what the engine knows of the running app, and the way back to the
 * page's JavaScript.
 */
public class EBrowserView {

	/** The running app (widget) as the engine describes it to a plugin. */
	public static class WidgetData {
		public String m_appId = "";
		public String m_appkey = "";
		public String m_ver = "";
		public String m_channelCode = "";
		public String m_widgetPath = "";
		/** 0 for the main app, other values for a sub widget. */
		public int m_wgtType;
	}

	/** What the engine's page does with a plugin's answers. */
	public interface Page {
		void evaluate(String script);

		void finishWidget(String appId, String result);
	}

	private final FrameLayout mWindow;
	private final WidgetData mWidget;
	private final Page mPage;

	public EBrowserView(FrameLayout window, WidgetData widget, Page page) {
		mWindow = window;
		mWidget = widget;
		mPage = page;
	}

	public WidgetData getCurrentWidget() {
		return mWidget;
	}

	public void addViewToCurrentWindow(View child, FrameLayout.LayoutParams parms) {
		mWindow.addView(child, parms);
	}

	public void removeViewFromCurrentWindow(View child) {
		mWindow.removeView(child);
	}

	public void addJavascript(String script) {
		mPage.evaluate(script);
	}

	public void finishWidget(String appId, String result) {
		mPage.finishWidget(appId, result);
	}
}
