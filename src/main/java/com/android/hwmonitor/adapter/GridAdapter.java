/*
 * Supplies the nine cells of a grid menu of hardware tests, each cell an icon above a label, both
 * loaded by resource name through ResUtil. The labels and icons are two parallel arrays that
 * getView reads by position. Each cell is inflated once and then reused through a ViewHolder kept
 * in the view's tag.
 */
package com.android.hwmonitor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.managementmaster.util.ResUtil;

/**
 * 设备参数适配。
 */
public class GridAdapter extends BaseAdapter {
	private Context context;
	/**
	 * items标签。
	 */
	private String[] labels = null;

	/**
	 * items图标。
	 */
	private Drawable[] icons = null;

	/**
	 * 构造方法。
	 * @param context 上下文对象。
	 */
	public GridAdapter(Context context) {
		this.context = context;
				
		// Position n pairs the nth label with the nth icon below, so both arrays must keep the
		// same length and order.
		String[] item = {
				ResUtil.getString(context, "communication"),
				ResUtil.getString(context, "screen"),
				ResUtil.getString(context, "gps"),
				ResUtil.getString(context, "audio"),
				ResUtil.getString(context, "vibrator"),
				ResUtil.getString(context, "headset"),
				ResUtil.getString(context, "keys"),
				ResUtil.getString(context, "camera"),
				ResUtil.getString(context, "sensor") };
		this.labels = item;
		Drawable[] imgs = {
				ResUtil.getDrawable(context, "hwmonitor_call"),
				ResUtil.getDrawable(context, "hwmonitor_screen"),
				ResUtil.getDrawable(context, "hwmonitor_gps"),
				ResUtil.getDrawable(context, "hwmonitor_audio"),
				ResUtil.getDrawable(context, "hwmonitor_vib"),
				ResUtil.getDrawable(context, "hwmonitor_headset"),
				ResUtil.getDrawable(context, "hwmonitor_key"),
				ResUtil.getDrawable(context, "hwmonitor_camera"),
				ResUtil.getDrawable(context, "hwmonitor_sensor") };
		this.icons = imgs;

	}

	/**
	 * 获取items个数。
	 */
	@Override
	public int getCount() {
		// The count comes from labels alone, so icons must hold at least as many entries.
		return this.labels.length;
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are exposed; callers work with positions only.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 获取items的view对象。
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Any exception or error while creating or binding the cell is swallowed, and the method
		// then returns convertView as it stands.
		try {
			if (convertView == null) {
				holder = new ViewHolder();
				// The holder caches the three child views, so recycled cells skip the id lookups.
				convertView = ResUtil.inflateLayout(context, "filetransfer_gridview_item");
				holder.icon = (ImageView) convertView.findViewById(ResUtil.getIdResource(context, "imageView1"));
				holder.label = (TextView) convertView.findViewById(ResUtil.getIdResource(context, "textView1"));
				holder.separator = (LinearLayout) convertView.findViewById(ResUtil.getIdResource(context, "seperator_r"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// Hides the separator on every third cell (positions 2, 5 and 8).
				if ((position + 1) % 3 == 0)
					holder.separator.setVisibility(View.GONE);

				holder.icon.setImageDrawable(this.icons[position]);

				holder.label.setText(this.labels[position]);
			} catch (Exception e) {
			} catch (Throwable e) {
			}
		} catch (Exception e) {
		} catch (Throwable e) {
		}
		return convertView;
	}

	/**
	 * items holder。
	 */
	private final class ViewHolder {
		public ImageView icon;
		public TextView label;
		public LinearLayout separator;
	}
}
