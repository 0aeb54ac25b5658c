/*
 * SQLite helper for the list cache. onCreate builds cache_table with an autoincrement id plus the
 * URL and data columns, named by the public constants that other code can also use. The caller
 * supplies the file name and version.
 */
package com.obsalio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 列表缓存库: cache_table 保存请求地址(netUrl)和对应的数据(localFile)
 */
public class CacheHelper extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "cache_table";
	public static final String NET_URL = "netUrl";
	public static final String LOCAL_FILE = "localFile";

	public CacheHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" makes the statement harmless when the table is already there.
		StringBuilder sb = new StringBuilder("create table if not exists ");
		sb.append(TABLE_NAME + " ( ");
		sb.append("id integer  primary key  autoincrement, ");
		sb.append(NET_URL + " varchar , ");
		sb.append(LOCAL_FILE + " text)");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
