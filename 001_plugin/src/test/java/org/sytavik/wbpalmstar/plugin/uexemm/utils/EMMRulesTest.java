/*
 * Direct checks of the plugin's helper classes under Robolectric with the application context,
 * without a Host. They cover the RC4, hex and MD5 encodings, EMMDataMgr's conversion of server
 * answers, EMMUtils' storage of the widget status and tenant, default switches and config, IP
 * location and URL building. Only the location test starts its own EMMServer, and it stops the
 * server in finally.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sytavik.wbpalmstar.emmserver.EMMServer;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.EMMConfigManager;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMURLMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.WidgetStartUpVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppStatusVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMConfigVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

@RunWith(RobolectricTestRunner.class)
public class EMMRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void storedDataEncodings() {
		byte[] plain = "Plaintext".getBytes();
		// os_decrypt is applied in both directions.
		byte[] rc4 = RC4Encryption.os_decrypt(plain, plain.length, "Key");
		assertEquals("bbf316e8d940af0ad3", HexConverter.binaryToHexString(rc4));
		// Applying os_decrypt a second time with the same key restores the plaintext.
		assertArrayEquals(plain, RC4Encryption.os_decrypt(rc4, rc4.length, "Key"));
		// binaryToHexString writes lowercase, while hexStringToBinary also accepts uppercase.
		assertArrayEquals(rc4, HexConverter.hexStringToBinary("BBF316E8D940AF0AD3"));
		assertEquals(0, HexConverter.hexStringToBinary(null).length);
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Encryption.getMD5Code("abc"));
	}

	@Test
	public void serverAnswersBecomeV3ResultsAndStartReportInfo() {
		// ret 0 becomes status ok, with data as info.
		assertEquals("{\"status\":\"ok\",\"info\":{\"a\":1}}", EMMDataMgr.changeToV3Result("{\"ret\":0,\"data\":{\"a\":1}}"));
		// Any other ret becomes status fail, with msg as info.
		assertEquals("{\"status\":\"fail\",\"info\":\"no\"}", EMMDataMgr.changeToV3Result("{\"ret\":-1,\"msg\":\"no\"}"));
		// ret -3 keeps data as the result.
		WidgetStartUpVO refused = EMMDataMgr.changeToWidgetStartUpInfo("{\"ret\":-3,\"data\":\"x\"}");
		assertEquals(-3, refused.getErrorCode());
		assertEquals("x", refused.getResult());
		// ret -2 takes msg instead of data.
		WidgetStartUpVO failed = EMMDataMgr.changeToWidgetStartUpInfo("{\"ret\":-2,\"data\":\"x\",\"msg\":\"m\"}");
		assertEquals("m", failed.getResult());
		// An empty answer gives errorCode -1.
		assertEquals(-1, EMMDataMgr.changeToWidgetStartUpInfo("").getErrorCode());
		// forceUpdate "false" yields needConfirm "true"; enableScreenshot is read into
		// enableScreenShot.
		EMMStartReportResVO report = EMMDataMgr.parseStartReportJsonResult("{\"forceUpdate\":\"false\",\"enableScreenshot\":false}");
		assertEquals("true", report.needConfirm);
		assertFalse(report.enableScreenShot);
		// Text that is not JSON gives null instead of an exception.
		assertEquals(null, EMMDataMgr.parseStartReportJsonResult("not json"));
	}

	@Test
	public void theStartReportsDisabledPluginsAndWindowsAreSplitAndSaved() {
		EMMWWidgetData sub = new EMMWWidgetData();
		sub.m_appId = "sub1";
		sub.m_wgtType = 1;
		EMMStartReportResVO report = EMMDataMgr.parseStartReportJsonResult(
				"{\"widgetPlugins\":\"[{\\\"name\\\":\\\"uexCamera\\\"}]\",\"widgetWnds\":\"a,main:b\"}");
		// widgetWnds is split on commas. Entries with a colon become son windows with the colon
		// removed ("main:b" becomes "mainb"), and the others become root windows.
		EMMUtils.saveWidgetStatus(context, report, "msg", "url", sub);
		assertArrayEquals(new String[] { "uexCamera" }, sub.disablePlugins);
		assertArrayEquals(new String[] { "a" }, sub.disableRootWindows);
		assertArrayEquals(new String[] { "mainb" }, sub.disableSonWindows);
		// The raw windows string and the report URL are kept under saveData plus the sub app id.
		assertEquals("a,main:b", SharedPrefUtils.getString(context, "saveDatasub1", "disableWindows"));
		assertEquals("url", SharedPrefUtils.getString(context, "saveDatasub1", "reportUrl"));
	}

	@Test
	public void withoutTheHiddenSettingsTheDefaultsStand() {
		// init comes first so that resources can be read. The defaults: start report, forced
		// connection and analytics are on; offline login, patch update and the root check are off.
		EUExUtil.init(context);
		AppStatusVO status = EMMDataMgr.getAppStatus(context, "app");
		assertTrue(status.startReport && status.isForceConnected && status.widgetAnalytics);
		assertFalse(status.isOfflineLogin || status.isPatchUpdate || status.checkRoot);
		assertEquals("", EMMUtils.getTenantAccount(context));
		// No matching app signature is found in the test context.
		assertFalse(SafetyVerify.checkAppSign(context));
		EMMConfigVO config = EMMConfigManager.getEMMConfigByXML(context);
		assertEquals("", config.baiduLocationAK);
		assertTrue(config.isExitApp && config.isShowUpgradeAuto && config.isShowUpgradeManual);
	}

	@Test
	public void aSavedTenantAccountIsStoredEncryptedAndReadBack() {
		EUExUtil.init(context);
		// The app id main is stored first, and the tenant account is stored and read back through
		// it.
		SharedPrefUtils.putString(context, "app", "appid", "main");
		EMMUtils.saveTenantAccount(context, "acme", false);
		// The stored value does not contain the plain tenant, yet getTenantAccount returns acme.
		assertFalse(SharedPrefUtils.getString(context, "app", "tenantAccount").contains("acme"));
		assertEquals("acme", EMMUtils.getTenantAccount(context));
	}

	@Test
	public void theIpLocationsCityCodeIsStoredForTheApp() throws Exception {
		File dir = Files.createTempDirectory("location").toFile();
		// The server serves ip.json from the temporary directory; city_code 131 must come back as
		// the string "131".
		Files.write(new File(dir, "ip.json").toPath(),
				"{\"status\":0,\"content\":{\"address_detail\":{\"city_code\":131}}}".getBytes());
		EMMServer server = new EMMServer(0, new File(dir, "none"), dir, null);
		try {
			EMMAgent.getInstance().initEMM(context);
			EMMAgent.getEMMConfig().baiduLocationAK = "key1";
			// {ak} in the URL is filled with the key set just above.
			IPLocation.BAIDU_IP_LOCATION_URL = "http://127.0.0.1:" + server.getPort() + "/files/ip.json?ak={ak}";
			IPLocation.getIPLocation(context, "app1");
			// The lookup runs asynchronously. The loop polls every 50 ms, up to 100 times, and
			// idles the main looper so that work posted there runs.
			for (int t = 0; t < 100 && SharedPrefUtils.getString(context, "locationapp1", "cityCode").isEmpty(); t++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("131", SharedPrefUtils.getString(context, "locationapp1", "cityCode"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void urlsStandUnderTheHostWithOrWithoutASlash() {
		// The trailing slash is not doubled when paths are added.
		EMMURLMgr.initUrl("http://h:1/");
		assertEquals("http://h:1/emm/login", EMMURLMgr.getUrlLogin());
		// Without a trailing slash, one is added; the strategy URL keeps its {strategyId}
		// placeholder.
		EMMURLMgr.initUrl("http://h:1");
		assertEquals("http://h:1/emm/strategy/{strategyId}", EMMURLMgr.getUrlUpdateStrategy());
		// An existing key keeps its value, and text that is not JSON is returned unchanged.
		assertEquals("{\"a\":\"1\"}", StringUtils.putString("{\"a\":\"1\"}", "a", "2"));
		assertEquals("not json", StringUtils.putString("not json", "a", "2"));
	}
}
