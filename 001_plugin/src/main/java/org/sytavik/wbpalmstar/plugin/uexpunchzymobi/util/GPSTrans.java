/*
 * Converts coordinates between the systems named in the method comments. BD09_To_GCJ02 removes a
 * fixed offset and a small polar perturbation. GCJ02_To_WGS84 subtracts an offset estimated by
 * delta, which evaluates two polynomial-plus-sine functions around longitude 105, latitude 35 and
 * scales the results to degrees. Points outside a rectangular bounding box skip the shift. Each
 * public method takes latitude first and returns a two-element array ordered latitude, longitude.
 */
package org.sytavik.wbpalmstar.plugin.uexpunchzymobi.util;

public class GPSTrans {
	private static double pi = 3.14159265358979323846264338327950288;
	/**
	 * Used only by BD09_To_GCJ02 to scale the perturbation terms of the radius and angle.
	 */
	private static double x_pi = pi * 3000.0 / 180.0;
	private static double a = 6378245.0;
	private static double ee = 0.00669342162296594323;

	/**
	 * 百度坐标系 (BD-09) 与 火星坐标系 (GCJ-02)的转换
	 * 即 百度 转 谷歌、高德
	 */
	public static double[] BD09_To_GCJ02(double Lat, double Lng) {

		double x = Lng - 0.0065;
		double y = Lat - 0.006;
		// Works in polar form: the offset-corrected point gets radius z and angle theta, each
		// nudged by a small sine or cosine term. Because y holds latitude and x holds longitude,
		// z*sin(theta) and z*cos(theta) map back to latitude and longitude in that order.
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };

	}

	/**
	 * 火星坐标系 (GCJ-02) 与 GPS84 的转换
	 * 即 GCJ-02 转 GPS
	 */
	public static double[] GCJ02_To_WGS84(double Lat, double Lng) {
		double[] result = new double[2];
		// Coordinates outside the box are returned unchanged.
		if (outofChina(Lat, Lng)) {
			result[0] = Lat;
			result[1] = Lng;
		} else {
			result = delta(Lat, Lng);
			// delta is evaluated at the GCJ-02 point itself, and the offset is subtracted once,
			// without iteration.
			result[0] = Lat - result[0];
			result[1] = Lng - result[1];
		}
		return result;
	}

	private static boolean outofChina(double Lat, double Lng) {

		// Example: longitude 140 or latitude 60 falls outside the box, so the method returns true.
		if (Lng < 72.004 || Lng > 137.8347) {
			return true;
		}
		if (Lat < 0.8293 || Lat > 55.8271) {
			return true;
		}
		return false;
	}

	private static double[] delta(double Lat, double Lng) {

		// Both functions receive x as longitude minus 105 and y as latitude minus 35, in the same
		// argument order.
		double dLat = transformLat(Lng - 105.0, Lat - 35.0);
		double dLng = transformLng(Lng - 105.0, Lat - 35.0);
		double radLat = Lat / 180.0 * pi;
		double magic = Math.sin(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Turns the raw function outputs into degree offsets using factors built from a, ee and
		// magic. The longitude term is also divided by cos(radLat), so longitude shifts grow as
		// latitude rises.
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
		dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
		return new double[] { dLat, dLng };

	}

	private static double transformLng(double x, double y) {
		// Math.abs keeps the square root defined for negative x, that is, for longitudes west of
		// 105.
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLat(double x, double y) {

		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		return ret;

	}
}
