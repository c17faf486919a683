/*
 * Checks uexEMM tools beyond the start report: certificate login through a code dialog, the root
 * check, a file encryption round trip, analytics events and the log file. Each test starts with
 * startWithTenant, sends calls as emm script lines and reads the JSON printed by callbacks. The
 * info helper pulls the info object out of one named callback.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppStatusVO;

public class EMMToolsTest extends EMMHostCase {

	/**
	 * Starts at the first occurrence of callback and takes the text from its first { to the first
	 * ")" plus newline. This requires that line to hold a JSON object with an info member;
	 * otherwise indexOf gives -1 and substring throws.
	 */
	private static JSONObject info(String printed, String callback) throws Exception {
		String line = printed.substring(printed.indexOf(callback));
		return new JSONObject(line.substring(line.indexOf('{'), line.indexOf(")\n"))).getJSONObject("info");
	}

	@Test
	public void aCaLoginWithoutACertificateAsksForItsCodeThenLogsIn() throws Exception {
		// A one-byte certificate file lets the downloaded copy be compared byte for byte.
		Files.write(new File(files, "cert.p12").toPath(), new byte[] { 7 });
		startWithTenant();
		String ca = "{'isCertificate':true,'caurl':'" + serverUrl + "'}";
		// No certificate is saved for amy, so login shows the certificate code dialog instead of
		// calling back.
		String dialog = shows("plugin_uexemm_query_ueser_cert_btn", emm("login", "{'loginName':'amy','password':'pw'}", ca));
		assertFalse(dialog.contains("cbLogin"));
		// Types a code into the dialog's text field and presses its button. The certificate is
		// then fetched and saved, and the login goes on to cbLogin.
		String done = run("cbLogin", "type plugin_uexemm_query_ueser_cert_check_code_et 1234",
				"click plugin_uexemm_query_ueser_cert_btn");
		String certPath = info(done, "uexEMM.cbQueryUserCertFile").getString("certPath");
		assertArrayEquals(new byte[] { 7 }, Files.readAllBytes(new File(certPath).toPath()));
		// The path is stored in cert_infor under the MD5 of the login name, the same key that
		// caLoginUsesTheSavedCertificate seeds.
		assertEquals(certPath, SharedPrefUtils.getString(activity, "cert_infor", MD5Encryption.getMD5Code("amy")));
		assertEquals("token-amy", info(done, "uexEMM.cbLogin").getString("accessToken"));
	}

	@Test
	public void aRootedDeviceIsToldAndTheAppEnds() throws Exception {
		startWithTenant();
		AppStatusVO status = new AppStatusVO();
		// checkRoot is switched on after startup. The first widgetStartup still passes because the
		// build tags do not yet include test-keys.
		status.checkRoot = true;
		EMMAgent.getInstance().setAppStatus(status);
		run("cbWidgetStartup", emm("widgetStartup"));
		// With test-keys among the tags, the next report shows the root prompt and ends the
		// process.
		ShadowBuild.setTags("release-keys,test-keys");
		String rooted = shows("process killed", emm("widgetStartup"));
		assertTrue(rooted.contains(EUExUtil.getString("plugin_uexemm_not_root_prompt")));
	}

	@Test
	public void aFileEncryptedIsDecryptedToTheSameBytes() throws Exception {
		startWithTenant();
		File plain = new File(activity.getFilesDir(), "doc.txt");
		Files.write(plain.toPath(), "secret words".getBytes());
		String enc = info(run("cbFileEncrypt", emm("fileEncrypt", plain.getPath())), "uexEMM.cbFileEncrypt")
				.getString("filePath");
		assertFalse(new String(Files.readAllBytes(new File(enc).toPath())).contains("secret"));
		File back = new File(activity.getFilesDir(), "back.txt");
		run("cbFileDecrypt", emm("fileDecrypt", enc, back.getPath()));
		assertEquals("secret words", new String(Files.readAllBytes(back.toPath())));
		// A missing source file gives a fail status callback instead of stopping the script.
		assertTrue(run("cbFileEncrypt", emm("fileEncrypt", "/no/such/file")).contains("cbFileEncrypt(0,0,{\"status\":\"fail\""));
	}

	@Test
	public void analyticsEventsAreReportedWithTheDurationOfABegunOne() throws Exception {
		startWithTenant();
		// read/k1 is begun, ended after a 1000 ms wait and ended again. getSoftToken comes last so
		// that run has a "= " line to wait for.
		run("= ", emm("setEvent", "open", "{'from':'menu'}"), emm("beginEvent", "read", "k1"), "wait 1000",
				emm("endEvent", "read", "k1"), emm("endEvent", "read", "k1"), emm("getSoftToken"));
		// The events are sent in the background, so the test waits until two analytics requests
		// have reached the server.
		assertEquals(2, awaitRequests("/emm/analytics", 2));
		String events = server.requests().toString();
		assertTrue(events, events.contains("/emm/analytics {\"appId\":\"exampleapp\",\"eventId\":\"open\",\"attri\":\"{\\\"from\\\":\\\"menu\\\"}\""));
		// Backs up 30 characters from the read event's eventId to reach its opening brace; the
		// duration has to cover the 1000 ms wait.
		JSONObject read = new JSONObject(events.substring(events.indexOf("{", events.indexOf("\"eventId\":\"read\"") - 30)));
		assertTrue(read.getLong("duration") >= 1000);
	}

	@Test
	public void theLogIsWrittenToAFileWhosePathIsShown() throws Exception {
		startWithTenant();
		String shown = run("toast", emm("outputLogFile"), "dump");
		// In the dump the toast text is quoted; 7 skips the characters of toast, a space and the
		// quote. The log is expected to hold entries from the startup thread.
		String path = shown.substring(shown.indexOf("toast \"") + 7, shown.lastIndexOf('"'));
		assertTrue(new String(Files.readAllBytes(new File(path).toPath())).contains("widgetStartupThread"));
	}
}
