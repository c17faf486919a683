package org.sytavik.wbpalmstar.engine.host;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the host stand-in: Robolectric brings up the Android app, then Host runs the script
 * named by the first argument, or standard input when there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class HostMain {

	public static void main(String[] args) {
		System.setProperty("host.script", args.length > 0 ? args[0] : "-");
		Result result = new JUnitCore().run(HostMain.class);
		for (Failure failure : result.getFailures()) {
			failure.getException().printStackTrace();
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String script = System.getProperty("host.script");
		BufferedReader in = new BufferedReader("-".equals(script) ? new InputStreamReader(System.in)
				: new FileReader(script));
		new Host(activity, Host.exampleWidget(activity), System.out).run(in);
	}
}
