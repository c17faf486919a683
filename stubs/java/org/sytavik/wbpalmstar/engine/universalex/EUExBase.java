package org.sytavik.wbpalmstar.engine.universalex;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.sytavik.wbpalmstar.engine.EBrowserView;

/**
 * Stand-in of the engine's plugin base class: the engine creates a plugin with the page's context
 * and browser view, and hands each JavaScript call to one of its methods.
 */
public abstract class EUExBase {

	public Context mContext;
	public EBrowserView mBrwView;

	public EUExBase(Context context, EBrowserView view) {
		mContext = context;
		mBrwView = view;
	}

	/** Calls the page's JavaScript function name(opId,dataType,data). */
	public void jsCallback(String name, int opId, int dataType, String data) {
		mBrwView.addJavascript(name + "(" + opId + "," + dataType + "," + data + ")");
	}

	public void addViewToCurrentWindow(View child, RelativeLayout.LayoutParams parms) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(parms.width, parms.height);
		lp.gravity = Gravity.NO_GRAVITY;
		lp.leftMargin = parms.leftMargin;
		lp.topMargin = parms.topMargin;
		mBrwView.addViewToCurrentWindow(child, lp);
	}

	public void removeViewFromCurrentWindow(View child) {
		mBrwView.removeViewFromCurrentWindow(child);
	}

	/** Called when the page goes away. */
	protected abstract boolean clean();
}
