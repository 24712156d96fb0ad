/*
 * Stores and reads advertisement rows in the adverdata table, and reads collect rows by id,
 * through the shared DBHelper singleton. The first constructor call runs DBHelper.init and keeps
 * the helper in a static field, so every instance shares it, and getInstance caches one
 * AddDataDao. Each method takes a database from DBHelper with ReadDB or WritDB, works inside a
 * transaction, then returns it through closeDataBase with the same type. That call releases
 * DBHelper's reader count or write flag. Query methods return an empty list when no row matches.
 */
package cn.lorvaria.survivalwartwobox.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.survivalwartwobox.data.CollectData;
import cn.lorvaria.survivalwartwobox.data.GGData;
import cn.lorvaria.survivalwartwobox.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AddDataDao {
	private final Context context;
	/**
	 * Static, so it is set once by whichever instance is constructed first and reused by all later
	 * ones.
	 */
	private static DBHelper openHelper;
	private static AddDataDao addDataDao;
	
	public AddDataDao(Context context){
		this.context=context;
		if(openHelper==null){
			DBHelper.init(context);
			openHelper=DBHelper.getInstance();
		}
	}
	/**
	 * Once the instance exists, the context passed to later calls is ignored.
	 */
	public static AddDataDao getInstance(Context context){
		if(addDataDao==null){
			addDataDao=new AddDataDao(context);
		}
		return addDataDao;
		
	}
    /**
     * 按 litpic 查询广告数据
     */
    @SuppressLint("NewApi")
	public List<GGData> getCollectList(String urlName){
		List<GGData> collectList=new ArrayList<GGData>();
		try{
			// ReadDB waits while a write is flagged and increments the reader count, which
			// closeDataBase(ReadDB) below decrements again.
			SQLiteDatabase db=openHelper.getDataBase(DBHelper.ReadDB);
			db.beginTransaction();
			String sql="select aid, url, litpic, name, token,status from adverdata where litpic=?";
			// The value is bound as a parameter. aid is the primary key, not litpic, so several
			// rows can match; for example, two ads sharing litpic "a.png" both come back.
			Cursor cursor =db.rawQuery(sql, new String[]{urlName });
			while (cursor.moveToNext()){
				GGData item=new GGData();
				item.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
				item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				item.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setToken(cursor.getString(cursor.getColumnIndex("token")));
				item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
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
	@SuppressLint("NewApi")
	public synchronized void saveAdverData(GGData item,int status){
		try{
			// WritDB sets DBHelper's write flag, making readers wait until closeDataBase(WritDB)
			// clears it.
			SQLiteDatabase db= openHelper.getDataBase(DBHelper.WritDB);
		    db.beginTransaction();
		    // Because aid is the primary key, replace overwrites an existing row. Saving aid 5
		    // twice leaves one row holding the second values. The stored status comes from the
		    // parameter, not from the item.
		    String sql="replace into adverdata(aid, url, litpic, name, token,status) values(?,?,?,?,?,?) ";
			db.execSQL(sql, new Object[]{item.getAid(),item.getUrl(),item.getLitpic(),
					item.getName(),item.getToken(),status});
		    db.setTransactionSuccessful();
		    db.endTransaction();
		    openHelper.closeDataBase(DBHelper.WritDB, db);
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
				// aid is an int, so concatenation yields a plain numeric literal; matching no row
				// is not an error.
				db.execSQL("delete from adverdata where aid = "+aid);
				db.setTransactionSuccessful();
			}
			finally
			{
				// Runs even if the delete throws, committing only when setTransactionSuccessful
				// was reached.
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
	 * Reads the collect table, not adverdata; aid is its primary key, so the list holds at most
	 * one item.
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
