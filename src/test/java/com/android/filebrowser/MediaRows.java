/*
 * ContentProvider serving the "media" authority from a static list of {table, path} rows that
 * tests fill through add. Queries with a selection are answered empty and kept in thumbs; other
 * queries return every row whose table appears in the URI path. delete removes rows matching a
 * "_data=?" selection.
 */
package com.android.filebrowser;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-side MediaStore ("media" authority): rows the test adds per table (images, video, audio),
 * answered with the columns asked for; deletes by "_data=?" as FileDeleter issues them.
 */
public class MediaRows extends ContentProvider {
	/**
	 * Each entry is {table, path}; a row's index plus 1 is its _id.
	 */
	public static final List<String[]> rows = new ArrayList<String[]>(); // {table, path}
	/**
	 * Kept so tests can check that the caller closed the thumbnail cursor.
	 */
	public static Cursor thumbs; // the last thumbnail answer

	public static void add(String table, String path) {
		rows.add(new String[] {table, path});
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// The cursor has only the requested columns; columns other than _data, _id, title and
		// _display_name stay null.
		MatrixCursor cursor = new MatrixCursor(projection);
		// Any query with a selection counts as a thumbnail lookup and gets an empty cursor.
		if (selection != null) {
			return thumbs = cursor; // thumbnails by id: none
		}
		for (int i = 0; i < rows.size(); i++) {
			String[] row = rows.get(i);
			// The table is matched by "/images/", "/video/" or "/audio/" anywhere in the URI path.
			if (!uri.getPath().contains("/" + row[0] + "/")) {
				continue;
			}
			Object[] values = new Object[projection.length];
			for (int c = 0; c < projection.length; c++) {
				if (projection[c].equals("_data")) {
					values[c] = row[1];
				} else if (projection[c].equals("_id")) {
					// The second row gets _id 2; ids shift after a delete because they come from
					// positions.
					values[c] = i + 1;
				} else if (projection[c].equals("title") || projection[c].equals("_display_name")) {
					// The name is the text after the last slash, e.g. "a.png" from
					// ".../DCIM/a.png".
					values[c] = row[1].substring(row[1].lastIndexOf('/') + 1);
				}
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int count = 0;
		// Walking backwards keeps indexes valid while removing; every row with that path goes, and
		// the count removed is returned.
		for (int i = rows.size() - 1; i >= 0; i--) {
			if ("_data=?".equals(selection) && rows.get(i)[1].equals(args[0])) {
				rows.remove(i);
				count++;
			}
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
