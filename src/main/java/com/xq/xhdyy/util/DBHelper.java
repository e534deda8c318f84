/*
 * Opens the app's local SQLite database and, the first time it is opened, creates its four tables:
 * jokes, their pictures, a downXh id-to-folder table and categories. Every constructor ignores its
 * name argument and opens DBNAME, and the shorter constructors fix the version at VERSION.
 */
package com.xq.xhdyy.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private final static String tag = "com.xq.xydyy.utils.DBHelper";
	private final static String DBNAME = "com.xq.xydyy.db";
	Context context;
	private final static int VERSION = 1;
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DBNAME, factory, version);
		this.context = context;
	}

	public DBHelper(Context context, String name, int version) {
		this(context, DBNAME, null, version);
		this.context = context;

	}

	public DBHelper(Context context, String name) {
		this(context, DBNAME, VERSION);
		this.context = context;
	}

	public DBHelper(Context context) {
		this(context, DBNAME, VERSION);
		this.context = context;
	}

	@Override
	public void onCreate (SQLiteDatabase db){ 
		
		// id is not autoincrement, so each row keeps the id the caller supplies, and inserting the
		// same id twice fails on the primary key.
		String sql="Create  TABLE [xiaohua](" +
				"[id] integer PRIMARY KEY," +
				"[title] varchar," +
				"[uid] integer," +
				"[category] integer," +
				"[contents] varchar," +
				"[goodpost] integer," +
				"[badpost] integer ," +
				"[pubdate] varchar ," +
				"[uname] varchar ," +
				"[uphoto] varchar ," +
				"[litpic] varchar ," +
				"[feedbackcount] integer)";
		db.execSQL(sql); 
		sql="Create  TABLE [xhPic](" +
		"[id] integer PRIMARY KEY AUTOINCREMENT," +
		"[cid] integer," +
		"[width] integer ," +
		"[height] integer ," +
		"[pic] integer)";
		db.execSQL(sql); 
		sql="Create  TABLE [downXh](" +
		"[id] integer," +
		"[folder] varchar)";
		db.execSQL(sql); 
		// XhCategory has no key or uniqueness constraint, so the same id can be stored more than
		// once.
		sql="Create  TABLE [XhCategory](" +
		"[id] integer," +
		"[allowDownload] integer," +
		"[value] varchar)";
		db.execSQL(sql); 
		
	}


	/**
	 * Raising the version calls this with the old tables in place, and nothing here alters them.
	 */
	@Override
	public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion){}
}
