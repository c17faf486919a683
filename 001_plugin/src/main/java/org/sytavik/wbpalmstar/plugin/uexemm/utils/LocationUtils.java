/*
 * Makes one blocking GET to the given URL and reads a city code from the JSON answer. Every
 * failure ends in "", so callers need only test for empty.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class LocationUtils {

	/**
	 * Asks an IP location service where this device is and answers its city code: the Baidu form
	 * (content.address_detail.city_code) or the Taobao form (data.city_id); "" when there is none.
	 */
	public static String fetchLocationCodeSync(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten-second limits on connecting and on each read bound how long the calling thread
			// blocks.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			// The \A delimiter makes next() return the whole body as one token; an empty body
			// parses as "", which throws and ends in the catch.
			Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			JSONObject json = new JSONObject(in.hasNext() ? in.next() : "");
			in.close();
			JSONObject content = json.optJSONObject("content");
			if (content != null && content.optJSONObject("address_detail") != null) {
				return content.optJSONObject("address_detail").optString("city_code");
			}
			JSONObject data = json.optJSONObject("data");
			return data == null ? "" : data.optString("city_id");
		} catch (Exception e) {
			LogUtils.oe("fetchLocationCodeSync " + url, e);
			return "";
		}
	}
}
