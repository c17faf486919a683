/*
 * Holds the EMM host, set by initUrl, and builds each server address by appending a fixed path to
 * it.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.http;

/** The EMM server's addresses, under the EMM host the app is given. */
public class EMMURLMgr {

	/**
	 * Until initUrl runs, every address is just its path, such as "/emm/login".
	 */
	private static String sHost = "";

	/** The host as "http://host:port" with or without a trailing slash. */
	public static void initUrl(String emmHost) {
		sHost = emmHost.endsWith("/") ? emmHost.substring(0, emmHost.length() - 1) : emmHost;
	}

	public static String getUrlStartReport() {
		return sHost + "/emm/startReport";
	}

	public static String getUrlGetLoginProperty() {
		return sHost + "/emm/loginProperty";
	}

	public static String getUrlRegist() {
		return sHost + "/emm/regist";
	}

	/** The login path, also under a CA server's address. */
	public static String getUrlLoginInterface() {
		// Carries no host; getUrlLogin adds sHost in front of it.
		return "/emm/login";
	}

	public static String getUrlLogin() {
		return sHost + getUrlLoginInterface();
	}

	public static String getUrlSSLogin() {
		return sHost + "/emm/ssoLogin";
	}

	public static String getUrlBindUserRelation() {
		return sHost + "/emm/bindUserRelation";
	}

	public static String getUrlReleaseUserRelation() {
		return sHost + "/emm/releaseUserRelation";
	}

	/** The soft token follows. */
	public static String getUrlValidateCode() {
		// Ends with an open query value, so the caller's token is appended right after the equals
		// sign.
		return sHost + "/emm/validateCode?softToken=";
	}

	/** The soft token follows. */
	public static String getUrlBoundOtherInfo() {
		return sHost + "/emm/boundOtherInfo?softToken=";
	}

	/** The soft token follows. */
	public static String getUrlValidateBindCode() {
		return sHost + "/emm/validateBindCode?softToken=";
	}

	public static String getUrlLogout() {
		return sHost + "/emm/logout";
	}

	public static String getUrlGetVerificationImage() {
		return sHost + "/emm/verificationImage";
	}

	public static String getUrlChangePassword() {
		return sHost + "/emm/changePassword";
	}

	/** The check code follows. */
	public static String getUrlQuertyCert() {
		return sHost + "/emm/queryCert?checkCode=";
	}

	/** {strategyId} stands for the gray release strategy. */
	public static String getUrlUpdateStrategy() {
		// Returned with the braces as they are; nothing here fills them in.
		return sHost + "/emm/strategy/{strategyId}";
	}

	public static String getUrlAnalytics() {
		return sHost + "/emm/analytics";
	}
}
