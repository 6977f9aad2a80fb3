/*
 * Lists the files in FileScanner.results by absolute path and opens the tapped one with
 * MimeUtils.openFile.
 */
package com.android.filebrowser.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.filebrowser.adapter.CatalogAdapter;
import com.android.filebrowser.util.FileScanner;
import com.android.filebrowser.util.MimeUtils;
import com.android.managementmaster.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activity_ScanResult extends ListActivity {
	private ArrayList<String> paths;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.filebrowser_listview2);
		setListAdapter(new CatalogAdapter(this, R.layout.catalog_row,
				collectPaths(FileScanner.results)));
	}

	/**
	 * Builds a new list of absolute paths in the same order as files, so row i matches file i; an
	 * empty input gives no rows.
	 */
	public List<String> collectPaths(List<File> files) {
		paths = new ArrayList<String>();
		paths.clear();
		int count = files.size();
		for (int i = 0; i < count; i++) {
			File file = files.get(i);
			String path = file.getAbsolutePath();
			paths.add(path);
		}
		return paths;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Reads FileScanner.results by row position, so row and file match only while that list is
		// unchanged since onCreate.
		MimeUtils.openFile(FileScanner.results.get(position), this);
	}
}
