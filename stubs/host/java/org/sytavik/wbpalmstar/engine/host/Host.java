package org.sytavik.wbpalmstar.engine.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.StartReportResultListener;

/**
 * Stand-in of the hybrid-app engine that hosts the plugins, run under Robolectric (the engine is
 * not rebuilt here). An Activity is the app's window. A plugin object is made by its JavaScript
 * name from TABLE, the way the engine makes it, and each script line such as
 * {@code uexDragSort.open ["10","20"]} calls that method with that String[]. Each JavaScript
 * callback is printed as one line, name(opId,dataType,data); a value a method returns as "= value".
 * Other lines: wait MS, dump, click ID_NAME [N], tap X Y, drag X1 Y1 X2 Y2, type ID_NAME TEXT.
 * When uexEMM is first used, the host does the engine's part of EMM at app start (startEMM).
 */
public class Host implements EBrowserView.Page {

	static final Map<String, String> TABLE = new HashMap<String, String>();
	static {
		TABLE.put("uexDragSort", "org.sytavik.wbpalmstar.plugin.uexdragsort.EUExDragSort");
		TABLE.put("uexEMM", "org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM");
	}

	private final Activity mActivity;
	private final FrameLayout mWindow;
	private final EBrowserView mView;
	private final PrintStream mOut;
	private final Map<String, Object> mPlugins = new HashMap<String, Object>();
	private boolean mKilled;

	public Host(Activity activity, EBrowserView.WidgetData widget, PrintStream out) {
		EUExUtil.init(activity);
		mActivity = activity;
		mOut = out;
		mWindow = new FrameLayout(activity);
		activity.setContentView(mWindow);
		mView = new EBrowserView(mWindow, widget, this);
		settle();
	}

	/** The app the host runs when it is given none: the main widget, in the app's files. */
	public static EBrowserView.WidgetData exampleWidget(Context context) {
		EBrowserView.WidgetData widget = new EBrowserView.WidgetData();
		widget.m_appId = "exampleapp";
		widget.m_appkey = "example-app-key";
		widget.m_ver = "1.0.0";
		widget.m_channelCode = "0";
		widget.m_widgetPath = context.getFilesDir() + "/widget/";
		return widget;
	}

	public Object plugin(String name) throws Exception {
		Object plugin = mPlugins.get(name);
		if (plugin == null) {
			plugin = Class.forName(TABLE.get(name)).getConstructor(Context.class, EBrowserView.class)
					.newInstance(mActivity, mView);
			mPlugins.put(name, plugin);
			if (plugin instanceof EUExEMM) {
				startEMM((EUExEMM) plugin);
			}
		}
		return plugin;
	}

	/**
	 * The engine's part of EMM at app start: initApp with the engine's listener, which prints
	 * what the server disables, then the automatic start report.
	 */
	private void startEMM(EUExEMM emm) {
		EMMAgent.getInstance().initApp(mActivity, emm.mCurWData, new StartReportResultListener() {
			public void disablePlugins(Context context, int wgtType, String widgetPlugins, String spName) {
				mOut.println("disablePlugins(" + wgtType + "," + widgetPlugins + "," + spName + ")");
			}

			public void disableWindows(Context context, int wgtType, String widgetWnds, String spName) {
				mOut.println("disableWindows(" + wgtType + "," + widgetWnds + "," + spName + ")");
			}
		});
		EMMAgent.getInstance().widgetStartup(mActivity, emm.mCurWData, emm.cbHandler, true);
	}

	public void run(BufferedReader script) throws Exception {
		for (String line = script.readLine(); line != null; line = script.readLine()) {
			exec(line);
		}
	}

	public void exec(String line) throws Exception {
		line = line.trim();
		if (line.isEmpty() || line.startsWith("#")) {
			return;
		}
		String[] w = line.split("\\s+");
		switch (w[0]) {
		case "wait":
			waitFor(Long.parseLong(w[1]));
			break;
		case "dump":
			dump(mWindow, 0);
			if (ShadowToast.getTextOfLatestToast() != null) {
				mOut.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
			}
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing()) {
					mOut.println("dialog");
					dump(dialog.getWindow().getDecorView().findViewById(android.R.id.content), 1);
				}
			}
			break;
		case "click":
			find(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0).performClick();
			break;
		case "type":
			((TextView) find(w[1], 0)).setText(line.substring(line.indexOf(w[1]) + w[1].length()).trim());
			break;
		case "tap":
			touch(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			break;
		case "drag":
			touch(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
			break;
		default:
			call(line);
		}
		settle();
		if (!mKilled && ShadowProcess.wasKilled(android.os.Process.myPid())) {
			mKilled = true;
			mOut.println("process killed");
		}
	}

	private void call(String line) throws Exception {
		int space = line.indexOf(' ');
		String target = space < 0 ? line : line.substring(0, space);
		JSONArray json = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
		String[] args = new String[json.length()];
		for (int i = 0; i < args.length; i++) {
			args[i] = json.getString(i);
		}
		int dot = target.lastIndexOf('.');
		Object plugin = plugin(target.substring(0, dot));
		try {
			Object ret = plugin.getClass().getMethod(target.substring(dot + 1), String[].class).invoke(plugin,
					(Object) args);
			if (ret != null) {
				mOut.println("= " + ret);
			}
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	/** Lets background work and the main looper run for ms milliseconds. */
	public void waitFor(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 10) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The window on top: the last dialog still showing, else the activity's. */
	private View top() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				return dialogs.get(i).getWindow().getDecorView();
			}
		}
		return mActivity.getWindow().getDecorView();
	}

	private View find(String idName, int n) {
		List<View> found = new ArrayList<View>();
		collect(top(), idName, found);
		if (found.size() <= n) {
			throw new IllegalArgumentException("no view " + idName + " [" + n + "]");
		}
		return found.get(n);
	}

	private void collect(View view, String idName, List<View> found) {
		if (idName.equals(idName(view))) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), idName, found);
			}
		}
	}

	private static String idName(View view) {
		try {
			return view.getId() <= 0 ? null : view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private void touch(float x1, float y1, float x2, float y2) {
		View root = top();
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		settle();
		for (int i = 1; i <= 5; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private void dump(View view, int depth) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			line.append("  ");
		}
		line.append(view.getClass().getSimpleName());
		String id = idName(view);
		if (id != null) {
			line.append(" #").append(id);
		}
		if (view instanceof TextView) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
			line.append(String.format(" color #%08X", ((TextView) view).getCurrentTextColor()));
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			line.append(" image");
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		line.append(view.getVisibility() == View.VISIBLE ? " visible" : view.getVisibility() == View.GONE ? " gone" : " invisible");
		line.append(" [").append(at[0]).append(',').append(at[1]).append("][").append(at[0] + view.getWidth())
				.append(',').append(at[1] + view.getHeight()).append(']');
		mOut.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), depth + 1);
			}
		}
	}

	@Override
	public void evaluate(String script) {
		mOut.println(script);
	}

	@Override
	public void finishWidget(String appId, String result) {
		mOut.println("finishWidget(" + appId + "," + result + ")");
	}
}
