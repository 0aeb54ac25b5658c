/*
 * Writes region rows into the table of "city.db". The constructor opens a writable database at
 * once and insertData adds one row per call. Only closeDB closes the database, so call it when the
 * writes are done.
 */
package com.obsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 城市数据表(cityinformation)的写入
 */
public class CityDol {

	private CityInformationDBHelper helper;
	private SQLiteDatabase database;

	public CityDol(Context context) {
		helper = new CityInformationDBHelper(context, "city.db", null, 1);
		database = helper.getWritableDatabase();
	}

	/**
	 * 插入一条城市数据
	 */
	public long insertData(String id, String name, String parent_id) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(CityInformationDBHelper.FILED_ID, id);
		contentValues.put(CityInformationDBHelper.FILED_NAME, name);
		contentValues.put(CityInformationDBHelper.FILED_PARENT_ID, parent_id);
		// Returns the new row id, or -1 when SQLite rejects the insert.
		return database.insert(CityInformationDBHelper.TABLE, null, contentValues);
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}
}
