/*
 * Checks the IM URL and the server host and port that IMConfig reads once the engine utility is
 * started with the plain application and its own string resources.
 */
package org.sytavik.wbpalmstar.plugin.uexim;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

@RunWith(RobolectricTestRunner.class)
public class IMConfigTest {

	@Test
	public void hostsComeFromTheResourcesWithoutTheTrailingSlash() {
		// The engine utility must be started before IMConfig is first touched, since IMConfig
		// reads its settings from it.
		EUExUtil.init(RuntimeEnvironment.getApplication());
		assertEquals("http://127.0.0.1:9090", IMConfig.IM_URL);
		assertEquals("127.0.0.1", IMConfig.SERVER_IP);
		assertEquals(5222, IMConfig.SERVER_PORT);
	}
}
