/*
 * Shows installed applications as a checkable list, with each row built from the package file at
 * the app's sourceDir: its icon, its file name and its formatted size. The checked state is kept
 * in two places: a map from position to a boolean that drives the checkboxes, and an ordered list
 * of selected positions that gives the count and the selected items. Every method that changes the
 * selection updates both and then calls notifyDataSetChanged. Each checkbox click toggles one
 * position, then tells the owning activity to show the new count, or to hide its selection bar
 * once the count drops to zero.
 */
package com.android.filebrowser.adapter;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.filebrowser.activity.Activity_Application;
import com.android.filebrowser.util.ApkIconLoader;
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.ResUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplicationAdapter extends BaseAdapter {

	private Activity_Application activity;
	/**
	 * Holds positions in the order they were checked; getSelectedCount reads its size.
	 */
	private List<ApplicationInfo> applications = new ArrayList<ApplicationInfo>();
	private List<Integer> selectedPositions = new ArrayList<Integer>();
	/**
	 * Keyed by row position, and filled with false for every position from 0 to size minus one,
	 * because getView unboxes the value for each row it binds.
	 */
	private HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

	public ApplicationAdapter(Activity_Application activity,
			List<ApplicationInfo> applications) {
		this.activity = activity;
		this.applications = applications;
		for (int i = 0; i < applications.size(); i++) {
			checkedStates.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return applications.size();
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
	 * The old keys are overwritten but not removed; the selection starts again, as when the last
	 * box is unchecked.
	 */
	public void setApplications(List<ApplicationInfo> applications) {
		this.applications = applications;
		selectedPositions.clear();
		activity.hideSelectedBar();
		this.notifyDataSetChanged();
		for (int i = 0; i < applications.size(); i++) {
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
				viewholder.size = (TextView) convertView
						.findViewById(ResUtil.getIdResource(activity,
								"textView3"));
				viewholder.checkBox = (CheckBox) convertView
						.findViewById(ResUtil.getIdResource(activity,
								"checkBox1"));
				convertView.setTag(viewholder);
			}
			// Name and size come from the package file on disk, not from the application's label.
			String path = applications.get(position).sourceDir;
			File file = new File(path);
			Drawable icon = ApkIconLoader.getApkIcon(activity,
					file.getAbsolutePath());
			String name = file.getName();
			String size = DeviceInfo.formatFileSize(file.length());
			viewholder.icon.setImageDrawable(icon);
			viewholder.name.setText(name);
			viewholder.size.setText(size);
			viewholder.checkBox.setChecked(checkedStates.get(position));
			// A fresh listener is attached on every bind, so a recycled row toggles the position
			// it now shows rather than the one it was first built for.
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
			// Returning from finally hands back the view even when binding threw; the exception is
			// only printed.
			return convertView;
		}
	}

	public void clearSelection() {
		for (int i = 0; i < applications.size(); i++) {
			checkedStates.put(i, false);
		}
		// Removing the list from itself empties it, the same as clear.
		selectedPositions.removeAll(selectedPositions);
		notifyDataSetChanged();
	}

	public void selectAll() {
		// Clearing first keeps each position in the list once, even if some were already selected.
		selectedPositions.clear();
		for (int i = 0; i < applications.size(); i++) {
			checkedStates.put(i, true);
			selectedPositions.add(i);
		}
		notifyDataSetChanged();
	}

	public void toggleSelection(int position) {
		if (checkedStates.get(position)) {
			checkedStates.put(position, false);
			// The Integer cast makes remove match by value instead of by index: with [5, 2]
			// selected, toggling position 2 leaves [5], whereas remove(2) would look for index 2.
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
		// Returns the adapter's own list, so later toggles show through to the caller.
		return selectedPositions;
	}

	private final class ViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView size;
		private CheckBox checkBox;
	}
}
