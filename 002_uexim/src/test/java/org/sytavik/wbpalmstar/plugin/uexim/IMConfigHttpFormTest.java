/*
 * Checks that an im_tcp_host setting written as an http URL is split into IMConfig's server host
 * and port. It does this by starting the engine utility with resources that answer a chosen value
 * for that one string.
 */
package org.sytavik.wbpalmstar.plugin.uexim;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

/** IMConfig reads its settings once per process; this class runs in its own (see pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class IMConfigHttpFormTest {

	@Test
	public void aTcpHostGivenAsAnHttpUrlGivesItsHostAndPort() {
		initWithTcpHost("http://localhost:5333/");
		assertEquals("localhost", IMConfig.SERVER_IP);
		assertEquals(5333, IMConfig.SERVER_PORT);
	}

	/** The engine's start, with the im_tcp_host setting answering value. */
	static void initWithTcpHost(final String value) {
		final Context app = RuntimeEnvironment.getApplication();
		final Resources res = app.getResources();
		final int tcpHost = res.getIdentifier("im_tcp_host", "string", app.getPackageName());
		// Only getString for the im_tcp_host id is overridden; every other id falls through to the
		// real application resources.
		final Resources answering = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == tcpHost ? value : super.getString(id);
			}
		};
		EUExUtil.init(new ContextWrapper(app) {
			@Override
			public Context getApplicationContext() {
				return this;
			}

			@Override
			public Resources getResources() {
				return answering;
			}
		});
	}
}
