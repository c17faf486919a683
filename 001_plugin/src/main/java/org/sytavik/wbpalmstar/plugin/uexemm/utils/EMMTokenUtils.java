/*
 * Derives the soft token from the device id and the app id. Access tokens are kept per app in the
 * "accessToken" preferences file, keyed by app id, through SharedPrefUtils.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.provider.Settings;

import org.sytavik.wbpalmstar.plugin.uexemm.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/** The app's tokens: the soft token of this device and app, and the access token of the login. */
public class EMMTokenUtils {

	private static final String SP_ACCESS_TOKEN = "accessToken";

	/** The same for one app on one device: the MD5 of the device's id and the app's id. */
	public static String getSoftToken(Context context, EMMWWidgetData curWData) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The two ids are joined without a separator before hashing, so a change in either gives a
		// different token.
		return MD5Encryption.getMD5Code(deviceId + curWData.m_appId);
	}

	/** A null token removes the saved one. */
	public static void saveAccessToken(Context context, String appId, String accessToken) {
		SharedPrefUtils.putString(context, SP_ACCESS_TOKEN, appId, accessToken);
	}

	public static String getAccessTokenByAppId(Context context, String appId) {
		// Returns "" rather than null when no token was saved, because SharedPrefUtils.getString
		// defaults to "".
		return SharedPrefUtils.getString(context, SP_ACCESS_TOKEN, appId);
	}

	public static void removeAccessTokenByAppId(Context context, String appId) {
		SharedPrefUtils.remove(context, SP_ACCESS_TOKEN, appId);
	}
}
