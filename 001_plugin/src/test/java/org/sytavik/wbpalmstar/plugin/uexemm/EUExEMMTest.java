/*
 * Tests uexEMM account calls against the server: saving the tenant, the login property online,
 * cached and offline, register and login with tokens, offline login, CA login, the server paths of
 * the account calls, the verification image and widget info. offline removes the active network
 * through Robolectric's ConnectivityManager shadow. offlineSwitchOn replaces EMMAgent's whole app
 * status, so every other switch returns to its default.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppStatusVO;

public class EUExEMMTest extends EMMHostCase {

	/**
	 * Written in the quote form of emm; the server answers this login with the access token
	 * token-amy.
	 */
	private static final String AMY = "{'loginName':'amy','password':'pw','domainName':'acme'}";

	private void offline() {
		// A null active network is what the offline branches of login and getLoginProperty check
		// for.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private void offlineSwitchOn() {
		AppStatusVO status = new AppStatusVO();
		status.isOfflineLogin = true;
		EMMAgent.getInstance().setAppStatus(status);
	}

	@Test
	public void aStartReportSavesTheTenantAccountAndWithoutOneCalls24() throws Exception {
		startWithTenant();
		// The tenant saved by startWithTenant is returned directly after "= ".
		assertTrue(run("= acme", "uexEMM.getTenantAccount []").contains("= acme"));
		// A widgetStartup argument without tenantAccount answers onAppFirstStart(0,0,null) again.
		assertTrue(run("uexEMM.onAppFirstStart", emm("widgetStartup", "{}")).contains("uexEMM.onAppFirstStart(0,0,null)"));
	}

	@Test
	public void loginPropertyOnlineThenCachedThenOffline() throws Exception {
		startWithTenant();
		offlineSwitchOn();
		// Online, the property is fetched from the server and starts with tenantAccount acme.
		String online = run("cbGetLoginProperty", emm("getLoginProperty"));
		assertTrue(online, online.contains("uexEMM.cbGetLoginProperty(0,0,{\"status\":\"ok\",\"info\":{\"tenantAccount\":\"acme\""));
		// isGetOfflineData returns the stored copy, identical to the online answer.
		String cached = run("cbGetLoginProperty", emm("getLoginProperty", "{'isGetOfflineData':true}"));
		assertEquals(online, cached);
		// Offline with the switch on, the stored property comes back marked isOfflineLogin "true".
		offline();
		assertTrue(run("cbGetLoginProperty", emm("getLoginProperty")).contains("\"isOfflineLogin\":\"true\""));
		// With the default status (offline login off) and no network, the callback carries null.
		EMMAgent.getInstance().setAppStatus(new AppStatusVO());
		assertTrue(run("cbGetLoginProperty", emm("getLoginProperty")).contains("uexEMM.cbGetLoginProperty(0,0,null)"));
	}

	@Test
	public void registerAndLoginAskTheServerAndTheLoginKeepsItsToken() throws Exception {
		startWithTenant();
		// regist reaches the server and is called back with status ok.
		assertTrue(run("cbRegist", emm("regist", "{'loginName':'bob'}")).contains("cbRegist(0,0,{\"status\":\"ok\""));
		String login = run("cbLogin", emm("login", AMY));
		assertTrue(login, login.contains("\"accessToken\":\"token-amy\""));
		assertTrue(run("= token-amy", emm("getAccessToken")).contains("= token-amy"));
		// removeAccessToken prints nothing to wait for, so it is run directly.
		host.exec(emm("removeAccessToken"));
		// An empty token prints "= " followed straight by a newline.
		assertTrue(run("=", emm("getAccessToken")).contains("= \n"));
		// The server's refusal message becomes the info string of a fail status.
		String refused = run("cbLogin", emm("login", "{'loginName':'amy'}"));
		assertTrue(refused, refused.contains("cbLogin(0,0,{\"status\":\"fail\",\"info\":\"password required\"})"));
	}

	@Test
	public void offlineLoginAnswersTheLastLoginOnlyForTheSameLoginInfo() throws Exception {
		startWithTenant();
		offlineSwitchOn();
		// The online login runs with the switch on, so its info is kept for offline use.
		String online = run("cbLogin", emm("login", AMY));
		offline();
		String again = run("cbLogin", emm("login", AMY));
		assertTrue(again, again.contains("\"isOfflineLogin\":\"true\""));
		// The offline answer must contain the online info, cut from "info" up to the first "}}".
		assertTrue(again.contains(online.substring(online.indexOf("\"info\""), online.indexOf("}}"))));
		// Another user's login info does not match the saved login and gets the offline login
		// error text.
		String other = run("cbLogin", emm("login", "{'loginName':'eve','password':'x','domainName':'acme'}"));
		assertTrue(other.contains(EUExUtil.getString("plugin_uexemm_offline_login_error")));
	}

	@Test
	public void caLoginUsesTheSavedCertificateAndNeedsALoginName() throws Exception {
		startWithTenant();
		// A certificate path is saved under the MD5 of amy, so the login skips the certificate
		// dialog.
		SharedPrefUtils.putString(activity, "cert_infor", MD5Encryption.getMD5Code("amy"), "/certs/amy.p12");
		String ca = "{'isCertificate':true,'certPwd':'pw','caurl':'" + serverUrl + "'}";
		assertTrue(run("cbLogin", emm("login", AMY, ca)).contains("\"accessToken\":\"token-amy\""));
		// Without loginName no certificate can be looked up, and the parm_error text is returned
		// as info.
		String noName = run("cbLogin", emm("login", "{'password':'pw'}", ca));
		assertTrue(noName, noName.contains("\"info\":\"" + EUExUtil.getString("plugin_uexemm_parm_error") + "\""));
	}

	@Test
	public void accountCallsReachTheirServerPathsAndCallBack() throws Exception {
		startWithTenant();
		run("cbLogin", emm("login", AMY));
		// All calls are queued without waiting, so their callbacks may print in any order and
		// spread over several run calls.
		for (String call : new String[] { emm("changePassword", "{'newPassword':'p2'}"), emm("ssoLogin", "{'loginName':'sso'}"),
				emm("bindUserRelation", "{'loginName':'amy'}"), emm("releaseUserRelation", "{'loginName':'amy'}"),
				emm("validateCode", "{'code':'1'}"), emm("validateBindCode", "{'code':'2'}"),
				emm("boundOtherInfo", "{'phone':'3'}"), emm("logout") }) {
			host.exec(call);
		}
		String all = "";
		for (String cb : new String[] { "cbChangePassword(0,0,{\"status\":\"ok\"", "cbSSOLogin(0,0,{\"status\":\"ok\"",
				"cbBindUserRelation(0,0,{\"status\":\"ok\"", "cbReleaseUserRelation(0,0,{\"status\":\"ok\"",
				"cbValidateCode(0,0,{\"ret\":0,\"data\":{\"code\":\"1\"}})", "cbValidateBindCode(0,0,{\"ret\":0",
				"cbBoundOtherInfo(0,0,{\"ret\":0,\"data\":{\"phone\":\"3\"}})", "cbLogout(0,0,{\"ret\":0" }) {
			// Each run empties out, so a callback already gathered into all is skipped rather than
			// waited for a second time.
			all += all.contains(cb) ? "" : run(cb);
		}
		String requests = server.requests().toString();
		// Calls made after login carry its accessToken, here token-amy, appended to their own
		// parameters.
		assertTrue(requests, requests.contains("/emm/changePassword {\"newPassword\":\"p2\",\"accessToken\":\"token-amy\""));
		assertTrue(requests.contains("/emm/logout {\"accessToken\":\"token-"));
	}

	@Test
	public void theVerificationImageIsSavedToAFileWhosePathIsCalledBack() throws Exception {
		startWithTenant();
		// Three known bytes are served as the image, so the saved copy can be compared exactly.
		Files.write(new File(files, "verify.jpg").toPath(), new byte[] { 1, 2, 3 });
		String image = run("cbGetVerificationImage", emm("getVerificationImage"));
		String json = image.substring(image.indexOf('{'), image.lastIndexOf(')'));
		String path = new JSONObject(json).getJSONObject("info").getString("imagePath");
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(path).toPath()));
		// Without the file, the callback is a fail status with empty info.
		new File(files, "verify.jpg").delete();
		assertTrue(run("cbGetVerificationImage", emm("getVerificationImage")).contains("{\"status\":\"fail\",\"info\":\"\"}"));
	}

	@Test
	public void widgetInfoSoftTokenAndFinishWidget() throws Exception {
		startWithTenant();
		// Waits for appKey, the last field of the getWidgetInfo return; getSoftToken, finishWidget
		// and clear run in the same batch.
		String info = run("appKey", emm("getWidgetInfo"), emm("getSoftToken"), emm("finishWidget", "bye"), emm("clear"));
		assertTrue(info, info.contains("= {\"appId\":\"exampleapp\",\"channelCode\":\"0\",\"version\":\"1.0.0\",\"appKey\":\"example-app-key\"}"));
		// The soft token is printed as exactly 32 lowercase hex digits on its own line.
		assertTrue(info.matches("(?s).*= [0-9a-f]{32}\n.*"));
		assertTrue(info.contains("finishWidget(exampleapp,bye)"));
		// finishWidget prints its app id and message but, unlike the dialog exits, does not kill
		// the process.
		assertFalse(info.contains("process killed"));
	}
}
