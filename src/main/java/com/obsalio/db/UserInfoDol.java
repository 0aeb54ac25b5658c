/*
 * Persists session uid and sid values in the user_info table of city.db. The constructor opens a
 * writable connection that every method reuses until closeDatabase closes it.
 */
package com.obsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class UserInfoDol {

    private CityInformationDBHelper helper;
    private SQLiteDatabase database;

    public UserInfoDol(Context context) {
        helper = new CityInformationDBHelper(context, "city.db", null, 1);
        database = helper.getWritableDatabase();
    }

    /**
     * 读取
     * @return
     */
    public HashMap<String, String> readData() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        String sql = "select * from " + helper.USER_TABLE;
        Cursor cursor = database.rawQuery(sql, null);
        // Each row overwrites the same two keys, so the map ends with the values of the last row
        // read; an empty table gives an empty map.
        while (cursor.moveToNext()){
        	hashMap.put(helper.U_sid,cursor.getString(cursor.getColumnIndex(helper.U_sid)));
        	hashMap.put(helper.U_uid,cursor.getString(cursor.getColumnIndex(helper.U_uid)));
        }
        cursor.close();
        return hashMap;

    }

    /**
     * 插入
     * @param hashMap
     * @return
     */
    public long insertData(HashMap<String, String> hashMap) {
        ContentValues contentValues = new ContentValues();
        // A missing key in the map stores a null column value.
        contentValues.put(helper.U_sid, hashMap.get(helper.U_sid));
        contentValues.put(helper.U_uid, hashMap.get(helper.U_uid));
        // Returns the new row id, or -1 when the insert fails.
        return database.insert(helper.USER_TABLE, null, contentValues);
    }

    /**
     * 删除所有数据
     */
    public void deleteAllDate() {
        // A null where clause removes every row.
        database.delete(helper.USER_TABLE, null, null);
    }

    /**
     * 关闭数据库
     */

    public void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }
}
