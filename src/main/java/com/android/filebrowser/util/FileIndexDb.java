/*
 * Keeps an index of files in the fileindex table, recording a size, a type code and a storage code
 * for each path. The index is rebuilt by calling clearIndex and then addIndexedFile repeatedly,
 * and getIndexedFiles reads back the rows for one type and storage pair. All three share one lock.
 * clearIndex and getIndexedFiles open the writable database lazily, and close resets the opened
 * flag.
 */
package com.android.filebrowser.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Rows in fileindex.db are written by FileScanner.indexFiles (started from Activity_Main.initFileIndex).
 */
public class FileIndexDb extends SQLiteOpenHelper{

	private SQLiteDatabase database = null;
	private boolean opened = false;
	private Object lock = new Object();
	
	/**
	 * Cursor indexes 0 through 5 in getIndexedFiles follow this order.
	 */
	String[] columns = new String[]{"_id","path","isavailable","size","type","storage"};
	
	public FileIndexDb(Context context) {
		super(context, "fileindex.db", null, 1);
	}

	
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("create table IF NOT EXISTS fileindex"+
				"(_id integer primary key autoincrement,"+
				"path varchar(255) not null,"+
				"isavailable int not null, size long, type int, storage int);");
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
	
	
	/** Drops the old rows before the index is rebuilt. */
	public void clearIndex()
	{
		synchronized ( lock ) {
			if ( !opened ){
				opened = true;
				database = this.getWritableDatabase();
			}
			database.delete("fileindex", null, null);
		}
	}
	
	/**
	 * Adds one available file; clearIndex opens the database first.
	 */
	public void addIndexedFile(String path, long size, int type, int storage)
	{
		synchronized ( lock ) {
			// Values are bound as arguments rather than spliced into the SQL, so paths containing
			// quotes are stored as written.
			database.execSQL("insert into fileindex(path,isavailable,size,type,storage) values(?,1,?,?,?)",
					new Object[]{path, size, type, storage});
		}
	}
	
	public ArrayList<FileIndexEntry> getIndexedFiles(int fileType,int storage)
	{
		synchronized ( lock ) {
			if ( !opened ){
				opened = true;
				database = this.getWritableDatabase();
			}
			ArrayList<FileIndexEntry>  result = new ArrayList<FileIndexEntry>();
			
			// Both filters must match, so fileType 2 with storage 1 returns only rows written with
			// type 2 and storage 1; no matching rows gives an empty list.
			Cursor cursor = database.query("fileindex", columns, "type = \""+fileType+"\" and storage = \""+storage+"\"", null, null, null, null);
			
			while( cursor.moveToNext() )
			{
				FileIndexEntry tmp = new FileIndexEntry();
				tmp.id = cursor.getLong(0);
				tmp.path = cursor.getString(1);
				tmp.isAvailable = cursor.getInt(2);
				tmp.size = cursor.getLong(3);
				tmp.type = cursor.getInt(4);
				tmp.storage = cursor.getInt(5);
				result.add( tmp );
			}
			cursor.close();
			System.gc();
			return result;
		}
	}
	

	public static class FileIndexEntry
	{
		public long id = 0;
		public String path = "";
		/**
		 * Defaults to 1, the same value addIndexedFile stores.
		 */
		public int isAvailable = 1;
		public long size = 0;
		public int type = 0;
		public int storage = 0;
	}
	
}
