/*
 * Owns the t_chatuser conversation-list table. Each row holds a chat id with its last message
 * type, content and time, plus the unread count, top flag, status, room name and chat type.
 * onCreate runs the fixed CREATE TABLE statement and logs SQL errors instead of throwing them.
 * onUpgrade drops the table and creates it again, so rows are lost on every version change.
 */
package org.sytavik.wbpalmstar.plugin.uexim.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.sytavik.wbpalmstar.base.BDebug;

public class UserChatDbHelper extends BaseMsgDbHelper {

	public static final String TABLE_CHAT_USER = "t_chatuser";

	public static final String FIELD_IM_ID = "im_id";
	public static final String FIELD_LAST_MSG_TYPE = "lastmsgtype";
	public static final String FIELD_LAST_MSG_CONTENT = "lastmsgcontent";
	public static final String FIELD_LAST_MSG_TIME = "lastmsgtime";
	public static final String FIELD_UN_READ_COUNT = "unreadcount";
	public static final String FIELD_LAST_MSG_TOP = "msgTop";
	public static final String FIELD_LAST_MSG_STATUS = "msgStatus";
	public static final String FIELD_LAST_ROOMNAME = "roomName";
	public static final String FIELD_LAST_CHATTYPE = "chatType";

	public static final String TAG = "UserChatDbHelper";

	/**
	 * Only _id has a declared type. The other columns have no type, so SQLite stores each value as
	 * it is given, without converting it.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_CHAT_USER + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ FIELD_IM_ID + ", " + FIELD_LAST_MSG_TYPE + ", "
			+ FIELD_UN_READ_COUNT + ", " + FIELD_LAST_MSG_CONTENT + ", "
			+ FIELD_LAST_MSG_TIME + ", " + FIELD_LAST_MSG_TOP + ", "
			+ FIELD_LAST_MSG_STATUS+", "+FIELD_LAST_ROOMNAME+", "+FIELD_LAST_CHATTYPE+")";

	public UserChatDbHelper(Context mContext) {
		super(mContext);
	}

	public String getCreateTableSQL() {
		return CREATE_TABLE_SQL;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// If the create fails, the error is only logged. The database then opens without this
		// table, and later queries on it fail.
		try {
			db.execSQL(CREATE_TABLE_SQL);
		} catch (SQLException e) {
			BDebug.e(TAG, "onCreate() Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS " + TABLE_CHAT_USER;
		// Unlike onCreate, an error from this DROP is not caught and propagates out of onUpgrade.
		db.execSQL(sql);
		onCreate(db);
	}

}
