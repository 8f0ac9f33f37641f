/*
 * Keeps the push token in a one-table SQLite database and keeps a cached list of its tokens.
 * Writes go through add and DeleteAll. add reloads the cache through readDB only when the insert
 * succeeds, while DeleteAll just empties the cache. getToken reads only the cache, so it returns
 * "" until readDB or a successful add has run.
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

import java.util.ArrayList;

/**
 * SQLite store of this phone's push token, with the app version that stored it. mList mirrors the
 * table, oldest first; first_token and cur_ver hold its first row after readDB.
 */
public class PushTokenDBManager extends SQLiteOpenHelper {

	public static final String DEBUG_TAG = "[push_token_db]";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "mPushToken.db";

	/**
	 * Null until InitDB or readDB runs; DBRelease sets it back to null, after which getToken
	 * returns "" and DeleteAll skips it.
	 */
	public ArrayList<String> mList = null;
	public String first_token = "";
	public String cur_ver = "";

	public static final class TableInfo implements BaseColumns {
		private TableInfo() {}
		public static final String TABLE_NAME = "table_push_token";
		public static final String COLUMN_VERSION = "version";
		public static final String COLUMN_TOKEN = "token";
		public static final String COLUMN_ETC = "etc";
		public static final String DEFAULT_SORT_ORDER = "_ID ASC";
	}

	public PushTokenDBManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _ID autoincrements, so the ascending DEFAULT_SORT_ORDER returns rows in insertion order.
		db.execSQL("CREATE TABLE " + TableInfo.TABLE_NAME + " ("
				+ TableInfo._ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ TableInfo.COLUMN_VERSION + " TEXT ,"
				+ TableInfo.COLUMN_TOKEN + " TEXT ,"
				+ TableInfo.COLUMN_ETC + " TEXT );");
		Log.i(DEBUG_TAG, "onCreate TOKEN_DB");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void InitDB() {
		mList = new ArrayList<String>();
	}

	public void DBRelease() {
		if (mList != null) {
			mList.clear();
			mList = null;
		}
	}

	public void readDB() {
		if (mList == null)
			InitDB();
		// Cleared before the query so that rows deleted elsewhere don't linger in the cache; with
		// an empty table, first_token and cur_ver stay "".
		mList.clear();
		first_token = "";
		cur_ver = "";

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TableInfo.TABLE_NAME);
		SQLiteDatabase db = getReadableDatabase();
		Cursor cu = builder.query(db, new String[] {TableInfo.COLUMN_VERSION, TableInfo.COLUMN_TOKEN},
				null, null, null, null, TableInfo.DEFAULT_SORT_ORDER);
		while (cu.moveToNext()) {
			// mList is empty only on the first row, so cur_ver and first_token come from the
			// lowest _ID. For example, rows v1/tokA then v2/tokB give cur_ver v1 and first_token
			// tokA.
			if (mList.isEmpty()) {
				cur_ver = cu.getString(0);
				first_token = cu.getString(1);
			}
			mList.add(cu.getString(1));
		}
		cu.close();
		db.close();
	}

	public void DeleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TableInfo.TABLE_NAME, null, null);
		db.close();
		if (mList != null)
			mList.clear();
	}

	public void add(String version, String token, String etc) {
		ContentValues values = new ContentValues();
		values.put(TableInfo.COLUMN_VERSION, version);
		values.put(TableInfo.COLUMN_TOKEN, token);
		values.put(TableInfo.COLUMN_ETC, etc);
		SQLiteDatabase db = getWritableDatabase();
		long result = db.insert(TableInfo.TABLE_NAME, null, values);
		db.close();
		// insert returns -1 on failure, and the cache is then left as it was.
		if (result >= 0)
			readDB();
	}

	/**
	 * The token at index, or "" when none is stored there.
	 */
	public String getToken(int index) {
		if (mList == null || index < 0 || index >= mList.size())
			return "";
		return mList.get(index);
	}
}
