/*
 * Shows the start report's dialogs from any thread by posting their construction to the main
 * looper. Exit buttons end the app through the registered EUExEMM, and the failure dialog's retry
 * runs the start report again through EMMAgent. The new-version dialog hands its buttons to
 * NewAppButtonClick together with the report thread, which AppUpgradeDialog wakes after a
 * download.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM.EMMHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/**
 * The start report's dialogs. The report runs in the background, so each dialog is built and shown
 * on the main looper; none is cancelled by Back or a touch outside.
 */
public class EmmDialog {

	private static void onMain(Runnable show) {
		// A fresh Handler on the main looper is made each time; posted dialogs appear in the order
		// they were posted.
		new Handler(Looper.getMainLooper()).post(show);
	}

	private static AlertDialog.Builder builder(Context context, String msg) {
		// With setCancelable(false) the user must press a button; Back and outside touches do
		// nothing.
		return new AlertDialog.Builder(context).setMessage(msg).setCancelable(false);
	}

	/** Ends the app the server refused, through the engine. */
	private static DialogInterface.OnClickListener exit(final EMMWWidgetData wData, final String msg) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With exitApp true, the engine closes the app with msg as its result, then the
				// Activity finishes and the process is killed.
				EMMAgent.getInstance().getEUExEMMInstance().finishWidget(msg, wData.m_appId, true);
			}
		};
	}

	/** Tells that the app's data is being erased. */
	public static void showEraseDataDialog(final Context context, final String msg) {
		onMain(new Runnable() {
			public void run() {
				// A null listener still dismisses the dialog on a tap, and the app keeps running.
				builder(context, msg).setPositiveButton(EUExUtil.getString("plugin_uexemm_ok"), null).show();
			}
		});
	}

	/** Tells why the app may not run, and ends it. */
	public static void showExitAppDialog(final Context context, final EMMWWidgetData wData, final String msg) {
		onMain(new Runnable() {
			public void run() {
				builder(context, msg).setPositiveButton(EUExUtil.getString("plugin_uexemm_exit"), exit(wData, msg)).show();
			}
		});
	}

	/** The app must reach the EMM server and has no network. */
	public static void showMAMFail(Context context, EMMWWidgetData wData) {
		showExitAppDialog(context, wData, EUExUtil.getString("plugin_uexemm_mamfail_msg"));
	}

	/** The start report failed: report again, or end the app. */
	public static void showMAMFail(final Context context, final String errMsg, final EMMHandler handler,
			final EMMWWidgetData wData, final boolean isAutoReport) {
		onMain(new Runnable() {
			public void run() {
				builder(context, errMsg).setNegativeButton(EUExUtil.getString("plugin_uexemm_exit"), exit(wData, errMsg))
						.setPositiveButton(EUExUtil.getString("plugin_uexemm_retry"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Runs the start report again with the same handler and the same
								// auto-report flag.
								EMMAgent.getInstance().widgetStartup(context, wData, handler, isAutoReport);
							}
						}).show();
			}
		});
	}

	/** A new version: upgrade (NewAppButtonClick 0) or cancel (NewAppButtonClick 1). */
	public static void showNewAppDialog(final Context context, final EMMStartReportResVO emmStatus,
			final EMMThread thread, final EMMWWidgetData wData) {
		onMain(new Runnable() {
			public void run() {
				AppUpgradeDialog dialog = new AppUpgradeDialog(context);
				dialog.setMessage(emmStatus.updateHints);
				dialog.setCancelable(false);
				// The buttons get null listeners here and real ones after show(). getButton is
				// null before show, and a listener set on the Button itself replaces AlertDialog's
				// dismiss-on-tap, so the dialog stays open to show the download message.
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, EUExUtil.getString("plugin_uexemm_upgrade"),
						(DialogInterface.OnClickListener) null);
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, EUExUtil.getString("plugin_uexemm_cancel"),
						(DialogInterface.OnClickListener) null);
				dialog.show();
				// Both listeners receive the dialog, so each button's handler can change it or
				// dismiss it.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
						new NewAppButtonClick(0, context, wData, emmStatus, thread, dialog));
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
						new NewAppButtonClick(1, context, wData, emmStatus, thread, dialog));
			}
		});
	}
}
