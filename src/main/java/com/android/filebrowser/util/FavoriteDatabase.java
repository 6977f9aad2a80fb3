/*
 * Stores favorite paths in favoritetable, one row per path with an optional comment. Every data
 * method takes the same lock and opens a writable database on first use. close clears the opened
 * flag so the next call reopens it. addFavorite and updatePath call hasFavorite while already
 * holding the lock, which works because Java monitors are reentrant.
 */
package com.android.filebrowser.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class FavoriteDatabase extends SQLiteOpenHelper{

	private SQLiteDatabase database = null;
	private boolean opened = false;
	private Object lock = new Object();
	
	/**
	 * The order of these names fixes the cursor indexes that getFavorites reads: 0 is id, 1 is
	 * path, 2 is comm.
	 */
	String[] columns = new String[]{"_id","path","comm"};
	
	
	public FavoriteDatabase(Context context) {
		super(context, "favoritepath.db", null, 1);
	}

	
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("create table IF NOT EXISTS favoritetable"+
				"(_id integer primary key autoincrement,"+
				"path varchar(100) not null, comm varchar(100));");
	}


	
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		
	}
	
	public void close()
	{
		if ( opened )
		{
			database.close();
			this.opened = false;
		}
	}
	
	/**
	 * Returns true only when a new row was inserted. A path that is already present is skipped and
	 * returns false, and an insert failure comes back as -1, which the row > 0 check rejects.
	 */
	public boolean addFavorite(FavoritePathEntry entry)
	{
		boolean result = false;
		
		synchronized (lock) {
			if ( !opened ){
				opened = true;
				database = this.getWritableDatabase();
			}
			if ( this.hasFavorite(entry.path) == false ){
				ContentValues cv = new ContentValues();
				cv.put("path", entry.path);
				cv.put("comm", entry.comm);
				long row = database.insert("favoritetable", null, cv);
				if ( row > 0 ){
					result = true;
				}
			}
		}
		return result;
	}
		
	public ArrayList<FavoritePathEntry> getFavorites()
	{
		synchronized (lock) {

			if ( !opened ){
				opened = true;
				database = this.getWritableDatabase();
			}
			ArrayList<FavoritePathEntry>  result = new ArrayList<FavoritePathEntry>();
			
			// There is no selection or ordering, so every row comes back, and an empty table gives
			// an empty list.
			Cursor cursor = database.query("favoritetable", columns, null, null, null, null, null);
			while( cursor.moveToNext() )
			{
				FavoritePathEntry tmp = new FavoritePathEntry();
				tmp.id = cursor.getLong(0);
				tmp.path = cursor.getString(1);
				tmp.comm = cursor.getString(2);
				result.add( tmp );
			}
			cursor.close();
			System.gc();
			return result;
		}
		 
	}
	
	/**
	 * Returns true even when no row matched the path.
	 */
	public boolean removeFavorite(String filePath)
	{
		synchronized (lock) {

			if ( !opened ){
				opened = true;
				database = this.getWritableDatabase();
			}
			// String.valueOf turns a null path into the text "null", so a null argument matches
			// only rows holding that text.
			database.delete("favoritetable", "path=?", new String[]{String.valueOf(filePath)});
			return true;
		}
	}
	
	public boolean hasFavorite(String filePath)
	{
		synchronized (lock) {

			if ( !opened ){
				opened = true;
				database = this.getWritableDatabase();
			}
			boolean result = false;
			String[] columns = new String[]{"_id"};
			Cursor cursor = database.query("favoritetable", columns, "path = ?", new String[]{String.valueOf(filePath)}, null, null, null);
			// Only existence matters, so the loop stops at the first matching row.
			while( cursor.moveToNext() ) {result = true;break;}
			cursor.close();
			System.gc();
			return result;
		}
	}
	
	/**
	 * Rewrites the path of every row holding oldPath and leaves comm unchanged; returns false
	 * without writing when oldPath is absent.
	 */
	public boolean updatePath(String oldPath,String newPath)
	{
		synchronized (lock) {

			if ( !opened ){
				opened = true;
				database = this.getWritableDatabase();
			}
			
			boolean result = false;
			
			if ( this.hasFavorite(oldPath) == false ){
				result = false;
			}else{
				ContentValues cv = new ContentValues();
				cv.put("path", newPath);
				database.update("favoritetable", cv, "path = ?", new String[]{String.valueOf(oldPath)});
				result = true;
			}
			return result;
		}
			
	}
	
	
	/**
	 * Holds one row in memory; insert ignores id, so the table assigns it.
	 */
	public static class FavoritePathEntry{
		public long id = 0;
		public String path = "";
		public String comm = "";
	}
	
}
