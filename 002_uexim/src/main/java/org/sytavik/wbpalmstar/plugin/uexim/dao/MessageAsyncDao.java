/*
 * Stores one timestamp per id in a SharedPreferences file whose name starts with the current
 * user's imid. That imid is read from the IMConfig.SP_NAME preferences, so each user's sync times
 * are kept apart.
 */
package org.sytavik.wbpalmstar.plugin.uexim.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.sytavik.wbpalmstar.plugin.uexim.IMConfig;

public class MessageAsyncDao {
	private SharedPreferences sp = null;
	private static final String MESSAGEASYN_TIME = "MessageAsynTime";

	public MessageAsyncDao(Context mContext) {
		SharedPreferences xmppInfo = mContext
				.getSharedPreferences(IMConfig.SP_NAME, Context.MODE_PRIVATE);
		String username = xmppInfo.getString("imid", "");
		if (TextUtils.isEmpty(username)) {
			Log.i("MessageAsyncDao", "username is null!!!");
		}
		// When the imid is empty, the file is named plain "MessageAsynTime".
		sp = mContext.getApplicationContext().getSharedPreferences(
				username + MESSAGEASYN_TIME, Context.MODE_PRIVATE);
	}

	public void saveMessageAsyncTime(String id, long time) {
		// commit() writes to disk before this method returns.
		sp.edit().putLong(id, time).commit();
	}

	public long getMessageAsyncTime(String id) {
		// Returns 0 for an id that has never been saved.
		return sp.getLong(id, 0);
	}

}
