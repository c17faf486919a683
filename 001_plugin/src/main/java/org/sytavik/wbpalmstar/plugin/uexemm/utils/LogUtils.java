/*
 * Every log call goes to android.util.Log and, through keep, into an in-memory ring of timestamped
 * lines that lives as long as the process. outputLogcatInfo copies that ring into a timestamped
 * file and posts a toast naming it on the main thread.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayDeque;

/**
 * The plugin's log: each line goes to android.util.Log and to the app's log, whose last lines
 * outputLogcatInfo writes to a file.
 */
public class LogUtils {

	private static final String TAG = "uexEMM";
	private static final int MAX_LINES = 1000;
	/**
	 * Shared by every thread that logs, so every read and write locks on the deque itself.
	 */
	private static final ArrayDeque<String> sLines = new ArrayDeque<String>();

	private static void keep(String level, String tag, String msg) {
		synchronized (sLines) {
			// Once 1000 lines are held, the oldest is dropped, so a written file keeps the latest
			// thousand.
			if (sLines.size() == MAX_LINES) {
				sLines.removeFirst();
			}
			sLines.addLast(SystemTime.getSpecialFormatTime("yyyy-MM-dd HH:mm:ss.SSS") + " " + level + "/" + tag + ": " + msg);
		}
	}

	public static void logDebug(boolean isLog, String msg) {
		if (isLog) {
			logDebug(TAG, msg);
		}
	}

	public static void logDebug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
		keep("D", tag, msg);
	}

	public static void logDebugO(boolean isLog, String msg) {
		logDebug(isLog, msg);
	}

	public static void logError(String msg) {
		Log.e(TAG, String.valueOf(msg));
		keep("E", TAG, msg);
	}

	public static void oe(String where, Exception e) {
		Log.e(TAG, where, e);
		keep("E", TAG, where + ": " + e);
	}

	/** Writes the app's log to a file in the app's files and tells where in a toast. */
	public static void outputLogcatInfo(final Context context) {
		// Prefers the app's external files folder and falls back to internal files when it is
		// unavailable.
		File dir = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
		final File file = new File(dir, "uexEMM_log_" + SystemTime.getSpecialFormatTime("yyyyMMddHHmmss") + ".txt");
		try {
			FileWriter out = new FileWriter(file);
			synchronized (sLines) {
				for (String line : sLines) {
					out.write(line + "\n");
				}
			}
			out.close();
		} catch (Exception e) {
			oe("outputLogcatInfo", e);
			return;
		}
		// A toast must be shown from a looper thread; posting to the main looper lets this method
		// run on any thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, file.getAbsolutePath(), Toast.LENGTH_LONG).show();
			}
		});
	}
}
