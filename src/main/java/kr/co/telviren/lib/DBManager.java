/*
 * Persists remote site records (name, address, ports, credentials, P2P type, favorite flag) in one
 * SQLite table and mirrors them into an in-memory lib_DeviceList. SQLiteOpenHelper calls onCreate
 * or onUpgrade on first open, based on DATABASE_VERSION. InitDB must run before readDB or
 * DeviceList_DeleteAll, because both use lib_DeviceList without a null check. Each write method
 * opens the database, writes and closes it. On success it calls readDB, which rebuilds the cached
 * list from the table in _id order.
 */
package kr.co.telviren.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

public class DBManager extends SQLiteOpenHelper {
	public static final String DEBUG_TAG = "DBManager";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases. New installs skip
	 * onUpgrade, so onCreate must always build the latest schema.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "mFMA.db";
	
	/**
	 * Cache filled by readDB; it stays null until InitDB, and DBRelease sets it back to null.
	 */
	public lib_DeviceList lib_DeviceList = null;

	public DBManager(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Table and column names, with _ID taken from BaseColumns. These strings are the names stored
	 * in existing databases, so renaming one without an upgrade step breaks reads and writes.
	 */
	public static final class TableInfo implements BaseColumns {
	    // This class cannot be instantiated
	    private TableInfo() {}
	    public static final String TABLE_NAME = "table_siteinfo";
		public static final String COLUMN_SITE_NAME = "name";
	    public static final String COLUMN_SITE_IP = "ip";
	    public static final String COLUMN_SITE_PORT = "port";
	    public static final String COLUMN_USER_ID = "id";
	    public static final String COLUMN_USER_PWD = "pw";
	    public static final String COLUMN_WEB_PORT = "webport";
	    public static final String COLUMN_P2P_TYPE = "p2ptyep";
	    public static final String COLUMN_FAVORITE = "favorite";
	    public static final String DEFAULT_SORT_ORDER = "_ID ASC";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Fresh installs get every column, including webport, the P2P column and favorite, so they
		// never need the ALTER steps in onUpgrade.
		String sql = "CREATE TABLE " + TableInfo.TABLE_NAME + " ("
		        + TableInfo._ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
		        + TableInfo.COLUMN_SITE_NAME + " TEXT ,"
		        + TableInfo.COLUMN_SITE_IP + " TEXT ,"
		        + TableInfo.COLUMN_SITE_PORT + " INTEGER ,"
		        + TableInfo.COLUMN_USER_ID + " TEXT ,"
		        + TableInfo.COLUMN_USER_PWD + " TEXT ,"
		        + TableInfo.COLUMN_WEB_PORT + " INTEGER ,"
		        + TableInfo.COLUMN_P2P_TYPE + " INTEGER ,"
		        + TableInfo.COLUMN_FAVORITE + " INTEGER "
		        + ");";
		
		db.execSQL(sql);
		Log.i(DEBUG_TAG, "onCreate DB");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 schemas lack the last three columns and version 2 lacks only favorite. The
        // defaults fill existing rows: a site saved under version 1 reads back with webport 80,
        // P2P type 1 and favorite 0.
        if(oldVersion <= 1){
        	// If one ALTER throws, the rest of this block is skipped and the error is only
        	// printed, so the database still opens at the new version.
        	try{
        		db.execSQL("ALTER TABLE " + TableInfo.TABLE_NAME + " ADD COLUMN " + TableInfo.COLUMN_WEB_PORT + " INTEGER DEFAULT 80" );
	        	db.execSQL("ALTER TABLE " + TableInfo.TABLE_NAME + " ADD COLUMN " + TableInfo.COLUMN_P2P_TYPE + " INTEGER DEFAULT 1" );
		        db.execSQL("ALTER TABLE " + TableInfo.TABLE_NAME + " ADD COLUMN " + TableInfo.COLUMN_FAVORITE + " INTEGER DEFAULT 0" );		        
        	}catch(SQLException e){
        		e.printStackTrace();
        	}
        	Log.i(DEBUG_TAG, "==========<OnUpgrade DB>==========");
        } else if(oldVersion == 2){
        	 db.execSQL("ALTER TABLE " + TableInfo.TABLE_NAME + " ADD COLUMN " + TableInfo.COLUMN_FAVORITE + " INTEGER DEFAULT 0" );
        }
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		Log.i(DEBUG_TAG, "onOpen DB");
	}
	
	/**
	 * DBRelease nulls the field first, so every call creates a new lib_DeviceList and then calls
	 * Init on it.
	 */
	public void InitDB(){
		DBRelease();
		
		if( lib_DeviceList == null ){
			lib_DeviceList = new lib_DeviceList();
		}
		
		lib_DeviceList.Init();
	}
	
	public void DBRelease(){
		if( lib_DeviceList != null ){
			lib_DeviceList.DeleteAll();
			lib_DeviceList = null;
		}
	}

	/**
	 * Rebuilds the cache from scratch. The cached list is emptied, every row is read in ascending
	 * _id order, and one lib_DeviceInfo per row is added. An empty table leaves the cache empty.
	 */
	public void readDB() {
		lib_DeviceList.DeleteAll();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables(TableInfo.TABLE_NAME);
	
		SQLiteDatabase db = getReadableDatabase();
	    Cursor c = qb.query(
	            db,            // The database to query
	            new String[]{
        		TableInfo.TABLE_NAME + "." + TableInfo._ID, 
        		TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_SITE_NAME, 
        		TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_SITE_IP, 
        		TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_SITE_PORT, 
        		TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_USER_ID, 
        		TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_USER_PWD,
        		TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_WEB_PORT,
        		TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_P2P_TYPE,
        		TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_FAVORITE
	            },           // The columns to return
	            null,                         // The columns for the WHERE clause
	            null,                         // The values for the WHERE clause
	            null,                         // don't group the rows
	            null,                         // don't filter by row groups
	            TableInfo.DEFAULT_SORT_ORDER  // The sort order
	        );
	        
	        // moveToFirst is false for an empty result, so the loop runs only when there is at
	        // least one row. It then advances with moveToNext once per row, up to getCount.
	        if ( c.moveToFirst() ){
	            int count = c.getCount();
	            if(count>0){
	                for ( int i = 0; i < count; i++ ) {
	                	Log.i(DEBUG_TAG, "Site : " + i );
	        			lib_DeviceInfo item_List = new lib_DeviceInfo();
	        			item_List.id = c.getInt(c.getColumnIndex(TableInfo._ID));
	        			item_List.siteName = c.getString(c.getColumnIndex(TableInfo.COLUMN_SITE_NAME));
	        			item_List.siteIP = c.getString(c.getColumnIndex(TableInfo.COLUMN_SITE_IP));
	        			item_List.sitePort = c.getInt(c.getColumnIndex(TableInfo.COLUMN_SITE_PORT));
	        			item_List.userID = c.getString(c.getColumnIndex(TableInfo.COLUMN_USER_ID));
	        			item_List.userPW = c.getString(c.getColumnIndex(TableInfo.COLUMN_USER_PWD));
	        			item_List.webPort = c.getInt(c.getColumnIndex(TableInfo.COLUMN_WEB_PORT));
	        			item_List.p2pType = c.getInt(c.getColumnIndex(TableInfo.COLUMN_P2P_TYPE));
	        			item_List.favorite = c.getInt(c.getColumnIndex(TableInfo.COLUMN_FAVORITE));
	        			Log.i(DEBUG_TAG, "Site Info : "+item_List.id+", "+item_List.siteName);
	        			lib_DeviceList.Add(item_List);
	                    c.moveToNext();
	                }
	            }
	        }else{
	        	Log.i(DEBUG_TAG, "There is no data");
	        }
	        c.close();
	        db.close();
	}
	
	/**
	 * Clears the table, then clears the cache only if at least one row was removed. On an already
	 * empty table count is 0, the Fail message is logged and the cache is left as it was.
	 */
	public void DeviceList_DeleteAll(){
		SQLiteDatabase db = getWritableDatabase();
		int count = db.delete(TableInfo.TABLE_NAME, null, null) ;
		db.close();
		
		if (count > 0){
			Log.i(DEBUG_TAG, "DeviceList and DBTable Delete All success");
			lib_DeviceList.DeleteAll();
		}
		else{
			Log.i(DEBUG_TAG, "SiteDeleteAll Fail");
		}
	}

	/**
	 * Inserts a new site with favorite 0. Numeric values are passed as strings; SQLite's INTEGER
	 * column affinity stores numeric text such as "554" as an integer.
	 */
	public void add(String siteName, String siteIP, int sitePort, String userID, String userPW, int webPort, int p2pType)
	{
		ContentValues values = new ContentValues();
		values.put(TableInfo.COLUMN_SITE_NAME,siteName);
		values.put(TableInfo.COLUMN_SITE_IP,siteIP);
		values.put(TableInfo.COLUMN_SITE_PORT,Integer.toString(sitePort));
		values.put(TableInfo.COLUMN_USER_ID,userID);
		values.put(TableInfo.COLUMN_USER_PWD,userPW);
		values.put(TableInfo.COLUMN_WEB_PORT,Integer.toString(webPort));
		values.put(TableInfo.COLUMN_P2P_TYPE,Integer.toString(p2pType));
		values.put(TableInfo.COLUMN_FAVORITE,0);
		 
		SQLiteDatabase db = getWritableDatabase();  
			
			// insert returns the new row id, or -1 on failure, so only a non-negative result
			// reloads the cache.
			long count = db.insert(TableInfo.TABLE_NAME, null, values);  
			db.close();
		if (count >= 0) {
			Log.i(DEBUG_TAG, "Success_add");
			Log.i(DEBUG_TAG, "add site info : "+siteName+","+siteIP+","+sitePort+","+userID+","+webPort+","+p2pType);
			readDB();
		}else{
			//Error...
			Log.i(DEBUG_TAG, "Fail_add");
		}	
	}
	
	/**
	 * Works like add, but every value, favorite included, arrives as a string and is stored as
	 * given. Under SQLite affinity, text that isn't numeric stays text in the INTEGER columns.
	 */
	public void add2(String siteName, String siteIP, String sitePort, String userID, String userPW, String webPort, String p2pType, String nFavoriteVal)
	{
		ContentValues values = new ContentValues();
		values.put(TableInfo.COLUMN_SITE_NAME,siteName);
		values.put(TableInfo.COLUMN_SITE_IP,siteIP);
		values.put(TableInfo.COLUMN_SITE_PORT,sitePort);
		values.put(TableInfo.COLUMN_USER_ID,userID);
		values.put(TableInfo.COLUMN_USER_PWD,userPW);
		values.put(TableInfo.COLUMN_WEB_PORT,webPort);
		values.put(TableInfo.COLUMN_P2P_TYPE,p2pType);
		values.put(TableInfo.COLUMN_FAVORITE,nFavoriteVal);
		 
		SQLiteDatabase db = getWritableDatabase();  
			
			long count = db.insert(TableInfo.TABLE_NAME, null, values);  
			db.close();
		if (count >= 0) {
			Log.i(DEBUG_TAG, "Success_add");
			Log.i(DEBUG_TAG, "add site info : "+siteName+","+siteIP+","+sitePort+","+userID+","+webPort+","+p2pType+","+nFavoriteVal);
			readDB();
		}else{
			//Error...
			Log.i(DEBUG_TAG, "Fail_add");
		}	
	}
	
	/**
	 * Overwrites every column, favorite included, of the row whose _id equals m_item_id.
	 */
	public void modify(int m_item_id, String siteName, String siteIP, int sitePort, String userID, String userPW, int webPort, int p2pType, int nFavoriteVal)
	{
		 ContentValues values = new ContentValues();
		 values.put(TableInfo.COLUMN_SITE_NAME,siteName);
		 values.put(TableInfo.COLUMN_SITE_IP,siteIP);
		 values.put(TableInfo.COLUMN_SITE_PORT,Integer.toString(sitePort));
		 values.put(TableInfo.COLUMN_USER_ID,userID);
		 values.put(TableInfo.COLUMN_USER_PWD,userPW);
		 values.put(TableInfo.COLUMN_WEB_PORT,Integer.toString(webPort));
		 values.put(TableInfo.COLUMN_P2P_TYPE,Integer.toString(p2pType));
		 values.put(TableInfo.COLUMN_FAVORITE,Integer.toString(nFavoriteVal));
		 
		 SQLiteDatabase db = getWritableDatabase();
		 int count = db.update(TableInfo.TABLE_NAME, 
		     values, 
		     TableInfo._ID + "=?", 
		     new String[] {Integer.toString(m_item_id)});
		  db.close();
		  
		  // count is the number of rows changed; 0 means no row had that id, and the cache is then
		  // not reloaded.
		  if (count > 0){
			  Log.i(DEBUG_TAG, "Success_Mod");
			  readDB();
		  }else{
			//Error...
			Log.i(DEBUG_TAG, "Fail_Mod");
		  }
	}
	
	/**
	 * Removes the row with this _id and reloads the cache; an unknown id deletes nothing and logs
	 * Fail_del.
	 */
	public void delete(int m_item_id)
	{
		SQLiteDatabase db = getWritableDatabase();
	
		int count = db.delete(TableInfo.TABLE_NAME, TableInfo._ID + "=?", new String[] {Integer.toString(m_item_id)});
		db.close();
		
		if (count > 0){
			Log.i(DEBUG_TAG, "Success_del");
			readDB();
		}
		else{
			//Error...
			Log.i(DEBUG_TAG, "Fail_del");
		}
	}
	
	// Deletes the oldest row (smallest _id)
	public void delLastRow(){
		SQLiteDatabase db = getWritableDatabase();
		
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ").append(TableInfo.TABLE_NAME);
		// The subquery picks the smallest _id; on an empty table it yields NULL and no row
		// matches. Nothing here refreshes lib_DeviceList, so callers need readDB to see the
		// change.
		sb.append(" WHERE ").append(TableInfo._ID).append(" = (select MIN(_id) from "+TableInfo.TABLE_NAME+")");
		
		db.execSQL(sb.toString());
	}
}
