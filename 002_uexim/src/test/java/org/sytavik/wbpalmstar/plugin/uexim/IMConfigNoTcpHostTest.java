/*
 * Checks that an empty im_tcp_host setting leaves IMConfig's built-in default server address and
 * port in place.
 */
package org.sytavik.wbpalmstar.plugin.uexim;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** IMConfig reads its settings once per process; this class runs in its own (see pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class IMConfigNoTcpHostTest {

	@Test
	public void anEmptyTcpHostKeepsTheDefaultServer() {
		IMConfigHttpFormTest.initWithTcpHost("");
		assertEquals("192.168.1.171", IMConfig.SERVER_IP);
		assertEquals(5223, IMConfig.SERVER_PORT);
	}
}
