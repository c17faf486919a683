/*
 * Checks that MessageAsyncDao keeps message sync times for each room separately for each IM
 * account.
 */
package org.sytavik.wbpalmstar.plugin.uexim.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageAsyncDaoTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private MessageAsyncDao daoOf(String imid) {
		// Writes the account id to the xmpp_info preferences before each new DAO is made, so every
		// call in the test runs under the account named in it.
		context.getSharedPreferences("xmpp_info", 0).edit().putString("imid", imid).commit();
		return new MessageAsyncDao(context);
	}

	@Test
	public void syncTimesAreKeptPerAccount() {
		daoOf("alice").saveMessageAsyncTime("room1", 1234L);
		// The other account never saved a time for this room and reads 0.
		assertEquals(0L, daoOf("bob").getMessageAsyncTime("room1"));
		assertEquals(1234L, daoOf("alice").getMessageAsyncTime("room1"));
	}
}
