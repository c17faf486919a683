/*
 * Checks that the chat summary helper and each group helper create their tables in one shared
 * database, and that onUpgrade empties and recreates them.
 */
package org.sytavik.wbpalmstar.plugin.uexim.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MsgDbHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static int count(SQLiteDatabase db, String table) {
		// COUNT(*) always returns exactly one row, so moving to the first row and reading column 0
		// gives the count.
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void chatSummaryAndEachGroupGetATableInOneDatabase() {
		SQLiteDatabase chats = new UserChatDbHelper(context).getWritableDatabase();
		chats.execSQL("INSERT INTO t_chatuser (im_id, unreadcount) VALUES ('bob', 2)");
		GroupMsgDbHelper first = new GroupMsgDbHelper(context, "team-a");
		GroupMsgDbHelper second = new GroupMsgDbHelper(context, "team-b");
		// A group name is turned into a table name: "team-a" becomes group_team_a, with the hyphen
		// replaced by an underscore.
		first.getWritableDatabase().execSQL("INSERT INTO group_team_a (_id, sender, content) VALUES (1, 'bob', 'hi')");
		SQLiteDatabase db = second.getWritableDatabase();
		db.execSQL("INSERT INTO group_team_b (_id, sender, content) VALUES (1, 'amy', 'yo')");
		// All three counts go through the second group's connection, so the summary table and the
		// first group's table are shown to live in the same database.
		assertEquals(1, count(db, "t_chatuser"));
		assertEquals(1, count(db, "group_team_a"));
		assertEquals(1, count(db, "group_team_b"));
	}

	@Test
	public void upgradeDropsAndRebuildsTheTables() {
		UserChatDbHelper chats = new UserChatDbHelper(context);
		GroupMsgDbHelper group = new GroupMsgDbHelper(context, "team");
		SQLiteDatabase db = chats.getWritableDatabase();
		// Opening the group helper once creates its table, so the insert below has somewhere to
		// go.
		group.getWritableDatabase();
		db.execSQL("INSERT INTO t_chatuser (im_id) VALUES ('bob')");
		db.execSQL("INSERT INTO group_team (_id, content) VALUES (1, 'hi')");
		// Calls onUpgrade directly on the open connection. The counts succeeding afterwards show
		// the tables exist again, now empty.
		chats.onUpgrade(db, 1, 2);
		group.onUpgrade(db, 1, 2);
		assertEquals(0, count(db, "t_chatuser"));
		assertEquals(0, count(db, "group_team"));
	}
}
