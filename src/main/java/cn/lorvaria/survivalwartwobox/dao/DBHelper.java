/*
 * Opens the app's SQLite database as a process-wide singleton, creates its two tables and
 * coordinates readers and writers handed out by getDataBase. init must run before getInstance,
 * which otherwise returns null. Every getDataBase call needs a matching closeDataBase with the
 * same type. A write sets a flag that makes later reads poll every 100 ms until it is cleared, and
 * reads keep a running count.
 */
package cn.lorvaria.survivalwartwobox.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper 
{	 
    
         
     private static DBHelper helper = null;
     private static final String DBNAME = "survivalwartwobox.db";//数据库名
     /**
      * Raising this makes SQLiteOpenHelper call onUpgrade on databases created with a lower
      * number.
      */
     private static final int VERSION = 2;//版本号
     /**
      * Type codes for getDataBase and closeDataBase; any other value makes getDataBase return null
      * and leaves both locks untouched.
      */
     public static final int ReadDB = 1;
     public static final int WritDB = 2;
     /**
      * 判断当前是否有写操作在执行
      */
     private boolean isLockByExec = false;
     /**
      * 判断当前有多少个查询操作在进行
      */
     private int isLockByQuery = 0;
     /**
      * Empty arrays used purely as monitors, one for opening and one for closing.
      */
     public byte[] getConnKey = new byte[0];
     public byte[] closeConnKey = new byte[0];
 	
     private DBHelper(Context context)
     {
         super(context, DBNAME, null, VERSION);
     }
     public static void init(Context context)
     {
         if(helper == null)
         {
             helper = new DBHelper(context);
         }
     }
     public static DBHelper getInstance()
     {
         return helper;
     }
 	
     public void onCreate(SQLiteDatabase sqldb)
     {
         //使用SQL语句创建表单
    	 sqldb.execSQL("CREATE TABLE IF NOT EXISTS adverdata (aid integer primary key , url varchar(200), litpic varchar(200), name varchar(100), token varchar(100),status integer)");   	
    	 sqldb.execSQL("CREATE TABLE IF NOT EXISTS collect (aid integer primary key , title varchar(100), shorttitle varchar(100), desc varchar(100), pubdate varchar(100), litpic varchar(100), arcurl varchar(100))");  	         
    }
 	 
     /**
      * Only recreates adverdata if it is missing; collect is left as is, and any error is ignored.
      */
     @Override
     public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
     {
	 
         try
         {
        	 db.execSQL("CREATE TABLE IF NOT EXISTS adverdata (aid integer primary key , url varchar(200), litpic varchar(200), name varchar(100), token varchar(100),status integer)");
         }
         catch (Exception e) {
        	
         }
       
     }
     /**
 	 * 获得数据库:读操作在有写操作进行时忙等,写操作直接标记写锁并获取可写数据库
 	 */
 	public SQLiteDatabase getDataBase(int type)
 	{
 		SQLiteDatabase db = null;
 		synchronized (getConnKey)
 		{
 			// 如果 isLockByExec 为true,表示此时有写操作正在执行,读操作需等待直到 isLockByExec=false
 			switch (type)
 			{
 			case ReadDB:
 				// Polls while holding getConnKey, so other getDataBase callers block too. The flag
 				// is cleared in closeDataBase under the separate closeConnKey monitor, which lets
 				// that call proceed.
 				while (isLockByExec)
 				{
 					try
 					{
 						Thread.currentThread().sleep(100);
 					}
 					catch (InterruptedException e)
 					{
 					}
 				}
 				isLockByQuery++;
 				db = super.getReadableDatabase();
 				break;
 			case WritDB:
 				// A writer does not wait for earlier writers or active readers; it just sets the
 				// flag.
 				isLockByExec = true;
 				db = super.getWritableDatabase();
 			}
 			getConnKey.notifyAll();
 		}
 		return db;
 	}
 	public void closeDataBase(int type, SQLiteDatabase db)
 	{
 		synchronized (closeConnKey)
 		{
 			switch (type)
 			{
 			case ReadDB:
 				// Must pair with the increment in getDataBase, otherwise the count drifts.
 				isLockByQuery--;
 				break;
 			case WritDB:
 				isLockByExec = false;
 				break;
 			}
 			closeConnKey.notifyAll();
 		}
 	}
 	@Override
     public synchronized void close()
     {
         super.close();
 	}
     @Override
     public void onOpen(SQLiteDatabase db)
     {
         super.onOpen(db);
     }
 }
