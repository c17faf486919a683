/*
 * Reports analytics events for an app in the background. setEvent reports at once; beginEvent
 * records a start time and attributes under an app/event/key string, and the matching endEvent
 * removes that record and reports the elapsed time. Nothing is sent while the agent's app status
 * is missing or has analytics off.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMURLMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;

/**
 * The app's analytics events, reported to the EMM server while the app's analytics switch is on:
 * a set event at once, a begun event when it ends, with its duration in milliseconds.
 */
public class AnalyticsAgent {

	/** begin time and attributes of each begun event, by app, event and key */
	private static final Map<String, Object[]> sBegun = new HashMap<String, Object[]>();

	public static void setEvent(String appId, String inEventID, String inAttri) {
		report(appId, inEventID, null, inAttri, -1);
	}

	public static void beginEvent(String appId, String inEventID, String inKey, String inAttri) {
		synchronized (sBegun) {
			// For example, app "a1", event "buy" and key "k" give "a1/buy/k". Beginning the same
			// event again restarts its clock and replaces its attributes.
			sBegun.put(appId + "/" + inEventID + "/" + inKey, new Object[] { SystemClock.elapsedRealtime(), inAttri });
		}
	}

	/** An event that was not begun is not reported. */
	public static void endEvent(String appId, String inEventID, String inKey) {
		Object[] begun;
		synchronized (sBegun) {
			// The entry is removed under the lock, so two ends of one begun event report it only
			// once.
			begun = sBegun.remove(appId + "/" + inEventID + "/" + inKey);
		}
		if (begun != null) {
			// This uses the elapsed-realtime clock, which wall-clock changes don't affect: begun
			// at 5000 and ended at 8200 gives a duration of 3200.
			report(appId, inEventID, inKey, (String) begun[1], SystemClock.elapsedRealtime() - (Long) begun[0]);
		}
	}

	private static void report(String appId, String eventId, String key, String attri, long duration) {
		if (EMMAgent.getAppStatus() == null || !EMMAgent.getAppStatus().widgetAnalytics) {
			return;
		}
		final JSONObject event = new JSONObject();
		try {
			event.put("appId", appId);
			event.put("eventId", eventId);
			// org.json drops a key that is put with null, so a set event has no key field, and
			// absent attributes leave no attri field.
			event.put("key", key);
			event.put("attri", attri);
			event.put("time", System.currentTimeMillis());
			// setEvent's -1 keeps duration out of set events.
			if (duration >= 0) {
				event.put("duration", duration);
			}
		} catch (JSONException e) {
			LogUtils.oe("AnalyticsAgent", e);
		}
		// Each event gets its own thread, and the server's answer is not read.
		new Thread() {
			@Override
			public void run() {
				EMMHttpURLConnection.sendPostRequestByFrom(null, EMMAgent.s_rootWgt, EMMURLMgr.getUrlAnalytics(),
						EMMDataMgr.putDataToJsonObj(event), false);
			}
		}.start();
	}
}
