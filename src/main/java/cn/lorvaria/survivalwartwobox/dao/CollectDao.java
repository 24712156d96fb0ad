/*
 * Persists collected items in the collect table through the shared DBHelper singleton: list all,
 * insert one, delete by aid and look up by aid. The constructor initializes DBHelper only while
 * the static helper field is still null. getInstance keeps a single cached CollectDao. Every
 * method gets a database from DBHelper as ReadDB or WritDB and wraps its SQL in a transaction. It
 * then hands the database back with closeDataBase of the same type so DBHelper's reader count and
 * write flag stay balanced. Read methods return an empty list when nothing matches.
 */
package cn.lorvaria.survivalwartwobox.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.survivalwartwobox.data.CollectData;
import cn.lorvaria.survivalwartwobox.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectDao {
	private final Context context;
	/**
	 * Static and shared by all instances; filled by the first constructor and never replaced.
	 */
	private static DBHelper openHelper;
	private static CollectDao collectDao;
	
	public CollectDao(Context context){
		this.context=context;
		if(openHelper==null){
			DBHelper.init(context);
			openHelper=DBHelper.getInstance();
		}
	}
	/**
	 * The context of later calls is unused once the cached instance exists.
	 */
	public static CollectDao getInstance(Context context){
		if(collectDao==null){
			collectDao=new CollectDao(context);
		}
		return collectDao;
		
	}
    /**
     * 查询所有收藏
     */
    @SuppressLint("NewApi")
	public List<CollectData> getCollectList(){
		List<CollectData> collectList=new ArrayList<CollectData>();
		try{
			// Increments DBHelper's reader count after waiting out any flagged write; the
			// closeDataBase(ReadDB) call below undoes it.
			SQLiteDatabase db=openHelper.getDataBase(DBHelper.ReadDB);
			db.beginTransaction();
			// No where clause or order by, so every row is returned in whatever order SQLite
			// produces.
			String sql="select aid, title, shorttitle, desc, pubdate, litpic, arcurl from collect ";
			Cursor cursor =db.rawQuery(sql, new String[0]);
			while (cursor.moveToNext()){
				CollectData item=new CollectData();
				item.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
				item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				item.setShortTitle(cursor.getString(cursor.getColumnIndex("shorttitle")));
				item.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
				item.setPubdate(cursor.getString(cursor.getColumnIndex("pubdate")));
				item.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
				item.setArcurl(cursor.getString(cursor.getColumnIndex("arcurl")));
				collectList.add(item);
			}
			cursor.close();
			db.setTransactionSuccessful();
		    db.endTransaction();
		    openHelper.closeDataBase(DBHelper.ReadDB, db);
		    return collectList;
		}catch(Exception e){
			e.toString();
		}
		
		return collectList;
		
	}
	
	
	/**
	 * Plain insert, so saving an aid that already exists violates the primary key. The resulting
	 * SQLException is caught and dropped, leaving the stored row unchanged.
	 */
	@SuppressLint("NewApi")
	public synchronized void saveCollectData(CollectData item){
		try{
			SQLiteDatabase db= openHelper.getDataBase(DBHelper.WritDB);
		    db.beginTransaction();
		    try{
		    String sql="insert into collect(aid, title, shorttitle, desc, pubdate, litpic, arcurl) values(?,?,?,?,?,?,?) ";
			db.execSQL(sql, new Object[]{item.getAid(),item.getTitle(),item.getShortTitle(),item.getDesc(),item.getPubdate(),item.getLitpic(),item.getArcurl()});
		    db.setTransactionSuccessful();
		    }finally{
		    db.endTransaction();
		    openHelper.closeDataBase(DBHelper.WritDB, db);
		    }
		}catch(SQLException e){
			e.toString();
		}
	}
	
	public void delete(int aid){
		try
		{
			SQLiteDatabase db = openHelper
					.getDataBase(DBHelper.WritDB);
			db.beginTransaction();
			try
			{ 
				// aid is an int and becomes a numeric literal; deleting an absent aid changes
				// nothing.
				db.execSQL("delete from collect where aid = "+aid);
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}

			openHelper.closeDataBase(DBHelper.WritDB, db);
		}
		catch (SQLException e)
		{
			LogUtil.error(e);
		}
	}
	/**
	 * aid is the primary key, so the result has zero or one element.
	 */
	public List<CollectData> queryCollectData(int aid){
		List<CollectData> collectList=new ArrayList<CollectData>();
		try{
			SQLiteDatabase db=openHelper.getDataBase(DBHelper.ReadDB);
			db.beginTransaction();
			String sql="select aid, title, shorttitle, desc, pubdate, litpic, arcurl from collect where aid="+aid;
			Cursor cursor =db.rawQuery(sql, new String[0]);
			while (cursor.moveToNext()){
				CollectData item=new CollectData();
				item.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
				item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				item.setShortTitle(cursor.getString(cursor.getColumnIndex("shorttitle")));
				item.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
				item.setPubdate(cursor.getString(cursor.getColumnIndex("pubdate")));
				item.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
				item.setArcurl(cursor.getString(cursor.getColumnIndex("arcurl")));
				collectList.add(item);
			}
			cursor.close();
			db.setTransactionSuccessful();
		    db.endTransaction();
		    openHelper.closeDataBase(DBHelper.ReadDB, db);
		    return collectList;
		}catch(Exception e){
			e.toString();
		}
		
		return collectList;
		
	}
}
