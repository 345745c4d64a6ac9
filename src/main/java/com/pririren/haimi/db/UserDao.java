/*
 * Reads and writes contacts in the per-user users table through DemoDBManager. saveContact fills
 * columns from an entity in COLUMNS order and uses replace, so saving the same user_id again
 * overwrites that row. find reads a single row back in the same index order.
 */
package com.pririren.haimi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hyphenate.easeui.model.LnContactsEntity;

import java.util.List;

/** 好友及见过的用户的本地缓存 */
public class UserDao {

	private static final String T = DemoDBManager.TABLE_NAME;

	/** 登录后用服务器的好友列表替换本地好友 */
	public void saveContactList(List<LnContactsEntity> contactList) {
		SQLiteDatabase db = DemoDBManager.getInstance().getDatabase();
		// Only rows with add_state "0" are removed, so stored non-friends stay; friends missing
		// from the new list disappear.
		db.delete(T, "add_state = ?", new String[]{"0"});
		saveuserContactList(contactList);
	}

	/** 保存一批用户（好友或非好友） */
	public void saveuserContactList(List<LnContactsEntity> contactList) {
		// Each user is saved by its own replace with no surrounding transaction.
		for (LnContactsEntity user : contactList) {
			saveContact(user);
		}
	}

	public void saveContact(LnContactsEntity user) {
		String[] values = {user.getUserId(), user.getUserName(), user.getName(), user.getPhone(),
				user.getUserNickName(), user.getUserLogo(), user.getUserBigLogo(), user.getFriendAlias(),
				user.getUserAddState(), user.getUserSex(), user.getUserAddress(), user.getUserSignature(), user.getCover()};
		ContentValues cv = new ContentValues();
		for (int i = 0; i < values.length; i++) {
			cv.put(DemoDBManager.COLUMNS[i], values[i]);
		}
		// replace inserts the row or, when user_id already exists, swaps it for the new one; null
		// fields are stored as NULL.
		DemoDBManager.getInstance().getDatabase().replace(T, null, cv);
	}

	/** 按环信账号查找 */
	public LnContactsEntity findContact(String username) {
		return find("username = ?", username);
	}

	public LnContactsEntity findContactById(String userId) {
		return find("user_id = ?", userId);
	}

	public void deleteContact(String username) {
		DemoDBManager.getInstance().getDatabase().delete(T, "username = ?", new String[]{username});
	}

	private LnContactsEntity find(String selection, String arg) {
		// A null key returns null without touching the database.
		if (arg == null) {
			return null;
		}
		Cursor cursor = DemoDBManager.getInstance().getDatabase()
				.query(T, DemoDBManager.COLUMNS, selection, new String[]{arg}, null, null, null);
		LnContactsEntity user = null;
		// Only the first matching row is read; with no match the method returns null.
		if (cursor.moveToFirst()) {
			user = new LnContactsEntity();
			// Indexes follow COLUMNS, because COLUMNS is passed as the projection.
			user.setUserId(cursor.getString(0));
			user.setUserName(cursor.getString(1));
			user.setName(cursor.getString(2));
			user.setPhone(cursor.getString(3));
			user.setUserNickName(cursor.getString(4));
			user.setUserLogo(cursor.getString(5));
			user.setUserBigLogo(cursor.getString(6));
			user.setFriendAlias(cursor.getString(7));
			user.setUserAddState(cursor.getString(8));
			user.setUserSex(cursor.getString(9));
			user.setUserAddress(cursor.getString(10));
			user.setUserSignature(cursor.getString(11));
			user.setCover(cursor.getString(12));
		}
		cursor.close();
		return user;
	}
}
