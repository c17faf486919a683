/*
 * Holds a start report's parsed answer as public fields that callers read and change directly. The
 * long constructor fills every field at once; the two-argument one fills only a gray release
 * strategy and its version.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.privatevo;

/** The data of a start report's answer, as EMMDataMgr.parseStartReportJsonResult reads it. */
public class EMMStartReportResVO {
	public String status;
	public String info;
	public String pushMes;
	public String widgetStatus;
	public String reportMethod;
	public String mySpaceStatus;
	public String mySpaceMoreApp;
	public String widgetAdStatus;
	public String appParam;
	public String eraseData;
	public String newAppUrl;
	public String pkgType;
	public String authType;
	public String widgetPlugins;
	public String widgetWnds;
	public String needConfirm;
	public String forceUpdate;
	public String auditType;
	public String updateHints;
	public String closeHints;
	public String strategyId;
	public String newVersion;
	/**
	 * Starts true so that the two-argument constructor, which never sets it, still leaves
	 * screenshots enabled; the long constructor overwrites it with its last argument.
	 */
	public boolean enableScreenShot = true;

	/**
	 * Arguments follow the field order, and all but the last are Strings, so two swapped arguments
	 * still compile; keep call sites in this order.
	 */
	public EMMStartReportResVO(String status, String info, String pushMes, String widgetStatus, String reportMethod,
			String mySpaceStatus, String mySpaceMoreApp, String widgetAdStatus, String appParam, String eraseData,
			String newAppUrl, String pkgType, String authType, String widgetPlugins, String widgetWnds,
			String needConfirm, String forceUpdate, String auditType, String updateHints, String closeHints,
			String strategyId, String newVersion, boolean enableScreenShot) {
		this.status = status;
		this.info = info;
		this.pushMes = pushMes;
		this.widgetStatus = widgetStatus;
		this.reportMethod = reportMethod;
		this.mySpaceStatus = mySpaceStatus;
		this.mySpaceMoreApp = mySpaceMoreApp;
		this.widgetAdStatus = widgetAdStatus;
		this.appParam = appParam;
		this.eraseData = eraseData;
		this.newAppUrl = newAppUrl;
		this.pkgType = pkgType;
		this.authType = authType;
		this.widgetPlugins = widgetPlugins;
		this.widgetWnds = widgetWnds;
		this.needConfirm = needConfirm;
		this.forceUpdate = forceUpdate;
		this.auditType = auditType;
		this.updateHints = updateHints;
		this.closeHints = closeHints;
		this.strategyId = strategyId;
		this.newVersion = newVersion;
		this.enableScreenShot = enableScreenShot;
	}

	/** A gray release strategy alone, as it is freed for a version. */
	public EMMStartReportResVO(String strategyId, String newVersion) {
		// Every other String field stays null here, so a reader of a strategy-only instance must
		// expect null status, info and URLs.
		this.strategyId = strategyId;
		this.newVersion = newVersion;
	}
}
