/*
 * Holds constant codes and keys shared by the plugin's classes. SafetyVerify, for one, builds a
 * preferences file name by adding the app id to PREF_LOCATION_PREFIX.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

public class EMMConstants {
	/** Callback codes of fileEncrypt and fileDecrypt. */
	public static final int FILE_ENCRYPT = 26;
	public static final int FILE_DECRYPT = 27;
	/** The IP location's city code, in preferences PREF_LOCATION_PREFIX + appId. */
	public static final String PREF_LOCATION_PREFIX = "location";
	public static final String KEY_LOCATION_CITY_CODE = "cityCode";
	/** The server's answer to a request that succeeded and has nothing to say. */
	public static final String RESULT_SUCCESS_0 = "0";
}
