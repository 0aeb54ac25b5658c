/*
 * Saves and looks up searched city names in address_table of historysearch.db. The constructor
 * opens one writable database that all methods reuse, so closeDatabase must come last; it nulls
 * db, after which calls fail.
 */
package com.obsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AddressDol {
	private AddressHelper dbHelper;
	private SQLiteDatabase db;
	private Cursor cursor;
	public AddressDol(Context context) {
		super();
		dbHelper=new AddressHelper(context,"historysearch.db",null,1);
		db=dbHelper.getWritableDatabase();
	}
	/**
	 * 查询的方法
	 * @param keyCity
	 * @param noNeed
	 * @param selectionArgs
	 * @return
	 */
	public String readHistorySearchDatas(String keyCity,String noNeed,String selectionArgs) {
		// Matches rows whose keyCity column equals selectionArgs, newest id first, limit one;
		// since it returns that same column, the result is selectionArgs when a row exists and
		// null otherwise, e.g. ("selectcity", "X") gives "X" or null.
		cursor=this.db.query(AddressHelper.H_TABLE_NAME, null, keyCity+"=?", new String[]{selectionArgs}, null, null, "id desc", "1");
			String data=null;
			if (cursor.moveToFirst()) {
				data=cursor.getString(cursor.getColumnIndex(keyCity));
			}
			cursor.close();
			cursor=null;
			return data;
	}
	
	/**
	 * 删除的方法
	 * @param selectionArgs
	 */
	public void deleteHistoryDatas(String selectionArgs) {
		this.db.delete(AddressHelper.H_TABLE_NAME, "selectcity=?", new String[]{selectionArgs});
	}
	
	/**
	 * 添加的方法
	 * @param keyCity
	 * @param SelectionArgs
	 * @return
	 */
	public long inserHistorySearch(String keyCity,String SelectionArgs){
		ContentValues values=new ContentValues();
		values.put(keyCity, SelectionArgs);
		return this.db.insert(AddressHelper.H_TABLE_NAME, null, values);
	}
	/**
	 * 关闭资源
	 */
	public void closeDatabase() {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			cursor = null;
		}
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
	}
}
