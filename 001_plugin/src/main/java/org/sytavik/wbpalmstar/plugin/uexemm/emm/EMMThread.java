/*
 * Runs one network job for the EMM plugin on a background thread, chosen by the thread type given
 * to one of the static factory methods: the widget start report (type 0), login, register, token,
 * verification, logout, password and certificate requests. Each factory builds the thread through
 * the private constructor and sets only the fields its job reads; run() then sends the request and
 * hands the result to the EMMHandler callback. The start report goes through widgetStartup, which
 * retries up to three times, then parseStartReportResult, which stores the server settings and may
 * erase data, start an upgrade or show exit dialogs. A main-widget upgrade can park this thread in
 * wait() until it is notified or interrupted. The context and the sub-widget update receiver are
 * static, so they are shared by all instances.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.emm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.EmmDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.QueryUserCertDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMURLMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.WidgetStartUpVO;
import org.sytavik.wbpalmstar.plugin.uexemm.upgrade.widgetpatch.WidgetPatchUpdate;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.DeviceInfo;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.FileUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SafetyVerify;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SystemTime;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppCanCertVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

@NBSInstrumented
public class EMMThread extends Thread {
	/**
	 * Selects the branch taken in run(); values outside 0..13 only log "unknown threadType".
	 */
	private int mThreadType;
	/**
	 * Static, so each new thread overwrites it; stopSelf and the dialog code use whichever context
	 * was set most recently.
	 */
	private static Context mContext;
	private EUExEMM.EMMHandler mHandler;
	private String mAppId;
	/**
	 * Request body for the POST job types; left null by the get-data and cert factories.
	 */
	private JSONObject mJsonData;
	/**
	 * Certificate details read by the login job (CA URL and flag) and by the certificate query
	 * (user name, cert path).
	 */
	private AppCanCertVO mCertInfo;
	private EMMWWidgetData mCurWData;
	/**
	 * Chooses between the auto and manual upgrade-dialog settings and between callback codes 22
	 * and 23 once the start report completes.
	 */
	private boolean isAutoReport;
	/* 标志位，等待应用升级（插件升级、补丁升级、升级弹框）时置位 */
	private boolean isWaitingForUpdate = false;
	/**
	 * Process-wide flag so the EMM host is read and the URL manager initialised once, by the first
	 * thread built.
	 */
	static private boolean urlHasInit = false;

	/**
	 * The context is cast to Activity later by setParams, so the certificate-query job needs an
	 * Activity here.
	 */
	private EMMThread(Context inActivity, EUExEMM.EMMHandler handler, EMMWWidgetData wData, int threadType) {
		if (urlHasInit == false) {
			String emmHost = EMMUtils.getEMMHost(inActivity);
			EMMURLMgr.initUrl(emmHost);
			urlHasInit = true;
		}
		mThreadType = threadType;
		mContext = inActivity;
		mHandler = handler;
		mAppId = wData.m_appId;
		mCurWData = wData;
	}

	/**
	 * get the Getdata thread.
	 */
	public static EMMThread getGetDataThread(Context inActivity, EUExEMM.EMMHandler handler, EMMWWidgetData wData,
			int threadType) {
		LogUtils.logDebug(true, "getGetDataThread");
		return new EMMThread(inActivity, handler, wData, threadType);
	}

	/**
	 * get the postdata thread.
	 */
	public static EMMThread getPostThread(Context inActivity, EUExEMM.EMMHandler handler, EMMWWidgetData wData,
			int threadType, JSONObject jsonData) {
		// Delegates with a null certificate, so login (type 3) sent this way uses the normal login
		// URL.
		return getPostThread(inActivity, handler, wData, threadType, jsonData, null);
	}

	public static EMMThread getPostThread(Context inActivity, EUExEMM.EMMHandler handler, EMMWWidgetData wData,
			int threadType, JSONObject jsonData, AppCanCertVO caVo) {
		LogUtils.logDebug(true, "getPostThread");
		EMMThread thread = new EMMThread(inActivity, handler, wData, threadType);
		thread.mJsonData = jsonData;
		thread.mCertInfo = caVo;
		return thread;
	}

	public static EMMThread getGetCertDataThread(Context inActivity, EUExEMM.EMMHandler handler, EMMWWidgetData wData,
			int threadType, AppCanCertVO inCertInfo) {
		LogUtils.logDebug(true, "getGetCertDataThread");
		EMMThread thread = new EMMThread(inActivity, handler, wData, threadType);
		thread.mCertInfo = inCertInfo;
		return thread;
	}

	/**
	 * get the widget start up thread.
	 */
	public static EMMThread widgetStartupThread(final Context inActivity, EUExEMM.EMMHandler handler,
			final EMMWWidgetData wData, int threadType, boolean isAutoReport) {
		LogUtils.logDebug(true, "widgetStartupThread");
		EMMThread thread = new EMMThread(inActivity, handler, wData, threadType);
		thread.isAutoReport = isAutoReport;
		thread.mCurWData = wData;

		// Only non-zero widget types (sub widgets) register for the update acknowledgement
		// broadcast; the main widget's upgrade is handled inline by mainWidgetCheckUpdate.
		if (wData.m_wgtType != 0) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Drops intents whose target package is not this app; the update request sent
					// in subWidgetCheckUpdate sets the same package, so only in-app acks pass.
					if (intent == null || !context.getPackageName().equals(intent.getPackage())) {
						return;
					}
					try {
						String appId = intent.getStringExtra("appId");
						String type = intent.getStringExtra("type");
						LogUtils.logDebug(true, "SubWidgetAnalyticsThread OnReceive: " + appId + " type" + type);
						// An ack for a different appId is ignored, but the receiver is still
						// unregistered below, because that step runs after the try block.
						if (intent != null && wData.m_appId.equals(appId)) {
							if ("updateCancelled".equals(type)) {
								// 取消升级时不做处理
							} else if ("doUpdateWithConfirm".equals(type)) {
								// 确认升级，停止等待更新
								stopSelf();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// stopSelf may already have unregistered the receiver and cleared the field;
					// the null check keeps it from being unregistered twice.
					if (mReceiver != null) {
						inActivity.unregisterReceiver(mReceiver);
						mReceiver = null;
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			// 监听widget更新的应答广播
			filter.addAction("org.sytavik.emm.widgetupdate.event.ack.action");
			// 将创建的监听注册入Context组件中
			inActivity.registerReceiver(mReceiver, filter);
		}

		return thread;
	}

	/**
	 * Holds one receiver at a time; a later sub-widget startup thread replaces the reference.
	 */
	private static BroadcastReceiver mReceiver;

	/**
	 * Unregisters through the static context, which is the context of the most recently
	 * constructed thread.
	 */
	public static void stopSelf() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * 发现更新后，应该停止等待
	 * */
	public void setIsWaitingForUpdate(boolean value) {
		// Read under this object's monitor in mainWidgetCheckUpdate; clearing it before the
		// synchronized block makes the thread skip wait().
		isWaitingForUpdate = value;
	}

	/**
	 * Outcome of a status check: status false means a dialog was shown and info holds the message
	 * that replaces the start result.
	 */
	class CheckWidgetVO {
		boolean status = true;// status为false说明有错误，需要退出界面
		String info = "";
	}

	/**
	 * 检验emm系统返回的cloudstatus
	 * */
	private CheckWidgetVO checkEmmStatus(EMMStartReportResVO emmStatus, int errorCode) {
		// The check only acts under forced connection; otherwise it logs and returns the default
		// success result even if the server said "error".
		CheckWidgetVO result = new CheckWidgetVO();
		// 强制连接，检查应用状态，若应用状态不正确
		if (EMMAgent.getAppStatus().isForceConnected) {
			if ("error".equals(emmStatus.status)) {
				String errorMsg;
				// An empty message or the literal "error" is replaced by the localised
				// exit_message_appid string, so the dialog always shows readable text.
				if (TextUtils.isEmpty(emmStatus.info) || emmStatus.info.equalsIgnoreCase("error")) {
					errorMsg = EUExUtil.getString("exit_message_appid");
				} else {
					errorMsg = emmStatus.info;
				}

				// The dialog may be skipped (errorCode -3 with isExitApp off), but status is still
				// set false so the start callback reports failure.
				handleReportStatusError(mContext, mCurWData, errorMsg, errorCode);
				result.status = false;
				result.info = errorMsg;
			}
		} else {
			Log.w("EMM MainWidgetReport", "Verify Cancelled ===Error Network");
		}
		return result;
	}

	/**
	 * 主Widget的应用升级
	 * */
	private void mainWidgetCheckUpdate(Context mContext, EMMStartReportResVO emmStatus) {
		// Auto reports follow isShowUpgradeAuto and manual reports isShowUpgradeManual, so each
		// trigger can hide the upgrade separately.
		boolean isShowUpgrade;
		if (isAutoReport) {
			isShowUpgrade = EMMAgent.getEMMConfig().isShowUpgradeAuto;
		} else {
			isShowUpgrade = EMMAgent.getEMMConfig().isShowUpgradeManual;
		}
		// 自动更新检查
		// 退出条件1.url为空2.不强制更新，无需确认时不更新。强制更新则更新，需要确认也要显示升级对话框
		if (!TextUtils.isEmpty(emmStatus.newAppUrl) && ("false".equals(emmStatus.forceUpdate) == false
                || "false".equals(emmStatus.needConfirm) == false ) && isShowUpgrade) {
			// Set before the patch or dialog flow starts, so that flow can clear it through
			// setIsWaitingForUpdate before this thread reaches the wait.
			isWaitingForUpdate = true;
			// 灰度发布
			GrayRelease.saveGrayReleaseStrategyId(mContext, emmStatus, mCurWData.m_appId);
			if ("patch".equals(emmStatus.pkgType)) {
				if (EMMAgent.getAppStatus().isPatchUpdate) {
					WidgetPatchUpdate.updateWidget(mContext, emmStatus, this, mHandler, mCurWData);
				} else {
					LogUtils.logDebugO(true, "emm patch updata, but isPatchUpdate is false!");
					// No patch update will run, so the flag is cleared and the synchronized block
					// below does not block.
					isWaitingForUpdate = false;
				}
			} else {
				EmmDialog.showNewAppDialog(mContext, emmStatus, this, mCurWData);
			}
			// The flag is checked under the same monitor used by wait(); wait() releases it and
			// blocks until notify on this object or finish() interrupts the thread.
			synchronized (this) {
				// 升级流程可能已提前结束，此时不再等待
				if (isWaitingForUpdate) {
					LogUtils.logDebugO(true, "waitingForWidgetUpdateFiles");
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 子Widget的应用升级
	 * */
	private void subWidgetCheckUpdate(Context context, String reportResult, EMMStartReportResVO emmStatus,
			int errorCode) {
		// widget更新。把信息通过广播传到更新插件中
		if (EMMUtils.isAppStorePluginExist(context)) {
			// Hands the raw server result to the update plugin; the plugin's reply arrives on the
			// ack action registered in widgetStartupThread.
			Intent intent = new Intent("org.sytavik.emm.widgetupdate.event.action");
			intent.putExtra("updateInfo", reportResult);
			intent.putExtra("updateAppId", mCurWData.m_appId);
			// 是否进行开关检查
			intent.putExtra("isCheckAppStatus", EMMAgent.getAppStatus().widgetStatus);
			intent.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(intent);
			LogUtils.logDebug(true, "emm startUp result:" + reportResult);
		} else if (EMMAgent.getAppStatus().widgetStatus) {// 自行检查Status
			checkWidgetStatus(emmStatus, errorCode);
		}
	}

	/**
	 * 检验emm系统返回的宿主app的状态
	 * */
	private CheckWidgetVO checkWidgetStatus(EMMStartReportResVO emmStatus, int errorCode) {
		CheckWidgetVO result = new CheckWidgetVO();
		// Only the exact value "000" triggers closing; any other or null widgetStatus passes.
		if ("000".equals(emmStatus.widgetStatus)) {
			String errorMsg;
			if (TextUtils.isEmpty(emmStatus.closeHints) || emmStatus.closeHints.equalsIgnoreCase("error")) {
				errorMsg = EUExUtil.getString("exit_message_server");
			} else {
				errorMsg = emmStatus.closeHints;
			}

			handleReportStatusError(mContext, mCurWData, errorMsg, errorCode);
			result.status = false;
			result.info = errorMsg;
		}
		return result;
	}

	/**
	 * 处理请求结果异常，status==false
	 * */
	private void handleReportStatusError(Context context, EMMWWidgetData mEmmwWidgetData, String errorMsg,
			int errorCode) {
		// Shows the exit dialog for every error code except -3; -3 shows it only when isExitApp is
		// set. E.g. errorCode 5 shows, errorCode -3 with isExitApp false does not.
		if (errorCode != -3 || EMMAgent.getEMMConfig().isExitApp) {
			EmmDialog.showExitAppDialog(mContext, mCurWData, errorMsg);
		}
	}

	/**
	 * 主应用和子应用启动的回报流程，返回0表示需要重试，2表示已擦除数据，其余为1
	 * */
	private int parseStartReportResult(Context context, WidgetStartUpVO widgetStartUpInfo, String baseMsg,
			String url, int retryTime) {
		// Defaults to 1 (done, no retry); 0 is returned only for an empty result before the third
		// attempt and 2 only after an erase.
		int retCode = 1;
		String result = widgetStartUpInfo.getResult();
		int errorCode = widgetStartUpInfo.getErrorCode();
		if (TextUtils.isEmpty(result)) {
			// Marks the attempt as failed so, if retries run out, mainWidgetStartReportComplete
			// reports "fail" with this code.
			widgetStartUpInfo.setErrorCode(-1);// 设置errCode，供后续的启动回调使用
			// With retries counted from 1: attempts 1 and 2 return 0 to retry; on attempt 3 the
			// failure dialog path runs and 1 ends the loop.
			if (retryTime >= 3) {
				checkIsForceConnected(context, errorCode, EUExUtil.getString("plugin_uexemm_mamfail_msg"));
			} else {
				retCode = 0;
			}
		} else {
			EMMStartReportResVO emmStatus = null;
			try {
				// The body is parsed only when the error code counts as success; otherwise
				// emmStatus stays null and the report is treated as failed, though the raw result
				// is still saved below.
				if (EMMUtils.isWidgetStartRepotSuccess(errorCode)) {
					emmStatus = EMMDataMgr.parseStartReportJsonResult(result);
				}
				boolean isReportSuccess = (emmStatus != null);
				EMMUtils.saveWidgetReportResult(context, mCurWData, result);

				if (isReportSuccess) {
					if ("true".equals(emmStatus.eraseData)) {
						EmmDialog.showEraseDataDialog(context, EUExUtil.getString("plugin_uexemm_erase_data_msg"));
						int what;
						if (mCurWData.m_wgtType == 0) {
							// The copy-assets flag is read before the erase and written back
							// after, so wiping the main app's data does not force the assets to be
							// copied again.
							boolean isCopyAssetsFinish = SharedPrefUtils.getBoolean(mContext,
									"widgetOneConfig", "copyAssetsFinish",
									false);
							FileUtils.eraseMainAppData(context, mCurWData.m_widgetPath);
							SharedPrefUtils.putBoolean(mContext, "widgetOneConfig",
									"copyAssetsFinish", isCopyAssetsFinish);
							what = 28;
						} else {
							FileUtils.eraseSubAppData(context, mCurWData.m_appId);
							what = 29;
						}

						SharedPrefUtils.putString(mContext, "app",
								"erased_data_flg", "true");

						// The erase message (28 main, 29 sub) is delayed three seconds while the
						// erase dialog is shown; no start callback follows because 2 is returned.
						mHandler.sendMessageDelayed(mCurWData.m_appId, what, 3000);
						retCode = 2;

					} else {
						SharedPrefUtils.putString(mContext, "app",
								"erased_data_flg", "false");
						SharedPrefUtils.putBoolean(mContext, "app",
								"enableScreenshot", emmStatus.enableScreenShot);
						EMMUtils.saveWidgetStatus(context, emmStatus, baseMsg, url, mCurWData);

						// 校验cloudstatus
						CheckWidgetVO cWidgetVO = checkEmmStatus(emmStatus, errorCode);
						// The error code and result text are replaced so the start callback reports
						// the failure with the error message.
						if (cWidgetVO.status == false) {
							widgetStartUpInfo.setErrorCode(-1);
							widgetStartUpInfo.setResult(cWidgetVO.info);
						} else {

							// Main widget settings go to "saveData"; each sub widget gets
							// "saveData" plus its appId, e.g. "saveDataabc" for appId "abc", so
							// their values stay apart.
							String spName = "saveData";
							if (mCurWData.m_wgtType != 0) {
								spName += mCurWData.m_appId;
							}

							// 推送配置
							if (mCurWData.m_wgtType == 0) {
								// With the widgetPush switch off the server value is forced to
								// "0", which also makes the service type 0 below.
								if (EMMAgent.getAppStatus().widgetPush == false) {
									emmStatus.pushMes = "0";
								}
								SharedPrefUtils.putString(mContext, spName, "pushMes", emmStatus.pushMes);
								// 此处要和pushservice的type一致
								String localPushMes = SharedPrefUtils.getString(mContext, spName, "localPushMes",
										emmStatus.pushMes);
								int type = ("1".equals(emmStatus.pushMes)
										&& "1".equals(localPushMes)) ? 1
										: 0;
								Intent myIntent = new Intent();
								ComponentName cnName = new ComponentName("org.sytavik.wbpalmstar.platform.push",
										"org.sytavik.wbpalmstar.platform.push.PushService");
								myIntent.setComponent(cnName);
								myIntent.putExtra("type", type);
								context.startService(myIntent);
							}

							// -----------------------应用升级---启动检测---安全检测-------------------------
							if (mCurWData.m_wgtType == 0) {// 主应用
								if (EMMAgent.getAppStatus().appUpdate) {
									// May block this thread in wait() until the upgrade flow ends,
									// so the status check and start callback come after it.
									mainWidgetCheckUpdate(context, emmStatus);
								}
								// 检测checkstatus
								if (EMMAgent.checkAppStatus && EMMAgent.getAppStatus().widgetStatus) {
									CheckWidgetVO checkWidgetVO = checkWidgetStatus(emmStatus, errorCode);
									if (checkWidgetVO.status == false) {
										widgetStartUpInfo.setErrorCode(-1);
										widgetStartUpInfo.setResult(checkWidgetVO.info);
									}
								}
							} else {// 子Widget
								subWidgetCheckUpdate(context, result, emmStatus, errorCode);
							}
							LogUtils.logDebug(true, "widgetstartreport finish");

							// widget参数开关
							if (EMMAgent.getAppStatus().widgetParam == false) {
								LogUtils.logDebugO(true, "widgetParam is close, so appParam will set null!");
								// Clearing the parameter keeps a stale value from staying in
								// preferences once the switch is off.
								emmStatus.appParam = "";
							}

							SharedPrefUtils.putString(mContext, spName, "appParam",
									emmStatus.appParam);

							// 将返回的plugin和window列表交给监听器，设置禁用项
							if (EMMAgent.mStartResultListener != null) {
								EMMAgent.mStartResultListener.disablePlugins(mContext, mCurWData.m_wgtType,
										emmStatus.widgetPlugins, spName);
								EMMAgent.mStartResultListener.disableWindows(mContext, mCurWData.m_wgtType,
										emmStatus.widgetWnds, spName);
							}
						}
					}
				} else {
					// errorCode=-2时不处理，其余情况emm校验不通过，进入弹框处理流程
					if (-2 != errorCode) {
						checkIsForceConnected(context, errorCode, result);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.oe("Emm Verify Cancelled : Error Network", e);
				// Any exception in parsing or storing is shown as a general failure; retCode keeps
				// its current value.
				checkIsForceConnected(context, errorCode, EUExUtil.getString("plugin_uexemm_mamfail_msg"));
			}
		}

		return retCode;
	}

	private void widgetStartup(String softToken) {
		LogUtils.logDebug(true, "widgetStartup widget type = " + mCurWData.m_wgtType);
		// 本地缓存读取校验1.ForceConnectd2.是否有网络
		if (EMMAgent.getAppStatus().isForceConnected && !NetworkUtils.isNetworkAvailable(mContext)) {
			EmmDialog.showMAMFail(mContext, mCurWData);
		} else {
			// 连接服务器没有返回结果时重试，最多3次
			if (!EMMUtils.isAppFirstStart(EMMUtils.getTenantAccount(mContext))) {
				WidgetStartUpVO widgetStartUpInfo = new WidgetStartUpVO();
				int retryTimes = 0;
				int reportRet;
				do {
					String url = EMMURLMgr.getUrlStartReport();
					retryTimes++;
					JSONObject jsonMsg = null;

					// The main widget authorises with the root widget's data; sub widgets send
					// their own.
					EMMWWidgetData startAuthData = mCurWData;
					if (mCurWData.m_wgtType == 0) {
						startAuthData = EMMAgent.s_rootWgt;
					}
					// 带参数的json(请求结构里的params)
					jsonMsg = SafetyVerify.getStartAuthorizeMsgExV4(mContext, startAuthData);

					String result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url,
							EMMDataMgr.putDataToJsonObj(jsonMsg), false).getResult();
					String baseMsg = NBSJSONObjectInstrumentation.toString(jsonMsg);
					widgetStartUpInfo = EMMDataMgr.changeToWidgetStartUpInfo(result);
					if (mCurWData.m_wgtType == 0) {
						// Runs on every main-widget attempt, after the request and before parsing;
						// on a rooted device with checkRoot on, it shows the exit dialog and ends
						// the process after five seconds.
						checkRoot();
					}
					reportRet = parseStartReportResult(mContext, widgetStartUpInfo, baseMsg, url, retryTimes);
				} while (reportRet == 0 && retryTimes < 3);

				// 主应用启动回调，擦除数据时不回调
				if (2 != reportRet && mCurWData.m_wgtType == 0) {
					mainWidgetStartReportComplete(isAutoReport, widgetStartUpInfo);
				}

			} else {
				EMMAgent.getInstance().getEUExEMMInstance().onJsCallback(24, null);
			}
		}
	}

	private void checkIsForceConnected(Context mContext, int errorCode, String errMsg) {
		// 仅在强制连接的情况下弹框
		if (EMMAgent.getAppStatus().isForceConnected) {
			// Same rule as handleReportStatusError, but the failure dialog also gets the handler
			// and the auto-report flag.
			if (errorCode != -3 || EMMAgent.getEMMConfig().isExitApp) {
				EmmDialog.showMAMFail(mContext, errMsg, mHandler, mCurWData, isAutoReport);
			}
		} else {// app 会进入
			LogUtils.logError("Emm Verify fail, but ForceConnected: false.So you can enter the app.");
			LogUtils.logDebugO(true, "Emm Verify fail, but ForceConnected: false.So you can enter the app.");
		}
	}

	/**
	 * main's widget start up complete.
	 */
	private void mainWidgetStartReportComplete(boolean isAutoReport, WidgetStartUpVO widgetStartUpInfo) {
		JSONObject json = new JSONObject();
		int what;
		// 22 answers an automatic report and 23 a manual one.
		if (isAutoReport) {
			what = 22;
		} else {
			what = 23;
		}
		try {
			int errorCode = widgetStartUpInfo.getErrorCode();
			// Error code 0 is "ok"; any other code, including the -1 set on retries or a failed
			// status check, becomes "fail" with code and result text.
			if (errorCode == 0) {
				json.put("status", "ok");
			} else {
				json.put("status", "fail");
				JSONObject errorJson = new JSONObject();
				errorJson.put("errorCode", errorCode);
				errorJson.put("errorInfo", widgetStartUpInfo.getResult());
				json.put("info", errorJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtils.logDebug(true, "mainWidgetStartReportComplete");
		EMMAgent.getInstance().getEUExEMMInstance().onJsCallback(what, NBSJSONObjectInstrumentation.toString(json));
	}

	/**
	 * 检查是否Root了设备
	 */
	private void checkRoot() {
		// Both the checkRoot switch and the root detection must be true; otherwise this returns at
		// once.
		if (EMMAgent.getAppStatus().checkRoot && DeviceInfo.deviceBeRoot()) {
			EmmDialog.showExitAppDialog(mContext, mCurWData, EUExUtil.getString("plugin_uexemm_not_root_prompt"));
			try {
				// The pause leaves the exit dialog on screen before the process is killed; an
				// interrupt only shortens the pause.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public void run() {
		LogUtils.logDebug(true, "Thread " + mThreadType);
		// Background priority keeps these network jobs from competing with the UI thread.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Fetched for every job type, but only types 6, 7 and 8 append it to their URL; it is also
		// passed to widgetStartup.
		String softToken = EMMTokenUtils.getSoftToken(mContext, mCurWData);
		String result;
		switch (mThreadType) {
		case 0:
			widgetStartup(softToken);
			break;
		case 1:
			result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData,
					EMMURLMgr.getUrlGetLoginProperty(), mJsonData, false).getResult();
			if (!TextUtils.isEmpty(result)) {
				// Only non-empty responses are converted, so an empty or null result reaches the
				// callback unchanged.
				result = EMMDataMgr.changeToV3Result(result);
			}
			// 调用回调
			mHandler.send2Callback(result, 1);
			break;
		case 2:
			result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, EMMURLMgr.getUrlRegist(), mJsonData,
					false).getResult();
			if (!TextUtils.isEmpty(result)) {
				result = EMMDataMgr.changeToV3Result(result);
			}
			// 调用回调
			mHandler.send2Callback(result, 2);
			break;
		case 3:
			boolean isCaAuth = false;
			if (mCertInfo != null) {
				isCaAuth = mCertInfo.isCaAuth;
			}
			String urlLogin;
			if (isCaAuth) {
				// CA login uses the certificate's own server plus the login path and passes the CA
				// flag to the connection; otherwise the default login URL is used.
				urlLogin = mCertInfo.caUrl + EMMURLMgr.getUrlLoginInterface();
			} else {
				urlLogin = EMMURLMgr.getUrlLogin();
			}
			result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, urlLogin, mJsonData, isCaAuth)
					.getResult();
			if (!TextUtils.isEmpty(result)) {
				result = EMMDataMgr.changeToV3Result(result);
			}
			// 预处理
			String accessToken = EMMDataMgr.parseValueFromV3Result(result, "accessToken");
			// The token is saved before the callback, so JS code handling the reply can rely on
			// the stored token.
			EMMTokenUtils.saveAccessToken(mContext, mAppId, accessToken);
			// 调用回调
			mHandler.send2Callback(result, 3);
			break;
		case 4:
			String urlSSLogin = EMMURLMgr.getUrlSSLogin();
			result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, urlSSLogin, mJsonData, false)
					.getResult();
			if (!TextUtils.isEmpty(result)) {
				result = EMMDataMgr.changeToV3Result(result);
			}
			// 预处理
			accessToken = EMMDataMgr.parseAccessToken(result);
			EMMTokenUtils.saveAccessToken(mContext, mAppId, accessToken);
			// 调用回调
			mHandler.send2Callback(result, 4);
			break;
		case 5:
			String urlUserRelation = EMMURLMgr.getUrlBindUserRelation();
			result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, urlUserRelation, mJsonData, false)
					.getResult();
			if (!TextUtils.isEmpty(result)) {
				result = EMMDataMgr.changeToV3Result(result);
			}
			// 预处理
			accessToken = EMMDataMgr.parseAccessToken(result);
			EMMTokenUtils.saveAccessToken(mContext, mAppId, accessToken);
			// 调用回调
			mHandler.send2Callback(result, 5);
			break;
		case 6:// 动态码校验
			String urlValCode = EMMURLMgr.getUrlValidateCode() + softToken;
			result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, urlValCode, mJsonData, false).getResult();
			// 调用回调
			mHandler.send2Callback(result, 6);
			break;
		/*
		 * 获取绑定其他手机号信息
		 */
		case 7:
			String urlBindOther = EMMURLMgr.getUrlBoundOtherInfo() + softToken;
			result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, urlBindOther, mJsonData, false)
					.getResult();
			// 调用回调
			mHandler.send2Callback(result, 7);
			break;
		/*
		 * 获取绑定验证码
		 */
		case 8:
			String urlBindCode = EMMURLMgr.getUrlValidateBindCode() + softToken;
			result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, urlBindCode, mJsonData, false)
					.getResult();
			// 调用回调
			mHandler.send2Callback(result, 8);
			break;
		case 9:
			String urlLogout = EMMURLMgr.getUrlLogout();

			result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, urlLogout, mJsonData, false).getResult();
			// 调用回调
			mHandler.send2Callback(result, 9);
			break;
		case 10:// 获取验证码图片
			String urlVerifImage = EMMURLMgr.getUrlGetVerificationImage();

			// 创建文件。
			File path = mContext.getExternalCacheDir();
			LogUtils.logDebugO(true, urlVerifImage);
			String fileName = "verify" + System.currentTimeMillis() + ".jpg";
			// A timestamped name in the external cache gives each fetched image its own file.
			File imageFile = new File(path, fileName);

			// 以文件的方式保存验证码图片，返回的结果中不包含图片。
			boolean isSuccess = EMMHttpURLConnection.getNetworkFile(mContext, mCurWData, urlVerifImage, mJsonData,
					"application/x-www-form-urlencoded", "POST", imageFile);

			JSONObject json = new JSONObject();
			try {
				json.put("status", isSuccess ? "ok" : "fail");
				JSONObject imageInfo = new JSONObject();
				imageInfo.put("imagePath", imageFile.getAbsolutePath());
				// info holds the image path on success and an empty string on failure.
				json.put("info", isSuccess ? imageInfo : "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = NBSJSONObjectInstrumentation.toString(json);
			System.out.println(result);
			// Android's org.json escapes "/" as "\/" when writing JSON, so removing backslashes
			// makes the image path readable again; any other backslash is removed too.
			result = result.replaceAll("\\\\", "");
			System.out.println(result);

			// 调用回调
			mHandler.send2Callback(result, 14);
			break;
		/*
		 * 修改密码
		 */
		case 11:
			String urlChangePwd = EMMURLMgr.getUrlChangePassword();
			result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, urlChangePwd, mJsonData, false)
					.getResult();
			if (!TextUtils.isEmpty(result)) {
				result = EMMDataMgr.changeToV3Result(result);
			}
			mHandler.send2Callback(result, 19);
			break;
		/*
		 * 查询用户证书信息
		 */
		case 12:
			// Without certificate data no dialog appears and no callback is sent; on a click the
			// result comes later from queryUserCert with code 21.
			if (mCertInfo != null) {
				showQueryUserCertDialog(mContext);
			}
			break;
		case 13:
			String urlRelease = EMMURLMgr.getUrlReleaseUserRelation();
			result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, urlRelease, mJsonData, false)
					.getResult();
			if (!TextUtils.isEmpty(result)) {
				result = EMMDataMgr.changeToV3Result(result);
			}
			mHandler.send2Callback(result, 25);
			break;
		default:
			LogUtils.logDebug(true, "unknown threadType");
			break;
		}
	}

	/**
	 * 显示查询用户证书信息的对话框
	 */
	private void showQueryUserCertDialog(final Context context) {
		// The dialog must be built and shown on the main thread, so the work is posted to the main
		// looper from this background thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				final QueryUserCertDialog dialog = new QueryUserCertDialog(context,
						EUExUtil.getResStyleID("plugin_emm_query_user_cert_style"));

				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

				lp.width = WindowManager.LayoutParams.FILL_PARENT;
				lp.height = WindowManager.LayoutParams.FILL_PARENT;
				// setParams replaces the FILL_PARENT values just set with exact pixel sizes.
				setParams(context, lp);
				dialog.setCanceledOnTouchOutside(true);

				dialog.setOnDialogButtonClickListener(
						new QueryUserCertDialog.OnDialogButtonClickListener() {
					public void onDialogButtonClick(View v, final String checkCode) {
						if (EUExUtil
								.getResIdID("plugin_uexemm_query_ueser_cert_btn") == v.getId()) {
							// The download is network I/O, which Android refuses on the main thread.
							new Thread(new Runnable() {
								public void run() {
									queryUserCert(checkCode);
								}
							}).start();
							dialog.dismiss();
						}
					}
				});

				dialog.show();
			}
		});

	}

	/**
	 * 对话框布局
	 */
	private static void setParams(final Context context, ViewGroup.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		Rect rect = new Rect();
		View view = ((Activity) context).getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// Height is the screen height minus the decor view's top; e.g. a 1920-pixel screen with
		// top 0 gives 1920.
		lay.height = dm.heightPixels - view.getTop();

		lay.width = dm.widthPixels;
	}

	/**
	 * 查询用户证书信息
	 */
	private void queryUserCert(String checkCode) {
		String url = EMMURLMgr.getUrlQuertyCert() + checkCode;
		JSONObject jsonRes = new JSONObject();
		try {
			boolean flg = true;
			// The file name is the MD5 of user name plus a yyyyMMddhhmmss timestamp, so each
			// download gets a fresh name in the app's private files directory.
			String certPath = mContext.getFilesDir() + "/"
					+ MD5Encryption.getMD5Code(mCertInfo.userName + SystemTime.getSpecialFormatTime("yyyyMMddhhmmss"));
			File file = new File(certPath);
			if (file.exists()) {
				file.delete();
			}
			// The path is stored on the certificate and in preferences only after a successful
			// download.
			if (EMMHttpURLConnection.getNetworkFile(mContext, mCurWData, url, "POST", file)) {
				mCertInfo.certPath = certPath;
				saveCaCert(mCertInfo.userName, certPath);
			} else {
				flg = false;
			}
			if (flg) {
				JSONObject json = new JSONObject();
				json.put("certPath", certPath);
				jsonRes.put("status", "ok");
				jsonRes.put("info", json);
			} else {
				jsonRes.put("status", "fail");
				jsonRes.put("info", "CA证书下载失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Sent in every case, with "fail" and a message when the download failed.
		mHandler.send2Callback(NBSJSONObjectInstrumentation.toString(jsonRes), 21);
	}

	public void killMyPid() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 按登录名保存CA证书路径
	 */
	private void saveCaCert(String loginName, String certPath) {
		// The path is stored under the MD5 of the login name, so each user has one entry that a
		// later download replaces.
		if (TextUtils.isEmpty(certPath)) {
			LogUtils.logDebug(true, "CA证书路径为空");
		} else {
			SharedPrefUtils.putString(mContext, "cert_infor", MD5Encryption.getMD5Code(loginName), certPath);
		}
	}

	public void finish() {
		// Interrupting ends a pending wait() in mainWidgetCheckUpdate or the root-check sleep
		// early; the shared connection is then closed.
		interrupt();
		EMMHttpURLConnection.close();
	}
}
