/*
 * Wraps FavoriteDatabase in one-shot static calls. Each call opens a fresh helper, runs one
 * operation and closes it, printing and swallowing any exception, so callers learn nothing of a
 * failure.
 */
package com.android.filebrowser.util;

import android.content.Context;

import java.util.List;

public class FavoriteHelper {

	
	public static void addFavorite(String path,Context context)
	{
		try {
			FavoriteDatabase db = new FavoriteDatabase(
					context);
			FavoriteDatabase.FavoritePathEntry entry = new FavoriteDatabase.FavoritePathEntry();
			entry.path = path;
			entry.comm = "";

			// The result is ignored, so a path that is already a favorite is silently skipped.
			db.addFavorite(entry);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateFavorite(String oldPath,String newPath,Context context)
	{
		try {
			FavoriteDatabase db = new FavoriteDatabase(
					context);
			db.updatePath(oldPath, newPath);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void removeFavorite(String path,Context context)
	{
		try {
			FavoriteDatabase db = new FavoriteDatabase(
					context);
			db.removeFavorite(path);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null if an exception occurs before the list is built; otherwise returns a list that
	 * may be empty.
	 */
	public static List<FavoriteDatabase.FavoritePathEntry> getFavorites(Context context)
	{
		List<FavoriteDatabase.FavoritePathEntry> resultList = null;
		try {
			FavoriteDatabase db = new FavoriteDatabase( context );
			resultList = db.getFavorites();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}
}
