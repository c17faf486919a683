/*
 * Holds two static helpers around the start report. checkAppSign compares the app's signing
 * certificates with an expected hash from the engine's resources. getStartAuthorizeMsgExV4 gathers
 * the app's values, the device's values and the saved location into the JSON sent with the report.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class SafetyVerify {

	/**
	 * Whether the app is signed with the certificate its build names (the MD5 of the signing
	 * certificate in the "appsign" string); without that string no signature passes.
	 */
	@SuppressWarnings("deprecation")
	public static boolean checkAppSign(Context context) {
		try {
			String expected = EUExUtil.getString("appsign");
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			for (Signature signature : signatures) {
				// Any one matching certificate passes, and an empty expected string matches none.
				if (expected.length() > 0 && expected.equalsIgnoreCase(MD5Encryption.getMD5Code(signature.toCharsString()))) {
					return true;
				}
			}
		} catch (Exception e) {
			LogUtils.oe("checkAppSign", e);
		}
		// Reached on no match and after any exception alike, with the same failure line logged.
		LogUtils.logError("app sign check failed");
		return false;
	}

	/** The start report's parameters: the app, this device and where it is. */
	public static JSONObject getStartAuthorizeMsgExV4(Context context, EMMWWidgetData data) {
		JSONObject json = new JSONObject();
		try {
			json.put("appId", data.m_appId);
			json.put("version", data.m_ver);
			json.put("channelCode", data.m_channelCode);
			json.put("softToken", EMMTokenUtils.getSoftToken(context, data));
			// A missing access token goes in as "" rather than null, because getString defaults to
			// "".
			json.put("accessToken", EMMTokenUtils.getAccessTokenByAppId(context, data.m_appId));
			json.put("tenantAccount", EMMUtils.getTenantAccount(context));
			json.put("platform", "android");
			json.put("osVersion", Build.VERSION.RELEASE);
			json.put("model", Build.MODEL);
			json.put("manufacturer", EMMUtils.getManufacturerName());
			// Reads the city code saved in preferences named "location" plus the app id; it is ""
			// before any was saved, and no network call happens here.
			json.put("cityCode", SharedPrefUtils.getString(context, EMMConstants.PREF_LOCATION_PREFIX + data.m_appId,
					EMMConstants.KEY_LOCATION_CITY_CODE));
		} catch (JSONException e) {
			// A failing put stops the ones after it, and the JSON returns holding only the earlier
			// keys.
			LogUtils.oe("getStartAuthorizeMsgExV4", e);
		}
		return json;
	}
}
