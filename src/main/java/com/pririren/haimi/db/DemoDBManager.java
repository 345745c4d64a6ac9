/*
 * Lazily opens one SQLite database per logged-in user, named from DemoHelper's stored username,
 * with a single users table of text columns. UserDao reaches it through getDatabase. closeDB drops
 * the helper, so the next getDatabase opens the file for whichever username is stored at that
 * moment.
 */
package com.pririren.haimi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pririren.haimi.DemoHelper;

/** 本地数据库，每个登录用户一个库 */
public class DemoDBManager {

	static final String TABLE_NAME = "users";
	/**
	 * Order matters: UserDao maps entity fields and cursor indexes by these positions, so a new
	 * column must sit at the same index in both places.
	 */
	static final String[] COLUMNS = {"user_id", "username", "name", "phone", "nick", "logo", "big_logo",
			"alias", "add_state", "sex", "address", "signature", "cover"};

	private static DemoDBManager dbMgr = new DemoDBManager();
	private DbOpenHelper dbHelper;

	public static synchronized DemoDBManager getInstance() {
		return dbMgr;
	}

	synchronized SQLiteDatabase getDatabase() {
		// Built on first use, because the helper reads the current username when it is
		// constructed.
		if (dbHelper == null) {
			dbHelper = new DbOpenHelper(DemoHelper.getInstance().getContext());
		}
		return dbHelper.getWritableDatabase();
	}

	/** 切换用户前关闭数据库 */
	public synchronized void closeDB() {
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

	private static class DbOpenHelper extends SQLiteOpenHelper {

		DbOpenHelper(Context context) {
			super(context, DemoHelper.getInstance().getCurrentUsernName() + "_demo.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE_NAME + " (");
			for (String column : COLUMNS) {
				// user_id becomes the primary key, so UserDao's replace overwrites any existing
				// row with the same id.
				sql.append(column).append(column.equals("user_id") ? " TEXT PRIMARY KEY, " : " TEXT, ");
			}
			// Cuts the trailing ", " left by the loop before the closing parenthesis.
			db.execSQL(sql.substring(0, sql.length() - 2) + ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
