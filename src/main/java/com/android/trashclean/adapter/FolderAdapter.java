/*
 * List adapter that shows File entries as folder rows: the directory icon, the name, the size and
 * a checked checkbox. It uses the same named row layout and ViewHolder tag reuse as the other
 * trashclean adapters. setFiles replaces the list reference and calls notifyDataSetChanged so the
 * list redraws.
 */
package com.android.trashclean.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.filebrowser.util.FileDeleter;
import com.android.managementmaster.R;
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.ResUtil;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<File> files = new ArrayList<File>();

	/**
	 * Holds a row's child views; it is set as the row's tag when the row is inflated and reused
	 * when the row is recycled.
	 */
	private final class ViewHolder {
		private ImageView icon;
		private TextView nameText;
		private TextView sizeText;
		private CheckBox checkBox;
	}

	public FolderAdapter(Context context, ArrayList<File> files) {
		this.context = context;
		this.files = files;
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

	public void setFiles(ArrayList<File> files) {
		this.files = files;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			if (view != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = ResUtil.inflateLayout(context,
						"trashclean_bigfile_item");
				holder.icon = (ImageView) view.findViewById(ResUtil
						.getIdResource(context, "imageView1"));
				holder.nameText = (TextView) view.findViewById(ResUtil
						.getIdResource(context, "textView1"));
				holder.sizeText = (TextView) view.findViewById(ResUtil
						.getIdResource(context, "textView3"));
				holder.checkBox = (CheckBox) view.findViewById(ResUtil
						.getIdResource(context, "checkBox1"));
				view.setTag(holder);
			}
			File file = files.get(position);
			// The directory icon is used for every entry, whether or not it is a directory.
			holder.icon.setImageResource(R.drawable.directory);
			holder.nameText.setText(file.getName());
			// Directories are sized through FileDeleter.getDirSize and plain files through
			// File.length, both at bind time.
			if (file.isDirectory()) {
				holder.sizeText.setText(DeviceInfo.formatFileSize(FileDeleter
						.getDirSize(file)));
			} else {
				holder.sizeText.setText(DeviceInfo.formatFileSize(file.length()));
			}
			holder.checkBox.setVisibility(View.VISIBLE);
			// Every row is shown checked; the state is reset on each bind and never kept.
			holder.checkBox.setChecked(true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Because the return is in finally, an exception is only printed and the row view is
			// returned anyway.
			return view;
		}
	}

}
