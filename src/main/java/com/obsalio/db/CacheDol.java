/*
 * Keeps one cached response text per request URL in the cache_table table, keyed by a normalized
 * form of the URL. Inserting first reads and deletes any row with the same key, so a key holds at
 * most one row; closeDatabase ends use of the shared database.
 */
package com.obsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 
 * 数据处理类
 *
 */
public class CacheDol {
	private CacheHelper dbHelper;
	private SQLiteDatabase db;
	private Cursor cursor;
	public CacheDol(Context context) {
		super();
		dbHelper=new CacheHelper(context,"cache_table",null,1);
		db=dbHelper.getWritableDatabase();
	}
	/**
	 * 查询的方法
	 * @param netUrl
	 * @return
	 */
	public String readCacheDatas(String netUrl){
		// Strips every '/', '-', '?' and '=' so, for example, "/a-b?c=1" becomes the key "abc1";
		// the same stripping in all three methods keeps keys consistent.
		String params=netUrl.replace("/", "").replace("-", "").replace("?", "") .replace("=", "");
		String json="";		
			cursor=this.db.query("cache_table", null, "netUrl=?", new String[]{params}, null, null, "", null);
			// Returns "" on a miss, so a cached empty string reads the same as no row.
			if (cursor.getCount()>0) {
				cursor.moveToNext();
				json=cursor.getString(cursor.getColumnIndex("localFile"));
			}
			cursor.close();
			cursor=null;
			
			return json;
	}
	
	/**
	 * 删除的方法
	 * @param netUrl
	 */
	public int deleteCacheDatas(String netUrl){
		String params=netUrl.replace("/", "").replace("-", "").replace("?", "") .replace("=", "");
			return this.db.delete("cache_table", "netUrl=?", new String[]{params});
	}
	
	/**
	 * 添加的方法
	 * @param netUrl
	 * @param data
	 * @return
	 */
	public long inserCacheData(String netUrl,String data,int currentPager){
		// Stays -1 when the page is not 1, as nothing is written.
		long b=-1;
		String params=netUrl.replace("/", "").replace("-", "").replace("?", "") .replace("=", "");
			if (currentPager==1) {//只缓存第一页
				if(!"".equals(this.readCacheDatas(params))){//有数据 先删除
					this.deleteCacheDatas(params);
				}
				ContentValues values=new ContentValues();
				values.put("netUrl", params);
				values.put("localFile", data);
				b= this.db.insert("cache_table", null, values);
			}
		return b;
		
	}
	/**
	 * 关闭资源
	 */
	public void closeDatabase() {
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		} catch (Exception e) {
		}
	}
	
	

}
