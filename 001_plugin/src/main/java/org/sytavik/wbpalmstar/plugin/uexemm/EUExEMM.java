/*
 * Connects the page's uexEMM JavaScript calls to the shared EMMAgent singleton and delivers the
 * results back. Each call passes the agent this app's data, copied from the engine into mCurWData,
 * together with cbHandler. The agent answers with a code and a JSON string; cbHandler posts these
 * to the main thread, and onJsCallback maps the code through CALLBACKS to a JavaScript function
 * name. After delivering a result, onJsCallback feeds some results back to the agent: it saves a
 * login property, stores a login result for offline login, or resumes a pending login once a
 * certificate is loaded.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMConstants;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.StringUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/**
 * The uexEMM plugin. Each JavaScript method hands its arguments (JSON strings) to the EMMAgent
 * operation of its name; each result goes to the JavaScript function of its code in CALLBACKS,
 * most through EMMHandler on the main thread. The start report's thread calls onJsCallback
 * itself, off the main thread, for 22 and 23 and for 24 when no tenant account is saved.
 */
public class EUExEMM extends EUExBase {

	/**
	 * The index is the result code. The size of 30 limits codes to 0..29, and codes given no name
	 * here, such as 0 or 10, leave a null entry.
	 */
	private static final String[] CALLBACKS = new String[30];
	static {
		CALLBACKS[1] = "uexEMM.cbGetLoginProperty";
		CALLBACKS[2] = "uexEMM.cbRegist";
		CALLBACKS[3] = "uexEMM.cbLogin";
		CALLBACKS[4] = "uexEMM.cbSSOLogin";
		CALLBACKS[5] = "uexEMM.cbBindUserRelation";
		CALLBACKS[6] = "uexEMM.cbValidateCode";
		CALLBACKS[7] = "uexEMM.cbBoundOtherInfo";
		CALLBACKS[8] = "uexEMM.cbValidateBindCode";
		CALLBACKS[9] = "uexEMM.cbLogout";
		CALLBACKS[12] = "uexEMM.cbGetDisablePlugins";
		CALLBACKS[13] = "uexEMM.cbGetDisableWindows";
		CALLBACKS[14] = "uexEMM.cbGetVerificationImage";
		CALLBACKS[19] = "uexEMM.cbChangePassword";
		CALLBACKS[21] = "uexEMM.cbQueryUserCertFile";
		CALLBACKS[22] = "uexEMM.onWidgetStartup";
		CALLBACKS[23] = "uexEMM.cbWidgetStartup";
		CALLBACKS[24] = "uexEMM.onAppFirstStart";
		CALLBACKS[25] = "uexEMM.cbReleaseUserRelation";
		CALLBACKS[EMMConstants.FILE_ENCRYPT] = "uexEMM.cbFileEncrypt";
		CALLBACKS[EMMConstants.FILE_DECRYPT] = "uexEMM.cbFileDecrypt";
		CALLBACKS[28] = "uexEMM.onEraseData";
		CALLBACKS[29] = "uexEMM.onEraseSubWidgetData";
	}

	/**
	 * Public so the agent and EmmDialog's retry can post results to this instance with it.
	 */
	public final EMMHandler cbHandler = new EMMHandler(this);
	/** The running app, as the engine gave it. */
	public final EMMWWidgetData mCurWData = new EMMWWidgetData();
	private final EMMAgent mAgent = EMMAgent.getInstance();
	/** The last login's parameters as the page gave them, kept for the offline login. */
	private String mLoginInfo;

	public EUExEMM(Context context, EBrowserView view) {
		super(context, view);
		// The engine's widget fields are copied once, at construction.
		EBrowserView.WidgetData widget = view.getCurrentWidget();
		mCurWData.m_appId = widget.m_appId;
		mCurWData.m_appkey = widget.m_appkey;
		mCurWData.m_ver = widget.m_ver;
		mCurWData.m_channelCode = widget.m_channelCode;
		mCurWData.m_widgetPath = widget.m_widgetPath;
		mCurWData.m_wgtType = widget.m_wgtType;
		// initEMM runs before setAppStatus so the agent is set up before it gets the saved status.
		// Registering this instance is what lets EmmDialog's exit button reach finishWidget
		// through getEUExEMMInstance.
		mAgent.initEMM(context);
		mAgent.setAppStatus(EMMDataMgr.getAppStatus(context, mCurWData.m_appId));
		mAgent.setEUExEMMInstance(this);
	}

	/** Brings each result to the main thread, then to onJsCallback. */
	public static class EMMHandler extends Handler {
		private final EUExEMM mEMM;

		EMMHandler(EUExEMM emm) {
			// Bound to the main looper, so handleMessage, and with it the JavaScript callback,
			// runs on the UI thread whichever thread sends.
			super(Looper.getMainLooper());
			mEMM = emm;
		}

		public void send2Callback(String data, int what) {
			// The code travels as Message.what and the JSON text as Message.obj.
			obtainMessage(what, data).sendToTarget();
		}

		public void sendMessageDelayed(String data, int what, long delayMillis) {
			sendMessageDelayed(obtainMessage(what, data), delayMillis);
		}

		@Override
		public void handleMessage(Message msg) {
			// The cast needs obj to be a String or null, which both send methods above ensure.
			mEMM.onJsCallback(msg.what, (String) msg.obj);
		}
	}

	/** An answer that came from the server and says ok. */
	private static boolean isOnlineOk(String data) {
		// An offline answer is told apart by its text: {"status":"ok","isOfflineLogin":true}
		// contains the key and gives false, so cached answers are not saved again.
		return data != null && "ok".equals(StringUtils.getString(data, "status")) && !data.contains("\"isOfflineLogin\"");
	}

	public void onJsCallback(int what, String data) {
		// The page gets the result first; the follow-up steps below run afterwards on the same
		// thread and cannot change what was delivered.
		jsCallback(CALLBACKS[what], 0, 0, data);
		try {
			if (what == 1 && isOnlineOk(data)) {
				mAgent.saveLoginProperty(mContext, data);
			} else if (what == 3 && mLoginInfo != null && isOnlineOk(data) && EMMAgent.getAppStatus().isOfflineLogin) {
				EMMUtils.saveLoginResult(mContext, new JSONObject(mLoginInfo), data);
			} else if (what == 21 && mAgent.isLogining() && isOnlineOk(data)) {
				// A certificate query answered while a login is waiting resumes that login with
				// the certificate data.
				mAgent.loginAfterLoadCert(mContext, mCurWData, cbHandler, data);
			}
		} catch (JSONException e) {
			// A JSONException only skips the follow-up step; the page already has its result.
			e.printStackTrace();
		}
	}

	/** Asks the engine to close the app (widget); exitApp also ends the app's process. */
	public void finishWidget(String result, String appId, boolean exitApp) {
		// The engine is told first, with the result text. With exitApp the Activity is finished
		// and the process killed, so mContext must then be an Activity.
		mBrwView.finishWidget(appId, result);
		if (exitApp) {
			((Activity) mContext).finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private static String arg(String[] params, int i) {
		// A missing optional argument becomes null instead of failing.
		return params.length > i ? params[i] : null;
	}

	/** [options]: {"isGetOfflineData":true} answers the cached login property. */
	public void getLoginProperty(String[] params) {
		if (params.length > 0) {
			mAgent.getLoginProperty(mContext, mCurWData, cbHandler, EMMDataMgr.parseLoginPropertyInfo(params[0]));
		} else {
			mAgent.getLoginProperty(mContext, mCurWData, cbHandler);
		}
	}

	public void regist(String[] params) throws JSONException {
		// Required arguments are read as params[0] directly: a call with no argument throws
		// ArrayIndexOutOfBoundsException, and bad JSON throws JSONException to the engine.
		mAgent.regist(mContext, mCurWData, cbHandler, new JSONObject(params[0]));
	}

	/** [loginInfo, certInfo]: certInfo {"isCertificate":true,"certPwd":...,"caurl":...} for a CA login. */
	public void login(String[] params) throws JSONException {
		// Saved before the request so that the login answer (code 3) can pair it with the result
		// in onJsCallback. Each call replaces the previous value.
		mLoginInfo = params[0];
		if (params.length > 1) {
			mAgent.login(mContext, mCurWData, cbHandler, new JSONObject(params[0]), EMMDataMgr.parseCertInfoJson(params[1]));
		} else {
			mAgent.login(mContext, mCurWData, cbHandler, new JSONObject(params[0]));
		}
	}

	public void changePassword(String[] params) throws JSONException {
		mAgent.changePassword(mContext, mCurWData, cbHandler, new JSONObject(params[0]));
	}

	public void ssoLogin(String[] params) throws JSONException {
		mAgent.ssoLogin(mContext, mCurWData, cbHandler, new JSONObject(params[0]));
	}

	public void bindUserRelation(String[] params) throws JSONException {
		mAgent.bindUserRelation(mContext, mCurWData, cbHandler, new JSONObject(params[0]));
	}

	public void releaseUserRelation(String[] params) throws JSONException {
		mAgent.releaseUserRelation(mContext, mCurWData, cbHandler, new JSONObject(params[0]));
	}

	public void validateCode(String[] params) throws JSONException {
		mAgent.validateCode(mContext, mCurWData, cbHandler, new JSONObject(params[0]));
	}

	public void validateBindCode(String[] params) throws JSONException {
		mAgent.validateBindCode(mContext, mCurWData, cbHandler, new JSONObject(params[0]));
	}

	public void boundOtherInfo(String[] params) throws JSONException {
		mAgent.boundOtherInfo(mContext, mCurWData, cbHandler, new JSONObject(params[0]));
	}

	/** [logoutInfo]: without it, the saved access token logs out. */
	public void logout(String[] params) throws JSONException {
		mAgent.logout(mContext, mCurWData, cbHandler, params.length > 0 ? new JSONObject(params[0]) : null);
	}

	public void getVerificationImage(String[] params) {
		mAgent.getVerificationImage(mContext, mCurWData, cbHandler);
	}

	/** The start report the page asks for; [appInfo]: {"tenantAccount":...}. */
	public void widgetStartup(String[] params) {
		if (params.length > 0) {
			// false marks a start report the page asked for rather than an automatic one;
			// EmmDialog's retry passes its own flag through.
			mAgent.widgetStartup(mContext, mCurWData, cbHandler, false, EMMDataMgr.parseEMMAppInfo(params[0]));
		} else {
			mAgent.widgetStartup(mContext, mCurWData, cbHandler, false);
		}
	}

	/** [eventId, attributes] */
	public void setEvent(String[] params) {
		// eventId is required; attributes may be absent and then pass as null.
		mAgent.setEvent(mCurWData.m_appId, params[0], arg(params, 1));
	}

	/** [eventId, key, attributes] */
	public void beginEvent(String[] params) {
		mAgent.beginEvent(mCurWData.m_appId, params[0], params[1], arg(params, 2));
	}

	/** [eventId, key] */
	public void endEvent(String[] params) {
		mAgent.endEvent(mCurWData.m_appId, params[0], params[1]);
	}

	public String getOnlineParams(String[] params) {
		return mAgent.getOnlineParams(mContext, mCurWData.m_appId);
	}

	public String getAccessToken(String[] params) {
		return mAgent.getAccessToken(mContext, mCurWData.m_appId);
	}

	public void removeAccessToken(String[] params) {
		mAgent.removeAccessToken(mContext, mCurWData.m_appId);
	}

	public String getSoftToken(String[] params) {
		return mAgent.getSoftToken(mContext, mCurWData);
	}

	public String getWidgetInfo(String[] params) {
		return mAgent.getWidgetInfo(mContext, mCurWData);
	}

	public String getWidgetReportResult(String[] params) {
		return mAgent.getWidgetReportResult(mContext, mCurWData);
	}

	public String getTenantAccount(String[] params) {
		return mAgent.getTenantAccount(mContext);
	}

	public void getDisablePlugins(String[] params) {
		mAgent.getDisablePlugins(mContext, cbHandler, mCurWData.m_appId);
	}

	public void getDisableWindows(String[] params) {
		mAgent.getDisableWindows(mContext, cbHandler, mCurWData.m_appId);
	}

	/** [path]: an encrypted copy is written beside it. */
	public void fileEncrypt(String[] params) {
		mAgent.fileEncrypt(mContext, mCurWData, cbHandler, params[0]);
	}

	/** [encrypted path, path of the restored file] */
	public void fileDecrypt(String[] params) {
		mAgent.fileDecrypt(mContext, mCurWData, cbHandler, params[0], params[1]);
	}

	public void outputLogFile(String[] params) {
		mAgent.outputLogFile(mContext);
	}

	public void clear(String[] params) {
		mAgent.clear();
	}

	/** [result, appId]: the app is this one when no appId is given. */
	public void finishWidget(String[] params) {
		// The result text goes to the agent with this app's id whenever the page names no other
		// app; params[0] is required.
		mAgent.finishWidget(params[0], params.length > 1 ? params[1] : mCurWData.m_appId);
	}

	@Override
	protected boolean clean() {
		// Nothing is released here, and true is returned every time.
		return true;
	}
}
