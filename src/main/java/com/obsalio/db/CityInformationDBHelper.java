/*
 * Defines two tables created together on first open: cityinformation holding id, name and
 * parent_id, and user_info holding a uid and sid pair. UserInfoDol opens it under city.db and
 * addresses the tables and columns only through these constants.
 */
package com.obsalio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CityInformationDBHelper extends SQLiteOpenHelper {

    public static final String TABLE = "cityinformation";
    public static final String FILED_ID = "id";
    public static final String FILED_NAME = "name";
    public static final String FILED_PARENT_ID = "parent_id";

    public static final String USER_TABLE = "user_info";
    public static final String U_uid = "uid";
    public static final String U_sid = "sid";

    SQLiteDatabase db;
    CityInformationDBHelper dbHelper;

    public CityInformationDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is a key, so the same id may be stored more than once.
        String sql = "create table if not exists " + TABLE + " ( " + FILED_ID +" varchar, " + FILED_NAME + " varchar , " + FILED_PARENT_ID  + " varchar)" ;
        db.execSQL(sql);
        // Both tables are created in the same onCreate call, so one database holds both.
        StringBuffer user_sql=new StringBuffer("create table if not exists ");
        user_sql.append(USER_TABLE+" ( ");
        user_sql.append(U_uid+" varchar ,");
        user_sql.append(U_sid+" varchar ");
        user_sql.append(") ");
        db.execSQL(user_sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
