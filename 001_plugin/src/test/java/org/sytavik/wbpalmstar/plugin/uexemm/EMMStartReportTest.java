/*
 * Start report outcomes as seen from outside. Each test runs startWithTenant, sets the JSON the
 * server returns for /emm/startReport, and calls widgetStartup. It then checks the callbacks, the
 * dialog texts taken from the plugin's string resources, the number of requests and the saved
 * state. Dialog buttons are pressed with click button1 and click button2, and an exit appears as a
 * finishWidget line followed by process killed.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;

public class EMMStartReportTest extends EMMHostCase {

	/**
	 * After restart, getTenantAccount gets the automatic report's answer on onWidgetStartup, while
	 * an explicit widgetStartup answers on cbWidgetStartup; both carry the same data.
	 */
	@Test
	public void theAutomaticReportAtStartCalls22AndTheManualOne23() throws Exception {
		startWithTenant();
		reportData("{'status':'ok'}");
		// The tenant saved by startWithTenant survives the new process, so the automatic report
		// can run.
		restart();
		assertTrue(run("onWidgetStartup", "uexEMM.getTenantAccount []").contains("uexEMM.onWidgetStartup(0,0,{\"status\":\"ok\"})"));
		assertTrue(run("cbWidgetStartup", emm("widgetStartup")).contains("uexEMM.cbWidgetStartup(0,0,{\"status\":\"ok\"})"));
	}

	@Test
	public void anEmptyAnswerIsTriedThreeTimesThenTheMamFailDialogRetriesOrExits() throws Exception {
		startWithTenant();
		// With no answer file, each try gets an empty answer, which is called back as status fail
		// with errorCode -1 and empty errorInfo.
		new File(files, "startReport.json").delete();
		String mamFail = EUExUtil.getString("plugin_uexemm_mamfail_msg");
		// run collects the callback and shows then waits for the failure dialog; both outputs are
		// joined because each call empties out.
		String fail = run("cbWidgetStartup", emm("widgetStartup")) + shows(mamFail);
		assertTrue(fail, fail.contains("{\"status\":\"fail\",\"info\":{\"errorCode\":-1,\"errorInfo\":\"\"}}"));
		assertTrue(fail.contains(mamFail));
		// 4 = one report from startWithTenant plus three tries of this widgetStartup.
		assertEquals(4, requestsTo("/emm/startReport"));
		run("cbWidgetStartup", "click button1");
		// button1 retries the whole round: three more tries make 7, and the same dialog appears
		// again.
		assertEquals(7, requestsTo("/emm/startReport"));
		shows(mamFail);
		// button2 exits: finishWidget is printed with the app id exampleapp before the process is
		// killed.
		assertTrue(run("process killed", "click button2").contains("finishWidget(exampleapp,"));
	}

	@Test
	public void aRefusedAppGetsTheExitDialogWithTheServersTextOrTheGenericOne() throws Exception {
		// One test walks through four answers. error with info text shows that text, and an info
		// of exactly "error" falls back to exit_message_appid. Status ok with widgetStatus 000
		// shows exit_message_server unless closeHints gives the text.
		startWithTenant();
		reportData("{'status':'error','info':'Banned here'}");
		assertTrue(shows("Banned here", emm("widgetStartup")).contains("Banned here"));
		// The exit button passes the shown text on as the finishWidget message.
		assertTrue(run("process killed", "click button1").contains("finishWidget(exampleapp,Banned here)"));
		reportData("{'status':'error','info':'error'}");
		String generic = EUExUtil.getString("exit_message_appid");
		assertTrue(shows(generic, emm("widgetStartup")).contains(generic));
		reportData("{'status':'ok','widgetStatus':'000'}");
		String closed = EUExUtil.getString("exit_message_server");
		assertTrue(shows(closed, emm("widgetStartup")).contains(closed));
		reportData("{'status':'ok','widgetStatus':'000','closeHints':'Closed for now'}");
		assertTrue(shows("Closed for now", emm("widgetStartup")).contains("Closed for now"));
	}

	@Test
	public void eraseDataErasesTheAppAndSends28AfterThreeSeconds() throws Exception {
		// A saved token and a file are seeded so the erase has something to remove.
		startWithTenant();
		EMMTokenUtils.saveAccessToken(activity, "exampleapp", "t1");
		new File(activity.getFilesDir(), "doc.txt").createNewFile();
		reportData("{'status':'ok','eraseData':'true'}");
		String eraseMsg = EUExUtil.getString("plugin_uexemm_erase_data_msg");
		// The erase dialog takes the place of cbWidgetStartup. wait 3000 covers the delay before
		// onEraseData, which carries the app id.
		String erased = shows(eraseMsg, emm("widgetStartup")) + run("onEraseData", "wait 3000");
		assertTrue(erased.contains("uexEMM.onEraseData(0,0,exampleapp)"));
		assertFalse(erased.contains("cbWidgetStartup"));
		// After the erase the token reads back as an empty string, the seeded file is gone and
		// erased_data_flg is "true".
		assertEquals("", EMMTokenUtils.getAccessTokenByAppId(activity, "exampleapp"));
		assertFalse(new File(activity.getFilesDir(), "doc.txt").exists());
		assertEquals("true", SharedPrefUtils.getString(activity, "app", "erased_data_flg"));
	}

	@Test
	public void anAcceptedReportSetsPushScreenshotDisabledItemsAndOnlineParameters() throws Exception {
		startWithTenant();
		// widgetPlugins is a JSON array carried inside a string and is passed on unparsed to
		// disablePlugins, in which saveData is the last argument.
		startReportAnswers("{\"ret\":0,\"data\":{\"status\":\"ok\",\"pushMes\":\"1\",\"enableScreenshot\":false,"
				+ "\"appParam\":\"p=1\",\"widgetPlugins\":\"[{\\\"name\\\":\\\"uexCamera\\\"}]\",\"widgetWnds\":\"w1\"}}");
		// getOnlineParams returns the appParam value, which the host prints after "= ".
		String done = run("cbWidgetStartup", emm("widgetStartup")) + run("= ", emm("getOnlineParams"));
		assertTrue(done, done.contains("disablePlugins(0,[{\"name\":\"uexCamera\"}],saveData)"));
		assertTrue(done.contains("disableWindows(0,w1,saveData)"));
		assertTrue(done.contains("= p=1"));
		// The disabled plugins, the windows and the whole report data remain readable through the
		// getters after the report.
		String saved = run("cbGetDisableWindows", emm("getDisablePlugins"), emm("getDisableWindows"), emm("getWidgetReportResult"));
		assertTrue(saved, saved.contains("uexEMM.cbGetDisablePlugins(0,0,[{\"name\":\"uexCamera\"}])"));
		assertTrue(saved.contains("uexEMM.cbGetDisableWindows(0,0,w1)"));
		assertTrue(saved.contains("= {\"status\":\"ok\",\"pushMes\":\"1\""));
		Intent push = null;
		// Drains every started service so push ends up as the last one; pushMes 1 starts
		// PushService with type 1.
		for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedService()) != null;) {
			push = started;
		}
		assertEquals("org.sytavik.wbpalmstar.platform.push.PushService", push.getComponent().getClassName());
		assertEquals(1, push.getIntExtra("type", -1));
		// The read defaults to true, so false shows that enableScreenshot false was stored.
		assertFalse(SharedPrefUtils.getBoolean(activity, "app", "enableScreenshot", true));
	}
}
