/*
 * Extends AlertDialog for the new-version prompt and runs its two upgrade paths off the main
 * thread. A full package is downloaded and passed to the system installer, or a patch is handed to
 * WidgetPatchUpdate. The full-package path clears the report thread's waiting flag and notifies
 * the thread once the download ends.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.File;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.upgrade.widgetpatch.WidgetPatchUpdate;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/** The upgrade dialog; its upgrade button fetches the new version. */
public class AppUpgradeDialog extends AlertDialog {

	public AppUpgradeDialog(Context context) {
		super(context);
	}

	/**
	 * Downloads the full package from newAppUrl in the background and hands it to the system
	 * installer; then the waiting report thread goes on.
	 */
	public void initDownloadUpgradePkg(final Context context, final EMMStartReportResVO emmStatus,
			final EMMWWidgetData wData, final EMMThread thread) {
		setMessage(EUExUtil.getString("plugin_uexemm_downloading"));
		// getButton needs the dialog to be shown already, as showNewAppDialog does. Disabling the
		// button keeps a second tap from starting another download while the dialog stays open.
		getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				// There is one file per app id in the cache folder, so app "a1" always writes
				// upgrade_a1.apk and a later download replaces it.
				final File apk = new File(context.getCacheDir(), "upgrade_" + wData.m_appId + ".apk");
				final boolean got = EMMHttpURLConnection.getNetworkFile(context, wData, emmStatus.newAppUrl, "GET", apk);
				// Dismissing the dialog and starting the installer touch the UI, so they run on
				// the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						dismiss();
						if (got) {
							// the installer is given the file itself
							StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
							// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not
							// an Activity.
							context.startActivity(new Intent(Intent.ACTION_VIEW)
									.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						} else {
							LogUtils.logError("upgrade package download failed: " + emmStatus.newAppUrl);
						}
					}
				});
				// The flag is cleared before notify, so the report thread sees false when it
				// wakes, and notify needs the thread object's monitor. This runs right after
				// posting, not after the install.
				thread.setIsWaitingForUpdate(false);
				synchronized (thread) {
					thread.notify();
				}
			}
		}.start();
	}

	/** Downloads the patch and unpacks it into the widget, as WidgetPatchUpdate does. */
	public void downloadPatchPkg(final Context context, final EMMStartReportResVO emmStatus, final EMMWWidgetData wData,
			final EMMThread thread, AppUpgradeDialog dialog) {
		// This dismisses the dialog passed in, which need not be this one.
		dialog.dismiss();
		new Thread() {
			@Override
			public void run() {
				WidgetPatchUpdate.updateWidget(context, emmStatus, thread, null, wData);
			}
		}.start();
	}
}
