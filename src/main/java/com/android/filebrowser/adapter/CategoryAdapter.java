/*
 * Fills a grid of nine file categories, each cell an icon over a label, both loaded by resource
 * name through ResUtil. The labels and icons are parallel arrays built once in the constructor, so
 * position n shows labels[n] with icons[n]. getCount follows the label array, so both arrays must
 * stay the same length and in the same order.
 */
package com.android.filebrowser.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.managementmaster.util.ResUtil;

public class CategoryAdapter extends BaseAdapter {

	private String[] labels = null;
	private Drawable[] icons = null;

	private Context context;

	public CategoryAdapter(Context context) {
		this.context = context;
		// The order here sets the grid order and must match the icon array below entry for entry.
		String[] labels = new String[] { ResUtil.getString(context, "picture"),
				ResUtil.getString(context, "apks"),
				ResUtil.getString(context, "vedio"),
				ResUtil.getString(context, "music"),
				ResUtil.getString(context, "document"),
				ResUtil.getString(context, "compress"),
				ResUtil.getString(context, "favorite"),
				ResUtil.getString(context, "filestatus"),
				ResUtil.getString(context, "sdcard") };
		Drawable[] icons = new Drawable[] {
				ResUtil.getDrawable(context, "filebrowser_pic"),
				ResUtil.getDrawable(context, "filebrowser_apk"),
				ResUtil.getDrawable(context, "filebrowser_video"),
				ResUtil.getDrawable(context, "filebrowser_music"),
				ResUtil.getDrawable(context, "filebrowser_doc"),
				ResUtil.getDrawable(context, "filebrowser_rar"),
				ResUtil.getDrawable(context, "filebrowser_fav"),
				ResUtil.getDrawable(context, "filebrowser_status"),
				ResUtil.getDrawable(context, "filebrowser_sd"), };
		this.labels = labels;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		try {
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = ResUtil.inflateLayout(context,
						"filetransfer_gridview_item");
				viewholder.icon = (ImageView) convertView
						.findViewById(ResUtil.getIdResource(context,
								"imageView1"));
				viewholder.label = (TextView) convertView
						.findViewById(ResUtil.getIdResource(context,
								"textView1"));
				viewholder.separator = (LinearLayout) convertView
						.findViewById(ResUtil.getIdResource(context,
								"seperator_r"));
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// The last cell of each row of three has no right separator
			if ((position + 1) % 3 == 0) {
				viewholder.separator.setVisibility(View.GONE);
			}
			viewholder.icon.setImageDrawable(icons[position]);
			viewholder.label.setText(labels[position]);
		} catch (Exception e) {
		} finally {
			// Any exception during binding is dropped without a trace, and the view is still
			// returned.
			return convertView;
		}
	}

	/**
	 * Holds the looked-up child views so that a recycled cell skips findViewById.
	 */
	private final class ViewHolder {
		public ImageView icon;
		public TextView label;
		public LinearLayout separator;
	}
}
