/*
 * Opens the one IM message database file shared by several table helpers and makes sure the
 * calling helper's table exists on every open.
 */
package org.sytavik.wbpalmstar.plugin.uexim.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The IM message database, shared by the chat summary table and every group's message table. A
 * helper's table is created as the database opens, so a group's table is made also in a database
 * that already exists, where onCreate does not run.
 */
public abstract class BaseMsgDbHelper extends SQLiteOpenHelper {

	/**
	 * All helpers share this file name and version, so they read and write one database, and
	 * raising the version makes SQLiteOpenHelper call onUpgrade on whichever helper opens it next.
	 */
	public static final String DB_NAME = "uexim_msg.db";
	public static final int DB_VERSION = 1;

	public BaseMsgDbHelper(Context mContext) {
		super(mContext, DB_NAME, null, DB_VERSION);
	}

	/** CREATE TABLE IF NOT EXISTS of this helper's table. */
	public abstract String getCreateTableSQL();

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Runs after the base open on every open of the database, so the SQL given must succeed
		// when the table is already there.
		db.execSQL(getCreateTableSQL());
	}
}
