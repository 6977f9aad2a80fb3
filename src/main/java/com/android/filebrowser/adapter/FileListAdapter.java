/*
 * Binds a folder's files to checkable rows for an activity derived from Activity_Base_File; each
 * row shows a type icon picked by extension, the name and the modified date. Selection lives in
 * two structures kept in step: a map from position to checked flag, read by each checkbox, and an
 * ordered list of checked positions, used for the count and for getSelectedItems. Every change
 * ends in notifyDataSetChanged. The checkbox is always visible here. A click toggles one row and
 * tells the activity to show the count, or to hide its selection bar when the count reaches zero.
 */
package com.android.filebrowser.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.filebrowser.activity.Activity_Base_File;
import com.android.filebrowser.util.ApkIconLoader;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.b.media.MediaQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

	private Activity_Base_File activity;
	private ArrayList<File> files = new ArrayList<File>();
	private int mode;
	private List<Integer> selectedPositions = new ArrayList<Integer>();
	/**
	 * Must hold a key for each position shown, since getView unboxes the flag; the constructor and
	 * setFiles both fill it with false.
	 */
	private HashMap<Integer, Boolean> checkedStates;

	public FileListAdapter(Activity_Base_File activity,
			ArrayList<File> files, int mode) {
		this.activity = activity;
		this.files = files;
		this.mode = mode;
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
	 * A new checked map is built and the selection starts again, as when the last box is unchecked.
	 */
	public void setFiles(ArrayList<File> files) {
		this.files = files;
		selectedPositions.clear();
		activity.hideSelectedBar();
		this.notifyDataSetChanged();
		// Replacing the map, rather than overwriting its entries, drops flags left from a longer
		// earlier list.
		checkedStates = new HashMap<Integer, Boolean>();
		for (int i = 0; i < files.size(); i++) {
			checkedStates.put(i, false);
		}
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
			// The extension is whatever follows the last dot, lowercased. With no dot, the index
			// -1 plus 1 is 0, so a name such as Makefile becomes makefile and gets the generic
			// icon.
			String ext = file.getName()
					.substring(file.getName().lastIndexOf(".") + 1)
					.toLowerCase();
			// Directories win over any extension in their name.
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
					// APK icons are loaded from the archive at its absolute path instead of from a
					// bundled drawable.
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
			String lastMT = MediaQuery.formatDate(file.lastModified());
			viewholder.date.setText(lastMT);
			viewholder.checkBox.setVisibility(View.VISIBLE);
			viewholder.checkBox.setChecked(checkedStates.get(position));
			// Rebinding the listener each time keeps a recycled row tied to its current position.
			viewholder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleSelection(position);
					int count = getSelectedCount();
					if (count > 0) {
						activity.showSelectedCount(count);
					} else {
						activity.hideSelectedBar();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The view is returned from finally, so a failed bind still yields a row and the
			// exception is only printed.
			return convertView;
		}
	}

	public void clearSelection() {
		for (int i = 0; i < files.size(); i++) {
			checkedStates.put(i, false);
		}
		// removeAll of itself leaves the list empty.
		selectedPositions.removeAll(selectedPositions);
		notifyDataSetChanged();
	}

	public void selectAll() {
		// Clearing first avoids duplicate positions when some rows were already checked.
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
			// Casting to Integer picks remove(Object): with [3, 0] selected, toggling 0 leaves
			// [3], whereas remove(0) as an index would drop 3.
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
		// Callers get the adapter's live list and see any later changes.
		return selectedPositions;
	}

	private final class ViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView date;
		private CheckBox checkBox;
	}
}
