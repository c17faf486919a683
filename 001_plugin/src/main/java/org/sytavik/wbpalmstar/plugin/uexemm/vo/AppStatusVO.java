/*
 * Holds the app's EMM switches as public booleans that other classes read and set directly.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.vo;

/**
 * The EMM switches of the app. The defaults stand when the app's status is not given;
 * EMMDataMgr.getAppStatus turns the given ones on or off.
 */
public class AppStatusVO {
	/**
	 * The first six switches start on, so their features run unless turned off.
	 */
	public boolean startReport = true;
	public boolean widgetStatus = true;
	public boolean appUpdate = true;
	public boolean widgetParam = true;
	public boolean widgetPush = true;
	public boolean widgetAnalytics = true;
	/**
	 * From here down every switch starts off except isForceConnected, which starts on.
	 */
	public boolean isAuthMam = false;
	public boolean checkRoot = false;
	public boolean isCertificate = false;
	public boolean isPatchUpdate = false;
	public boolean mdmStatus = false;
	public boolean mcmStatus = false;
	public boolean isForceConnected = true;
	public boolean isCheckAppSign = false;
	public boolean isCheckService = false;
	public boolean isOfflineLogin = false;
	public boolean isSaveDataToBox = false;
}
