/*
 * Creates the address_table schema the first time a database opened through this helper is used:
 * an autoincrementing id plus two text columns named by the public constants, which callers use as
 * column keys.
 */
package com.obsalio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AddressHelper extends SQLiteOpenHelper{
	 public static final String  H_TABLE_NAME_CITY=	"address_table";//管理表table
	
	 /**
	  * Alias of the same table name; both constants refer to address_table.
	  */
	 public static final String H_TABLE_NAME=H_TABLE_NAME_CITY;
	 public static final String H_SELECT_CITY="selectcity";
	 public static final String H_MAP_CITY="mapcity";
	 
	public AddressHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	 
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb=null;
		sb=new StringBuilder("create table if not exists ");
		sb.append(H_TABLE_NAME_CITY+" ( ");
		sb.append("id integer  primary key  autoincrement, ");
		sb.append(H_SELECT_CITY+" varchar , ");
		sb.append(H_MAP_CITY+" varchar)");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	
	

}
