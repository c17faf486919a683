/*
 * Keeps one SQLite message table per group, named after the group, with a fixed set of message
 * columns. onCreate builds that table. onUpgrade drops it and builds it again, so any version
 * change throws away the group's stored messages.
 */
package org.sytavik.wbpalmstar.plugin.uexim.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class GroupMsgDbHelper extends BaseMsgDbHelper {

	public static final String TABLE_PREFIX = "group_";
	public static final String FIELD_GROUP_NAME = "group_name";

	/**
	 * groupname
	 */
	private String groupName;

	public GroupMsgDbHelper(Context mContext,String groupName) {
		super(mContext);
		this.groupName = groupName;
	}

	public String getTableName() {
		// Hyphens become underscores because an unquoted SQL table name cannot contain '-'. For
		// example "team-a" gives "group_team_a". Note that "a-b" and "a_b" both give the same
		// table.
		return TABLE_PREFIX + groupName.replace("-", "_");
	}


	public String getGroupName() {
		return groupName;
	}

	public String getCreateTableSQL() {
		return "CREATE TABLE IF NOT EXISTS "
				+ getTableName() + "(_id PRIMARY KEY, sender, content,"
				+ " create_time, longitude, latitude, duration,"
				+ " type, bizcard_uid, is_send_message, msgStatus, voiceStatus,"
				+ " send_state, serverUrl, fileStatus, chatName)";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(getCreateTableSQL());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The upgrade does not migrate anything: the group's rows are deleted before the table is
		// created again.
		String sql = "DROP TABLE IF EXISTS " + getTableName();
		db.execSQL(sql);
		onCreate(db);
	}

	


}
