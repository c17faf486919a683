/*
 * Resolves a location code from the device's public IP and stores it in the per-app location
 * preferences under KEY_LOCATION_CITY_CODE. getIPLocation uses the key-based URL when a location
 * AK is configured and the key-free URL otherwise. Each lookup runs in its own AsyncTask, so
 * callers return before the value is saved. An empty result from the key-free URL falls through to
 * the key-based lookup.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;

public class IPLocation {

	private static final String TAOBAO_IP_LOCATION_URL = "http://ip.taobao.com/service/getIpInfo2.php?ip=myip";//获取IP地址
	/**
	 * getIPLocationFromBaidu replaces the {ak} placeholder with the key it is given.
	 */
	static String BAIDU_IP_LOCATION_URL = "http://api.map.baidu.com/location/ip?ak={ak}";//获取详细地址

	//通过IP地址获取地理位置：未配置百度AK时使用淘宝接口，否则使用百度接口
	public static void getIPLocation(final Context context, final String appId) {
		String baiduLocationAK = EMMAgent.getEMMConfig().baiduLocationAK;
		if (TextUtils.isEmpty(baiduLocationAK)) {
			getIPLocationFromTaobao(context, appId);
		} else {
			getIPLocationFromBaidu(context, appId, baiduLocationAK);
		}
	}

	public static void getIPLocationFromTaobao(final Context context, final String appId) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				String location = LocationUtils.fetchLocationCodeSync(TAOBAO_IP_LOCATION_URL);
				if (!TextUtils.isEmpty(location)) {
					SharedPrefUtils.putString(context, EMMConstants.PREF_LOCATION_PREFIX + appId, EMMConstants.KEY_LOCATION_CITY_CODE, location);
				} else {
					// Starts a second AsyncTask from inside this one, reading the AK from the
					// config again at that moment.
					getIPLocationFromBaidu(context, appId, EMMAgent.getEMMConfig().baiduLocationAK);
				}
				LogUtils.logDebug("#EMMAgent#", "getIPLocationFromTaobao location:" + location);
				return null;
			}
		}.execute();
	}

	private static void getIPLocationFromBaidu(final Context context, final String appId, final String baiduLocationAK) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				String url = BAIDU_IP_LOCATION_URL.replace("{ak}", baiduLocationAK);
				String location = LocationUtils.fetchLocationCodeSync(url);
				// Nothing is written on an empty result, so any previously stored code stays as it
				// is.
				if (!TextUtils.isEmpty(location)) {
					SharedPrefUtils.putString(context, EMMConstants.PREF_LOCATION_PREFIX + appId, EMMConstants.KEY_LOCATION_CITY_CODE, location);
				}
				LogUtils.logDebug("#EMMAgent#", "getIPLocationFromBaidu location:" + location);
				return null;
			}
		}.execute();
	}
}
