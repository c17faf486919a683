/*
 * Copies streams and erases app data. eraseMainAppData and eraseSubAppData clear preference files
 * and then remove folders, each removal going through the recursive delete. delete empties a
 * folder before it removes the folder itself.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** Copies in to out, then closes both. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
	}

	/** Deletes a file or a folder with all it holds. */
	private static void delete(File file) {
		File[] children = file.listFiles();
		// listFiles is null for a plain file or an unreadable folder, so the loop is skipped and
		// only the delete call runs.
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Erases the main app's data: its preferences, databases, files, cache and widget folder. */
	public static void eraseMainAppData(Context context, String widgetPath) {
		String[] prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
		if (prefs != null) {
			for (String name : prefs) {
				if (name.endsWith(".xml")) {
					// Drops the four characters of ".xml" to get the preferences name, e.g.
					// "saveData7.xml" gives "saveData7".
					context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE).edit()
							.clear().commit();
				}
			}
		}
		// databaseList gives names only, and deleteDatabase removes each one by name.
		for (String db : context.databaseList()) {
			context.deleteDatabase(db);
		}
		delete(context.getFilesDir());
		delete(context.getCacheDir());
		if (widgetPath != null) {
			delete(new File(widgetPath));
		}
	}

	/** Erases a sub widget's data: its saved EMM values and its folder in the app's files. */
	public static void eraseSubAppData(Context context, String appId) {
		context.getSharedPreferences("saveData" + appId, Context.MODE_PRIVATE).edit().clear().commit();
		delete(new File(context.getFilesDir(), "widgetone/widgets/" + appId));
	}
}
