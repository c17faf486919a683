/*
 * Base class for the uexEMM tests that run the plugin inside a Host with an activity under
 * Robolectric, against one EMMServer for the whole JVM. Before each test, startApp creates the
 * server on first use and clears any start report answer. It then notes how many requests the
 * server has logged, resets EMMAgent's process-wide fields by reflection, builds a new activity
 * and Host, and points the emmHost preference at the server. Tests send script lines through
 * host.exec and read what the host prints from the shared out buffer. run and shows wait in 100 ms
 * steps, up to ten seconds, for awaited text, and then empty the buffer.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import static org.junit.Assert.fail;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.wbpalmstar.emmserver.EMMServer;
import org.sytavik.wbpalmstar.engine.host.Host;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;

/**
 * uexEMM in the host stand-in against the EMM server stand-in: one server a process, a new app
 * (activity, host, EMM state) a test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EMMHostCase {

	/**
	 * Created by the first startApp and never stopped here, so its request log spans every test in
	 * the JVM; firstRequest is what keeps counts per test.
	 */
	static EMMServer server;
	/**
	 * Temporary directory handed to EMMServer. Tests drop files here (startReport.json, cert.p12,
	 * app.upgrade, verify.jpg) and then reach them through the server, for example at serverUrl +
	 * "/files/app.upgrade".
	 */
	static File files;
	static String serverUrl;

	/**
	 * Size of the server's request log when this test began, skipped by requestsTo. Example: if
	 * earlier tests left 40 entries and this one adds four start reports,
	 * requestsTo("/emm/startReport") is 4.
	 */
	private int firstRequest;
	/**
	 * The Host writes here through an autoflushing PrintStream, so text is visible to until as
	 * soon as it is printed; until resets the buffer after each wait.
	 */
	protected final ByteArrayOutputStream out = new ByteArrayOutputStream();
	protected Activity activity;
	protected Host host;

	/**
	 * Order matters: the server and files must exist before restart, and the preference is written
	 * through the activity that restart creates.
	 */
	@Before
	public void startApp() throws Exception {
		// Created with port 0, and the real port is read back from getPort to build serverUrl.
		if (server == null) {
			files = Files.createTempDirectory("emm").toFile();
			server = new EMMServer(0, new File(files, "startReport.json"), files, null);
			serverUrl = "http://127.0.0.1:" + server.getPort();
		}
		// Removes an answer written by an earlier test, so no start report answer carries over
		// into this one.
		new File(files, "startReport.json").delete();
		firstRequest = server.requests().size();
		restart();
		SharedPrefUtils.putString(activity, "app", "emmHost", serverUrl);
	}

	/** Forgets what EMMAgent keeps for the process, as a new process would. */
	private static void newProcess() throws Exception {
		// mEMM is a private field of the singleton, so reflection is needed to clear it.
		// loginPropertyMap is static (read with a null target) and is emptied in place rather than
		// replaced.
		Field emm = EMMAgent.class.getDeclaredField("mEMM");
		emm.setAccessible(true);
		emm.set(EMMAgent.getInstance(), null);
		EMMAgent.mStartResultListener = null;
		Field properties = EMMAgent.class.getDeclaredField("loginPropertyMap");
		properties.setAccessible(true);
		((Map<?, ?>) properties.get(null)).clear();
	}

	/** The app started again, in a new process, with the data it saved. */
	protected void restart() throws Exception {
		// Only the static and singleton state is forgotten; preferences and files written through
		// the previous activity stay, which lets tests check what survives a new start.
		newProcess();
		// setup takes the activity through its creation lifecycle before the Host is built on it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Every Host gets the same out buffer, so output printed before a restart is still there
		// for the next run or shows.
		host = new Host(activity, Host.exampleWidget(activity), new PrintStream(out, true));
	}

	/** The start report answers this from now on. */
	protected static void startReportAnswers(String json) throws Exception {
		// Overwrites any earlier answer; it takes effect at the next start report and stays until
		// rewritten or deleted.
		Files.write(new File(files, "startReport.json").toPath(), json.getBytes("UTF-8"));
	}

	/** The start report answers ret 0 with this data (' stands for "). */
	protected static void reportData(String data) throws Exception {
		// Example: reportData("{'status':'ok'}") writes {"ret":0,"data":{"status":"ok"}}. Every
		// single quote is replaced, so the data cannot hold a literal apostrophe.
		startReportAnswers("{\"ret\":0,\"data\":" + data.replace('\'', '"') + "}");
	}

	/** The requests the server had for that path since the test began. */
	protected long requestsTo(String path) {
		// Log entries begin with the path and a space, so the appended space keeps a path from
		// also counting longer paths that start with it.
		return server.requests().stream().skip(firstRequest).filter(r -> r.startsWith(path + " ")).count();
	}

	/** Lets the app run until the server had n requests for that path (or ten seconds passed). */
	protected long awaitRequests(String path, long n) throws Exception {
		// At most 100 waits of 100 ms. The count is returned even when it falls short of n, so
		// callers must assert on it.
		for (int t = 0; t < 100 && requestsTo(path) < n; t++) {
			host.exec("wait 100");
		}
		return requestsTo(path);
	}

	/** Runs the script lines, then lets the app run until it printed a line holding awaited. */
	protected String run(String awaited, String... lines) throws Exception {
		return until(awaited, null, lines);
	}

	/** Runs the script lines, then dumps the windows until one shows text. */
	protected String shows(String text, String... lines) throws Exception {
		return until(text, "dump", lines);
	}

	/**
	 * Shared by run and shows. again, when set, runs after every wait (shows passes dump, which
	 * prints the windows so that dialog text reaches out).
	 */
	private String until(String awaited, String again, String... lines) throws Exception {
		for (String line : lines) {
			host.exec(line);
		}
		// Waits at most 100 times 100 ms; text printed while the script lines themselves ran
		// already counts.
		for (int t = 0; t < 100 && !out.toString().contains(awaited); t++) {
			host.exec("wait 100");
			if (again != null) {
				host.exec(again);
			}
		}
		String printed = out.toString();
		// Reset before the check, so output consumed here is never matched by a later run; a
		// missing awaited text fails the test and reports all the output.
		out.reset();
		if (!printed.contains(awaited)) {
			fail("no " + awaited + " in:\n" + printed);
		}
		return printed;
	}

	/** The script line of a uexEMM call; in its arguments ' stands for ". */
	protected static String emm(String method, String... args) {
		// Each argument becomes one JSON string. Example: emm("login", "{'a':1}") gives
		// uexEMM.login ["{\"a\":1}"], and emm("logout") gives uexEMM.logout [].
		JSONArray json = new JSONArray();
		for (String arg : args) {
			json.put(arg.replace('\'', '"'));
		}
		return "uexEMM." + method + " " + json;
	}

	/** uexEMM started (no tenant account yet: callback 24), then a start report for the tenant acme. */
	protected void startWithTenant() throws Exception {
		// With no tenant saved yet, getTenantAccount answers onAppFirstStart(0,0,null).
		run("uexEMM.onAppFirstStart(0,0,null)", "uexEMM.getTenantAccount []");
		// The answer is written before widgetStartup, so the report it sends is accepted and
		// tenant acme is kept for the rest of the test.
		startReportAnswers("{\"ret\":0,\"data\":{\"status\":\"ok\"}}");
		run("uexEMM.cbWidgetStartup", emm("widgetStartup", "{'tenantAccount':'acme'}"));
	}
}
