/*
 * Applies a patch update in one pass. updateWidget downloads the zip named by the report's
 * newAppUrl into the cache, unpacks it over the widget's folder through unzip, and deletes it. It
 * then wakes the report thread, which waits on its own monitor for the update to end.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.upgrade.widgetpatch;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM.EMMHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.FileUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/** A patch update of the widget: its files replaced by those of the patch zip at newAppUrl. */
public class WidgetPatchUpdate {

	/**
	 * Downloads the patch zip and unpacks it into the widget's folder, then lets the waiting report
	 * thread go on; a failed download leaves the widget as it was.
	 */
	public static void updateWidget(Context context, EMMStartReportResVO emmStatus, EMMThread thread,
			EMMHandler handler, EMMWWidgetData wData) {
		File zip = new File(context.getCacheDir(), "patch_" + wData.m_appId + ".zip");
		if (EMMHttpURLConnection.getNetworkFile(context, wData, emmStatus.newAppUrl, "GET", zip)) {
			try {
				unzip(zip, new File(wData.m_widgetPath));
				LogUtils.logDebug(true, "patch unpacked into " + wData.m_widgetPath);
			} catch (Exception e) {
				LogUtils.oe("updateWidget", e);
			}
			// Deleted whether unpacking succeeded or failed; files written before a failure stay
			// in the widget folder.
			zip.delete();
		}
		// Runs after either outcome of the download, so the waiting thread is released even when
		// nothing was applied.
		thread.setIsWaitingForUpdate(false);
		// notify needs the thread's monitor held; the flag is cleared first so the woken thread
		// sees the update as finished.
		synchronized (thread) {
			thread.notify();
		}
	}

	private static void unzip(File zip, File dir) throws Exception {
		ZipFile file = new ZipFile(zip);
		try {
			for (Enumeration<? extends ZipEntry> entries = file.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Makes the parent folders of a file entry, which may come before its folder entry
				// or have none.
				out.getParentFile().mkdirs();
				FileUtils.copy(file.getInputStream(entry), new FileOutputStream(out));
			}
		} finally {
			file.close();
		}
	}
}
