/*
 * Upgrade offers in the start report. newVersion writes an answer naming a package under the
 * server's /files path with its type, force flag, strategy id and version. Tests then press dialog
 * buttons and check the installer intent, the files unpacked into the widget, the gray release
 * records in preferences and the strategy requests. Package files are written into files before
 * the app asks for them.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppStatusVO;

public class EMMUpgradeTest extends EMMHostCase {

	/**
	 * pkgType is also the file extension, so the download is app.upgrade, app.patch or app.zip in
	 * files.
	 */
	private void newVersion(String pkgType, String forceUpdate, String strategyId, String version) throws Exception {
		reportData("{'status':'ok','newAppUrl':'" + serverUrl + "/files/app." + pkgType + "','pkgType':'" + pkgType
				+ "','forceUpdate':'" + forceUpdate + "','updateHints':'A new version','strategyId':'" + strategyId
				+ "','version':'" + version + "'}");
	}

	@Test
	public void upgradeDownloadsTheFullPackageForTheInstallerAndTheReportGoesOn() throws Exception {
		// Two bytes, so the length of the installer's file shows that the whole package was
		// downloaded.
		Files.write(new File(files, "app.upgrade").toPath(), new byte[] { 'P', 'K' });
		startWithTenant();
		newVersion("upgrade", "false", "s1", "2.0.0");
		String dialog = shows("A new version", emm("widgetStartup"));
		assertFalse(dialog.contains("cbWidgetStartup"));
		// The offer is recorded in both directions before any button is pressed: version 2.0.0 to
		// s1 in isInstallGrayReleaseAppexampleapp, and s1 to 2.0.0 in upgradeStrategyIdexampleapp.
		assertEquals("s1", SharedPrefUtils.getString(activity, "isInstallGrayReleaseAppexampleapp", "2.0.0"));
		assertEquals("2.0.0", SharedPrefUtils.getString(activity, "upgradeStrategyIdexampleapp", "s1"));
		// button1 downloads the package and the report goes on to cbWidgetStartup; the installer
		// is then started with ACTION_VIEW on the package archive type.
		run("cbWidgetStartup", "click button1");
		Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(2, new File(install.getData().getPath()).length());
	}

	/** Lets the app run until no gray release record is left: false if one still is after ten seconds. */
	private boolean grayRecordsGone() throws Exception {
		// At most 100 checks with 100 ms waits between them; both preference files must be empty
		// at once.
		for (int t = 0; t < 100; t++) {
			if (SharedPrefUtils.getAll(activity, "isInstallGrayReleaseAppexampleapp").isEmpty()
					&& SharedPrefUtils.getAll(activity, "upgradeStrategyIdexampleapp").isEmpty()) {
				return true;
			}
			host.exec("wait 100");
		}
		return false;
	}

	@Test
	public void cancelFreesTheGrayReleaseAndAStartFreesOnesLeftFromOtherVersions() throws Exception {
		startWithTenant();
		newVersion("upgrade", "false", "s0", "2.0.0");
		shows("A new version", emm("widgetStartup"));
		// button2 cancels the offer: the strategy s0 is reported to the server, and the records
		// are removed in the background.
		run("cbWidgetStartup", "click button2");
		assertEquals(1, awaitRequests("/emm/strategy/s0", 1));
		assertTrue(grayRecordsGone());
		// Records for 3.0.0 and s9 are planted as if left from another version. A plain ok report
		// then sends /emm/strategy/s9 and clears them, while s0, already cleared, gets no second
		// request.
		SharedPrefUtils.putString(activity, "isInstallGrayReleaseAppexampleapp", "3.0.0", "s9");
		SharedPrefUtils.putString(activity, "upgradeStrategyIdexampleapp", "s9", "3.0.0");
		reportData("{'status':'ok'}");
		run("cbWidgetStartup", emm("widgetStartup"));
		assertEquals(1, awaitRequests("/emm/strategy/s9", 1));
		assertTrue(grayRecordsGone());
		assertEquals(1, requestsTo("/emm/strategy/s0"));
	}

	@Test
	public void cancellingAForcedUpdateEndsTheApp() throws Exception {
		startWithTenant();
		// With forceUpdate true there is no way to carry on, so cancelling kills the process.
		newVersion("upgrade", "true", "", "2.0.0");
		shows("A new version", emm("widgetStartup"));
		assertTrue(run("cbWidgetStartup", "click button2").contains("process killed"));
	}

	@Test
	public void aPatchIsUnpackedIntoTheWidgetWhenPatchUpdatesAreOn() throws Exception {
		// The patch holds html/index.html containing v2, which should end up under files/widget.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(files, "app.patch")));
		zip.putNextEntry(new ZipEntry("html/index.html"));
		zip.write("v2".getBytes());
		zip.close();
		startWithTenant();
		newVersion("patch", "false", "", "2.0.0");
		File page = new File(activity.getFilesDir(), "widget/html/index.html");
		// With isPatchUpdate at its default (off), the report passes and nothing is unpacked.
		run("cbWidgetStartup", emm("widgetStartup"));
		assertFalse(page.exists());
		// Turning the switch on makes the next report unpack the patch without a dialog before
		// calling back.
		AppStatusVO status = new AppStatusVO();
		status.isPatchUpdate = true;
		EMMAgent.getInstance().setAppStatus(status);
		run("cbWidgetStartup", emm("widgetStartup"));
		assertEquals("v2", new String(Files.readAllBytes(page.toPath())));
	}

	@Test
	public void theUpgradeButtonOfAPatchDownloadsThePatchAndClearEndsAWait() throws Exception {
		// An empty entry is enough to show where the package was unpacked.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(files, "app.zip")));
		zip.putNextEntry(new ZipEntry("a.txt"));
		zip.close();
		startWithTenant();
		newVersion("zip", "false", "", "2.0.0");
		shows("A new version", emm("widgetStartup"));
		// For a zip package, button1 unpacks it into the widget directory, where upgrade would
		// hand it to the installer.
		run("cbWidgetStartup", "click button1");
		assertTrue(new File(activity.getFilesDir(), "widget/a.txt").exists());
		// The next report offers the version again and waits on the dialog without calling back;
		// clear ends that wait and cbWidgetStartup follows.
		String waiting = shows("A new version", emm("widgetStartup"));
		assertFalse(waiting.contains("cbWidgetStartup"));
		run("cbWidgetStartup", emm("clear"));
	}
}
