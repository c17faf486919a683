/*
 * Checks GPSTrans conversions: a point in China goes from BD09 to GCJ02 to WGS84 within 1e-5
 * degrees, and GCJ02_To_WGS84 returns points outside China exactly unchanged.
 */
package org.sytavik.wbpalmstar.plugin.uexpunchzymobi.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class GPSTransTest {

	@Test
	public void baiduToMarsToGpsInChina() {
		assertArrayEquals(new double[] { 39.90866, 116.39763 }, GPSTrans.BD09_To_GCJ02(39.915, 116.404), 1e-5);
		assertArrayEquals(new double[] { 39.90725, 116.39138 }, GPSTrans.GCJ02_To_WGS84(39.90866, 116.39763), 1e-5);
	}

	@Test
	public void aPointOutsideChinaStaysAsItIs() {
		assertArrayEquals(new double[] { 48.8566, 2.3522 }, GPSTrans.GCJ02_To_WGS84(48.8566, 2.3522), 0);
		assertArrayEquals(new double[] { 60.0, 100.0 }, GPSTrans.GCJ02_To_WGS84(60.0, 100.0), 0);
	}
}
