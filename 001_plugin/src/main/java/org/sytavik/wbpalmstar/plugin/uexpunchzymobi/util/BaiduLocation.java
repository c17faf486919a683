/*
 * Keeps one shared location client running with high-accuracy, repeating updates and caches the
 * latest latitude, longitude and radius reported to its listener. The private constructor
 * registers the listener and applies the options before any caller can reach the client. Callers
 * obtain the object through get, which reuses the first instance. Latitude and longitude are
 * handed out only while the last fix is younger than five minutes; otherwise they read as 0.0.
 */
package org.sytavik.wbpalmstar.plugin.uexpunchzymobi.util;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocation {

	private final LocationClient mLocationClient; // 百度地图请求对象
	private BDLocationListener myListener = new MyLocationListener();
	private double bLat = 0.0; // 百度纬度
	private double bLng = 0.0; // 百度经度
	private double bRadius = 0.0; // 百度精度
	private final long KEEP_LOCATION_DURATION = 300 * 1000; // 位置信息保留时间，5分钟
	private long lastLocationTime; // 百度地图最后定位时间
	private static BaiduLocation instance;

	private BaiduLocation(Context ctx) {
		// The application context is used so the long-lived singleton does not hold on to whatever
		// context the first caller passed.
		mLocationClient = new LocationClient(ctx.getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		initLocation(); // 初始化百度请求位置信息
	}

	/**
	 * The Context matters only on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static BaiduLocation get(Context ctx) {
		if (instance == null) {
			instance = new BaiduLocation(ctx);
		}
		return instance;
	}

	/**
	 * Nothing in this class calls start on the client, so updates begin only when a caller starts
	 * it through this getter.
	 */
	public LocationClient getmLocationClient() {
		return mLocationClient;
	}

	private boolean isLocationValid() {
		long timespan = System.currentTimeMillis() - lastLocationTime;
		// Example: before any fix lastLocationTime is 0, so timespan equals the whole epoch time,
		// far above 300000 ms, and the fix is invalid. A fix 200000 ms old is valid. A clock set
		// back so that timespan is zero or negative also counts as invalid.
		boolean isValid = !(timespan <= 0 || timespan >= KEEP_LOCATION_DURATION);
		Log.i("Punch", "isLocationValid: " + isValid);
		return isValid;
	}

	public double getLat() {
		return isLocationValid() ? bLat : 0.0;
	}

	private void setbLat(double bLat) {
		this.bLat = bLat;
	}

	public double getLng() {
		return isLocationValid() ? bLng : 0.0;
	}

	private void setbLng(double bLng) {
		this.bLng = bLng;
	}

	/**
	 * Unlike getLat and getLng, the radius is returned without the age check, so it may be older
	 * than five minutes.
	 */
	public double getRadius() {
		return bRadius;
	}

	private void setbRadius(double bRadius) {
		this.bRadius = bRadius;
	}

	/**
	 * 初始化定位信息
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 定位模式
		option.setCoorType("bd09ll"); // 定位结果坐标类型
		// A 30-second interval allows up to ten fresh fixes within the five-minute
		// KEEP_LOCATION_DURATION window.
		int span = 30000; // 连续定位扫描时间，30秒
		option.setScanSpan(span);
		option.setOpenGps(true);// 允许GPS
		option.setIsNeedAddress(false); // 不需要地址信息
		mLocationClient.setLocOption(option);
	}

	private class MyLocationListener implements BDLocationListener {

		/**
		 * The time is stamped first, then all three values are overwritten, so isLocationValid
		 * measures age from the latest fix.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			lastLocationTime = System.currentTimeMillis();
			setbLat(location.getLatitude());
			setbLng(location.getLongitude());
			setbRadius(location.getRadius());
		}

	}
}
