/*
 * Records the gray-release strategy ID of an app upgrade in two preference stores per app ID: one
 * maps the new version to the strategy ID, the other maps the strategy ID back to that version.
 * When the app runs a version that has a recorded ID, checkGrayReleaseNewVersion drops both
 * entries for it. Every ID still left in the reverse store is then reported to the update-strategy
 * URL on a background task. A report that returns RESULT_SUCCESS_0 deletes that ID's two entries.
 * The app ID used when saving must match the m_appId passed in later, or the lookups find nothing.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMURLMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/**
 * 灰度发布策略ID的记录、清除与释放
 */
public class GrayRelease {

	/**
	 * Does nothing when strategyId is empty, so a non-gray upgrade leaves no record behind.
	 */
	public static void saveGrayReleaseStrategyId(final Context context, final EMMStartReportResVO emmStatus, final String curAppId) {
		if (!TextUtils.isEmpty(emmStatus.strategyId)) {
			SharedPrefUtils.putString(context, "isInstallGrayReleaseApp" + curAppId, emmStatus.newVersion, emmStatus.strategyId);//如果升级、安装的是灰度版本，记录新版本号下的strategyId
			SharedPrefUtils.putString(context, "upgradeStrategyId" + curAppId, emmStatus.strategyId, emmStatus.newVersion);
		}
	}

	/**
	 * Removes by the status's newVersion and strategyId. When it is reached through
	 * checkGrayReleaseNewVersion, the status is built from one reverse-store entry, so both keys
	 * match what saveGrayReleaseStrategyId wrote.
	 */
	static void delGrayReleaseStrategyId(final Context context, final EMMStartReportResVO emmStatus, final String curAppId) {
		SharedPrefUtils.remove(context, "isInstallGrayReleaseApp" + curAppId, emmStatus.newVersion);
		SharedPrefUtils.remove(context, "upgradeStrategyId" + curAppId, emmStatus.strategyId);
	}

	public static void freeGrayReleaseVersion(final Context context, final EMMWWidgetData mWidgetData, final EMMStartReportResVO emmStatus) {
		if (!TextUtils.isEmpty(emmStatus.strategyId)) {//只有当有策略ID时才回调
			// The report runs in the background, so this method returns before the result is
			// known. The record is removed only on RESULT_SUCCESS_0.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					String result = freeGrayReleaseVersionReport(context, mWidgetData, emmStatus.strategyId);
					if (EMMConstants.RESULT_SUCCESS_0.equals(result)) {
						delGrayReleaseStrategyId(context, emmStatus, mWidgetData.m_appId);
					}
					return null;
				}
			}.execute();
		}
	}

	/**
	 * Returns "" when strategyId is empty and sends no request, so a caller comparing the result
	 * with RESULT_SUCCESS_0 treats that as a failure. The request blocks, so it must run off the
	 * main thread.
	 */
	static String freeGrayReleaseVersionReport(final Context context, final EMMWWidgetData mWData, final String strategyId) {
		String result = "";
		if (!TextUtils.isEmpty(strategyId)) {
			String url = EMMURLMgr.getUrlUpdateStrategy().replace("{strategyId}", strategyId);
			LogUtils.logDebug(true, "updateStrategyReport url:" + url);
			JSONObject json = new JSONObject();
			try {
				json.put("appId", mWData.m_appId);
				json.put("softToken", EMMTokenUtils.getSoftToken(context, mWData));
			} catch (JSONException e) {
				// If building the JSON fails, the body may be partly filled, but the request is
				// still sent.
				e.printStackTrace();
			}
			result = EMMHttpURLConnection.sendPostRequestByFrom(context, mWData, url, json, false).getResult();
		}
		LogUtils.logDebug(true, "updateStrategyReport appId:" + mWData.m_appId + " strategyId:" + strategyId + " result:" + result);
		return result;
	}

	/**
	 * 清除当前版本已转正式的灰度记录，并释放其余记录的灰度策略
	 */
	public static void checkGrayReleaseNewVersion(Context context, EMMWWidgetData rootWidgetData) {
		// Looks up by the running version m_ver. For example, if version 2.0 was saved with
		// strategy s1, starting at 2.0 finds s1 and removes both 2.0→s1 and s1→2.0, so s1 is never
		// released.
		String strategyId = SharedPrefUtils.getString(context, "isInstallGrayReleaseApp" + rootWidgetData.m_appId, rootWidgetData.m_ver, "");//当前版本号下记录的灰度strategyId
		if (!TextUtils.isEmpty(strategyId)) {
			SharedPrefUtils.remove(context, "isInstallGrayReleaseApp" + rootWidgetData.m_appId, rootWidgetData.m_ver);
			SharedPrefUtils.remove(context, "upgradeStrategyId" + rootWidgetData.m_appId, strategyId);//灰度转正式，则清除灰度策略ID文件
		}

		// Read after the removal above, so a strategy already promoted to a formal release is no
		// longer in the map.
		Map<String, String> strategyIdMaps = SharedPrefUtils.getAll(context, "upgradeStrategyId" + rootWidgetData.m_appId);
		if (strategyIdMaps != null) {
			for (int i = 0; i < strategyIdMaps.size(); i++) {
				Set<Map.Entry<String, String>> strategyIdMapSet = strategyIdMaps.entrySet();
				for (Iterator<Map.Entry<String, String>> iterator = strategyIdMapSet.iterator(); iterator.hasNext(); ) {
					Map.Entry<String, String> strategyIdMap = iterator.next();
					String key = strategyIdMap.getKey();
					if (!TextUtils.isEmpty(key)) {
						// Every remaining strategy ID is released with the version it was saved
						// under, and each call starts its own background task.
						freeGrayReleaseVersion(context, rootWidgetData, new EMMStartReportResVO(key, strategyIdMap.getValue()));
					}
				}
			}
		}
	}
}
