/*
 * Lists favorite files and folders, each row showing a type icon chosen from the file extension,
 * the name and the last-modified date, with a checkbox for multi-selection. Selection is held both
 * as a position-to-boolean map for the checkboxes and as an ordered list of selected positions.
 * Every method that changes the selection keeps the two in step and calls notifyDataSetChanged.
 * setFiles swaps in a new list and a mode, and checkboxes appear only while that mode is 0. Each
 * click toggles one position and makes the owning activity show the count or hide its bar.
 */
package com.android.filebrowser.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.filebrowser.activity.Activity_Favorite;
import com.android.filebrowser.util.ApkIconLoader;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.b.media.MediaQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

	private Activity_Favorite activity;
	private ArrayList<File> files = new ArrayList<File>();
	/**
	 * Starts at 0 from the constructor, so checkboxes show until setFiles passes another category.
	 */
	private int mode;
	private List<Integer> selectedPositions = new ArrayList<Integer>();
	/**
	 * Rebuilt with a false entry for each position whenever the list changes; getView unboxes the
	 * value, so each position it shows needs a key.
	 */
	private HashMap<Integer, Boolean> checkedStates;

	public FavoriteAdapter(Activity_Favorite activity, ArrayList<File> files) {
		this.activity = activity;
		this.files = files;
		checkedStates = new HashMap<Integer, Boolean>();
		for (int i = 0; i < files.size(); i++) {
			checkedStates.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The checked map and the selection start again, as when the last box is unchecked.
	 */
	public void setFiles(ArrayList<File> files, int category) {
		this.files = files;
		selectedPositions.clear();
		activity.hideSelectionBar();
		this.notifyDataSetChanged();
		// A fresh map drops keys left over from a longer previous list.
		checkedStates = new HashMap<Integer, Boolean>();
		for (int i = 0; i < files.size(); i++) {
			checkedStates.put(i, false);
		}
		this.mode = category;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		try {
			if (convertView != null) {
				viewholder = (ViewHolder) convertView.getTag();
			} else {
				viewholder = new ViewHolder();
				convertView = ResUtil.inflateLayout(activity,
						"filebrowser_file_item");
				viewholder.icon = (ImageView) convertView
						.findViewById(ResUtil.getIdResource(activity,
								"imageView1"));
				viewholder.name = (TextView) convertView
						.findViewById(ResUtil.getIdResource(activity,
								"textView1"));
				viewholder.date = (TextView) convertView
						.findViewById(ResUtil.getIdResource(activity,
								"textView3"));
				viewholder.checkBox = (CheckBox) convertView
						.findViewById(ResUtil.getIdResource(activity,
								"checkBox1"));
				convertView.setTag(viewholder);
			}
			File file = files.get(position);
			// When the name has no dot, lastIndexOf gives -1 and the substring starts at 0, so the
			// whole lowercased name becomes the extension. README becomes readme and falls through
			// to the generic icon, while archive.tar.gz yields gz.
			String ext = file.getName()
					.substring(file.getName().lastIndexOf(".") + 1)
					.toLowerCase();
			// Folders are tested first, so a folder named like photos.jpg still gets the folder
			// icon.
			if (file.isDirectory()) {
				viewholder.icon.setImageResource(R.drawable.directory);
			} else {
				if (ext.equals("txt") || ext.equals("java") || ext.equals("xml")
						|| ext.equals("html") || ext.equals("css")
						|| ext.equals("properties")) {
					viewholder.icon.setImageResource(R.drawable.txt_file);
				} else if (ext.equals("epub")) {
					viewholder.icon.setImageResource(R.drawable.epub);
				} else if (ext.equals("doc") || ext.equals("docx")) {
					viewholder.icon.setImageResource(R.drawable.word_icon);
				} else if (ext.equals("zip") || ext.equals("rar")
						|| ext.equals("7z")) {
					viewholder.icon.setImageResource(R.drawable.zip_icon);
				} else if (ext.equals("pdf")) {
					viewholder.icon.setImageResource(R.drawable.pdf_icon);
				} else if (ext.equals("mp3") || ext.equals("mid")) {
					viewholder.icon.setImageResource(R.drawable.music);
				} else if (ext.equals("rmvb") || ext.equals("wmv")
						|| ext.equals("avi") || ext.equals("dat")
						|| ext.equals("ts") || ext.equals("mp4")
						|| ext.equals("rm") || ext.equals("3gp")
						|| ext.equals("mpeg") || ext.equals("mov")
						|| ext.equals("vob") || ext.equals("mkv")
						|| ext.equals("flv") || ext.equals("f4v")) {
					viewholder.icon.setImageResource(R.drawable.video_player);
				} else if (ext.equals("apk")) {
					// APK files show the icon read from the package file itself rather than a
					// fixed drawable.
					Drawable icon = ApkIconLoader.getApkIcon(activity,
							file.getAbsolutePath());
					viewholder.icon.setImageDrawable(icon);
				} else if (ext.equals("jpeg") || ext.equals("png")
						|| ext.equals("bmp") || ext.equals("jpg")) {
					viewholder.icon.setImageResource(R.drawable.gallery);
				} else {
					viewholder.icon.setImageResource(R.drawable.others);
				}
			}
			viewholder.name.setText(file.getName());
			// The date comes from File.lastModified, which is 0 for a file that is missing or
			// cannot be read.
			String lastMT = MediaQuery.formatDate(file.lastModified());
			viewholder.date.setText(lastMT);
			// Checkboxes are only offered in mode 0
			if (mode == 0) {
				viewholder.checkBox.setVisibility(View.VISIBLE);
			} else {
				viewholder.checkBox.setVisibility(View.GONE);
			}
			viewholder.checkBox.setChecked(checkedStates.get(position));
			// The listener is rebound on every bind, so a recycled row toggles the position it now
			// shows.
			viewholder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleSelection(position);
					int count = getSelectedCount();
					if (count > 0) {
						activity.showSelectedCount(count);
					} else {
						// When the last box is unchecked the selection bar is hidden.
						activity.hideSelectionBar();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// finally returns the view even when binding threw; the exception is only printed.
			return convertView;
		}
	}

	public void clearSelection() {
		for (int i = 0; i < files.size(); i++) {
			checkedStates.put(i, false);
		}
		// Removing the list from itself empties it.
		selectedPositions.removeAll(selectedPositions);
		notifyDataSetChanged();
	}

	public void selectAll() {
		// Cleared first so that a position already selected is not added twice.
		selectedPositions.clear();
		for (int i = 0; i < files.size(); i++) {
			checkedStates.put(i, true);
			selectedPositions.add(i);
		}
		notifyDataSetChanged();
	}

	public void toggleSelection(int position) {
		if (checkedStates.get(position)) {
			checkedStates.put(position, false);
			// The cast makes remove match the value: with [4, 1] selected, toggling 1 leaves [4]
			// instead of removing the element at index 1.
			selectedPositions.remove((Integer) position);
		} else {
			checkedStates.put(position, true);
			selectedPositions.add(position);
		}
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return selectedPositions.size();
	}

	public List<Integer> getSelectedItems() {
		// Returns the live list, not a copy.
		return selectedPositions;
	}

	private final class ViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView date;
		private CheckBox checkBox;
	}
}
