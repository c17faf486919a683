/*
 * Offers one static check that reads only the build tags and whether files exist at fixed paths,
 * keeping no state.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.os.Build;

import java.io.File;

public class DeviceInfo {

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
			"/vendor/bin/su" };

	/** A build signed with test keys, or an su binary on the device, counts as rooted. */
	public static boolean deviceBeRoot() {
		// Build.TAGS can be null, so it is tested before contains.
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
