package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

	/** Deletes a file or a folder with all it holds. */
	private static void delete(File file) {
		File[] children = file.listFiles();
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
					context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE).edit()
							.clear().commit();
				}
			}
		}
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
