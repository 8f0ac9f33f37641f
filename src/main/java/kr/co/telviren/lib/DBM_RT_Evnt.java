/*
 * SQLite store of received event records in one table, mirrored into the in-memory rt_Evnt_List
 * mList. InitDB must run first, because readDB, delete, deleteAll and add all use mList. Each
 * write opens the database, closes it, and on success either rebuilds mList from the whole table,
 * newest first, through readDB, or empties it. DBRelease empties the list and drops it.
 */
package kr.co.telviren.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

public class DBM_RT_Evnt extends SQLiteOpenHelper {
	
	
	public  static final String 			DEBUG_TAG					= "[rt_event_db]";
    /**
     * Raising this number calls onUpgrade, which only logs, so the table schema stays as onCreate
     * made it.
     */
    private static final int    			DATABASE_VERSION 			= 2;
	private static final String 			DATABASE_NAME 				= "mDBM_RTEVENT.db";

    /**
     * Null until InitDB and again after DBRelease.
     */
    public  rt_Evnt_List 									mList 							= null;
    
	// the TableInfo class implements BaseColumns
    public static final class     TableInfo implements BaseColumns {
    	
        private TableInfo() {}

        // Log Table Name
    	public static final String 	TABLE_NAME 							= "table_push_list";
    	// Column definition
        public static final String  COLUMN_P_DATE 						= "date";
        public static final String  COLUMN_P_TIME 						= "time";
        public static final String  COLUMN_P_CH 						= "channel";
        
        public static final String  COLUMN_P_E_TYPE 					= "e_type";
        public static final String  COLUMN_P_E_DEVICE 					= "e_device";

        public static final String  COLUMN_P_MSG1 						= "msg1";
        public static final String  COLUMN_P_MSG2 						= "msg2";
        public static final String  COLUMN_P_MSG3 						= "msg3";
        public static final String  COLUMN_P_MSG4 						= "msg4";
        /**
         * AUTOINCREMENT ids only grow, so sorting by _ID descending lists the newest event first.
         */
        public static final String  DEFAULT_SORT_ORDER 			    	= "_ID DESC";

    }
	
	public DBM_RT_Evnt(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
    			    
		
	    // Push list table
	    String sql = "CREATE TABLE " + TableInfo.TABLE_NAME 	+ " (" 
	                                         + TableInfo._ID 	  		+ " INTEGER PRIMARY KEY AUTOINCREMENT " + ","
	    								         + TableInfo.COLUMN_P_DATE   	+ " INT " + ","
	    								         + TableInfo.COLUMN_P_TIME    	+ " INT " + ","
	    								         + TableInfo.COLUMN_P_CH   	 	+ " INT " + ","
	    							             + TableInfo.COLUMN_P_E_TYPE    	+ " TEXT " + ","
	    							             + TableInfo.COLUMN_P_E_DEVICE    	+ " TEXT " + ","
	    						                 + TableInfo.COLUMN_P_MSG1    	+ " TEXT " + ","
	    						                 + TableInfo.COLUMN_P_MSG2    	+ " TEXT " + ","
	    						                 + TableInfo.COLUMN_P_MSG3    	+ " TEXT " + ","
	    						                 + TableInfo.COLUMN_P_MSG4    	+ " TEXT " + ");";

	        db.execSQL(sql);
	    
	    Log.i(DEBUG_TAG, "onCreate PUSH_DB" );
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(DEBUG_TAG, "onUpgrade PUSH_DB" );
		
		// An upgrade from version 1 only writes a log line; no table is changed.
		if(oldVersion <= 1) {
			Log.i(DEBUG_TAG, "==========<OnUpgrade DB>==========" );
		}

		
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		Log.i(DEBUG_TAG, "onOpen PUSH_DB" );
	}

	/**
	 * ListView 제어 변수들 초기화.
	 */
	public void InitDB()
	{
		// A fresh list replaces any earlier one on each call.
		mList = new rt_Evnt_List(); // ListView 초기화

        mList.Init();
	}
	
	/**
	 * DB 연결 해제 작업.
	 */
	public void DBRelease()
	{
		// The null check makes a second call, or a call before InitDB, do nothing.
		if(mList != null)
		{
			mList.DeleteAll();
			mList = null;
		}
	}
	
	/**
	 * DB : 데이타 읽어오기.
	 */
	public void readDB() { 
    	
    	// The list is emptied first so a reload does not repeat rows.
    	mList.DeleteAll();
        
    	SQLiteQueryBuilder builder 		= new SQLiteQueryBuilder();

    	builder.setTables(TableInfo.TABLE_NAME);
    	SQLiteDatabase mDb 				= this.getReadableDatabase();

		// Query 모음( Conditions등 )
        String[] select 					= new String[] {TableInfo.TABLE_NAME+"."+TableInfo._ID,
        														TableInfo.TABLE_NAME+"."+TableInfo.COLUMN_P_DATE,
        														TableInfo.TABLE_NAME+"."+TableInfo.COLUMN_P_TIME,
        														TableInfo.TABLE_NAME+"."+TableInfo.COLUMN_P_CH,
        														
        														TableInfo.TABLE_NAME+"."+TableInfo.COLUMN_P_E_TYPE,
        														TableInfo.TABLE_NAME+"."+TableInfo.COLUMN_P_E_DEVICE,
        														TableInfo.TABLE_NAME+"."+TableInfo.COLUMN_P_MSG1,
        														TableInfo.TABLE_NAME+"."+TableInfo.COLUMN_P_MSG2,
        														TableInfo.TABLE_NAME+"."+TableInfo.COLUMN_P_MSG3,
        														TableInfo.TABLE_NAME+"."+TableInfo.COLUMN_P_MSG4};
        
        // No selection or grouping, so every row is read in DEFAULT_SORT_ORDER.
        Cursor cu 						= builder.query(mDb, select, null,null, null, null,TableInfo.DEFAULT_SORT_ORDER); 

        // moveToFirst is false on an empty table, leaving the list empty.
        if (cu.moveToFirst()) {
        	
        	int	nRcdCnt 					= cu.getCount();
        	if(nRcdCnt>0)
        	{
        		
        		// The cursor advances after each item, so items are added in cursor order, newest
        		// first; columns are found by their bare names.
        		for(int n=0; n<nRcdCnt;n++) 
        		{
        			rt_Evnt_Item item = new rt_Evnt_Item();
        			item.m_id		= cu.getInt(cu.getColumnIndex(TableInfo._ID));
        			item.m_date		= cu.getInt(cu.getColumnIndex(TableInfo.COLUMN_P_DATE));
        			item.m_time 	= cu.getInt(cu.getColumnIndex(TableInfo.COLUMN_P_TIME));
        			item.m_ch 		= cu.getInt(cu.getColumnIndex(TableInfo.COLUMN_P_CH));

        			item.e_typeName = cu.getString(cu.getColumnIndex(TableInfo.COLUMN_P_E_TYPE));
        			item.e_device 	= cu.getString(cu.getColumnIndex(TableInfo.COLUMN_P_E_DEVICE));
        			item.e_msg1 	= cu.getString(cu.getColumnIndex(TableInfo.COLUMN_P_MSG1));
        			item.e_msg2 	= cu.getString(cu.getColumnIndex(TableInfo.COLUMN_P_MSG2));
        			item.e_msg3 	= cu.getString(cu.getColumnIndex(TableInfo.COLUMN_P_MSG3));
        			item.e_msg4 	= cu.getString(cu.getColumnIndex(TableInfo.COLUMN_P_MSG4));
        			
        			mList.Add(item);
	 				cu.moveToNext();
        		}
        	}
        	
        }
        else
        {
	 		Log.i(DEBUG_TAG, "There is no data");
        }
	
        cu.close();
        // The database is closed after each read and opened again by the next call.
        mDb.close();
        
    }
	
	/**
	 * DB : 데이타 1건 삭제하기.
	 */
	public void delete(int id) {  

		// 연결 생성. 
		// 쓰기권한으로 DB 핸들러 가져옴
		SQLiteDatabase db 	= this.getWritableDatabase();  
		// 해당 레코드 삭제  
		long  result 			= db.delete(TableInfo.TABLE_NAME, TableInfo._ID + "=?",new String[] { Integer.toString(id) });  
		db.close(); // Closing database connection  
		// delete returns the number of rows removed, so an id with no row gives 0 and the list is
		// not reloaded.
		if ( result > 0 )// delete() 는 제거된 레코드 수를 반환함  
		{
			Log.i(DEBUG_TAG, "Success_del");
			readDB();
		}
		else
		{
			Log.i(DEBUG_TAG, "Fail_del");
		}
	}
	
	/**
	 * DB : 데이타 전체 삭제하기.
	 */
	public void deleteAll() {

		SQLiteDatabase db 		= this.getWritableDatabase();  
		// result counts the rows this delete removed; on an empty table it is 0, which logs a
		// failure and leaves mList unchanged.
		long  result 			= db.delete(TableInfo.TABLE_NAME, null, null); 
		
		db.execSQL("DELETE FROM " + TableInfo.TABLE_NAME);		
		
        db.close(); // Closing database connection

        if ( result > 0 ){
        	 Log.i(DEBUG_TAG, "DeviceList and DBTable Delete All success");        	 
        	 // After a full delete the list is emptied directly instead of being read again.
        	 mList.DeleteAll();
        }
        else
        {
        	 Log.i(DEBUG_TAG, "SiteDeleteAll Fail");
        }
        
    } 
		
	/**
	 * DB : 데이타 추가하기.
	 */
	public void add(int date, int time, int ch, String eType, String eDevice, String msg1, String msg2, String msg3, String msg4) {
		
		ContentValues values				= new ContentValues();
        values.put(TableInfo.COLUMN_P_DATE    ,date);
        values.put(TableInfo.COLUMN_P_TIME    	,time);
        values.put(TableInfo.COLUMN_P_CH    	,ch);
        
        values.put(TableInfo.COLUMN_P_E_TYPE    	,eType);
        values.put(TableInfo.COLUMN_P_E_DEVICE    	,eDevice);
        values.put(TableInfo.COLUMN_P_MSG1    	,msg1);
        values.put(TableInfo.COLUMN_P_MSG2  	,msg2);
        values.put(TableInfo.COLUMN_P_MSG3  		,msg3);
        values.put(TableInfo.COLUMN_P_MSG4 			,msg4);
        

        SQLiteDatabase db				= this.getWritableDatabase();
        // insert returns the new row id or -1 on failure; any id of 0 or more triggers a reload,
        // so the new event appears first in mList.
        long  result					= db.insert(TableInfo.TABLE_NAME, null,values);
        db.close();

	 	if ( result >= 0 )
	 	{ 
	 		readDB();
	 	}
	}
	
}
