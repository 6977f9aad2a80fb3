/*
 * Reads software detail records from the softdetail table. Each record ties a category, a vendor,
 * two display names and a package name to a leftover file path. getSoftDetails opens the writable
 * database under the lock on first use and returns every row, and close resets the flag so the
 * next read reopens it.
 */
package com.android.filebrowser.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SoftDetailDb extends SQLiteOpenHelper{

	private SQLiteDatabase database = null;
	private boolean opened = false;
	private Object lock = new Object();
	
	/**
	 * The order matches the cursor indexes 0 through 6 that getSoftDetails reads.
	 */
	String[] columns = new String[]{"_id",
			"category","vendor","softChineseName",
			"softEnglishName","packageName","trashFilePath"};
	
	public SoftDetailDb(Context context) {
		super(context, "filepath.db", null, 1);
	}

	
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("create table IF NOT EXISTS softdetail"+
				"(_id integer primary key autoincrement,"+
				"category varchar(100), vendor varchar(100)" +	//厂商信息
				",softChineseName varchar(100) not null," +		//软件中文名
				" softEnglishName varchar(100) not null," +		//软件英文名
				"packageName varchar(100) not null," +			//packageName
				"trashFilePath varchar(100) not null);");		//残余文件路径
	}


	
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		
	}
	
	public void close()
	{
		if ( opened )
		{
			database.close();
			opened = false;
		}
	}
	
	public ArrayList<SoftDetailEntry> getSoftDetails()
	{
		synchronized (lock) {

			if ( !opened ){
				opened = true;
				database = this.getWritableDatabase();
			}
		
			ArrayList<SoftDetailEntry>  result = new ArrayList<SoftDetailEntry>();
			
			// There is no filter or ordering, so the list holds every row in the order SQLite
			// returns them, and is empty when the table is.
			Cursor cursor = database.query("softdetail", columns, null, null, null, null, null);
			while( cursor.moveToNext() )
			{
				SoftDetailEntry tmp = new SoftDetailEntry();
				tmp.id = cursor.getLong(0);
				tmp.category = cursor.getString(1);
				tmp.vendor = cursor.getString(2);
				tmp.softChineseName = cursor.getString(3);
				tmp.softEnglishName = cursor.getString(4);
				tmp.packageName = cursor.getString(5);
				tmp.trashFilePath = cursor.getString(6);
				result.add( tmp );
			}
			cursor.close();
			System.gc();
			return result;
		}
		
	}
	
	/**
	 * Holds one row in memory; getSoftDetails overwrites the empty-string defaults from the
	 * cursor.
	 */
	public static class SoftDetailEntry{
		public long id = 0;
		public String category="";	//分类
		public String vendor="";	//厂商信息
		public String softChineseName = "";	//软件中文名
		public String softEnglishName = "";	//软件英文名
		public String packageName = "";		//packageName
		public String trashFilePath = "";	//残余文件路径
	}
	
}
