/*
 * List adapter that shows CacheItem entries as rows with an icon, a name, a formatted cache size
 * and a checkbox. Each row is inflated by layout name through ResUtil, and its child views are
 * cached in a ViewHolder stored as the row's tag, so a recycled row skips the view lookups.
 * setItems swaps the list reference and calls notifyDataSetChanged so the list redraws.
 */
package com.android.trashclean.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.ResUtil;
import com.android.trashclean.cleaner.CacheItem;

import java.util.ArrayList;
import java.util.List;

public class BigFileAdapter extends BaseAdapter {
	private Context context;
	private List<CacheItem> items = new ArrayList<CacheItem>();

	/**
	 * Holds a row's child views. It is stored as the row's tag when the row is inflated and read
	 * back when the row is recycled.
	 */
	private final class ViewHolder {
		private ImageView icon;
		private TextView nameText;
		private TextView sizeText;
		private CheckBox checkBox;
	}

	public BigFileAdapter(Context context, List<CacheItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setItems(ArrayList<CacheItem> items) {
		this.items = items;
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
				// The layout and the view ids are looked up by name at runtime through ResUtil
				// rather than through R constants.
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
			CacheItem item = items.get(position);
			holder.icon.setBackgroundDrawable(item.icon);
			holder.nameText.setText(item.name);
			holder.sizeText.setText(DeviceInfo
					.formatFileSize(item.cacheSize));
			holder.checkBox.setVisibility(View.VISIBLE);
			// Every row is shown checked. The checkbox state is reset on each bind and is never
			// written back to the item.
			holder.checkBox.setChecked(true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Returning from finally means an exception during binding is only printed. The row is
			// still returned, possibly half filled, or null if inflation itself threw.
			return view;
		}
	}

}
