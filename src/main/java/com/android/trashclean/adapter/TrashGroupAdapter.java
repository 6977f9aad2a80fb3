/*
 * List adapter for LeftoverDatabase.Entry groups. Each row shows the directory icon, the entry's
 * name, its ready-made size text and an unchecked checkbox. Rows are inflated from the same named
 * layout as the other trashclean adapters, and their views are cached in a ViewHolder tag for
 * reuse. setItems replaces the list reference and calls notifyDataSetChanged so the list redraws.
 */
package com.android.trashclean.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.filebrowser.util.LeftoverDatabase;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;

import java.util.ArrayList;

public class TrashGroupAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<LeftoverDatabase.Entry> items = new ArrayList<LeftoverDatabase.Entry>();

	/**
	 * Holds a row's child views. It is stored as the tag when the row is inflated and read back
	 * when the row is recycled.
	 */
	private final class ViewHolder {
		private ImageView icon;
		private TextView nameText;
		private TextView sizeText;
		private CheckBox checkBox;
	}

	public TrashGroupAdapter(Context context, ArrayList<LeftoverDatabase.Entry> items) {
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

	public void setItems(ArrayList<LeftoverDatabase.Entry> items) {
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
			LeftoverDatabase.Entry group = items.get(position);
			holder.icon.setImageResource(R.drawable.directory);
			holder.nameText.setText(group.name);
			// The size text is taken from the entry already formatted, whereas the file adapters
			// format a byte count here.
			holder.sizeText.setText(group.sizeText);
			holder.checkBox.setVisibility(View.VISIBLE);
			// Rows start unchecked, and the checkbox state is reset on every bind.
			holder.checkBox.setChecked(false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Because the return is in finally, an exception is only printed and the row view,
			// possibly half filled, is still returned.
			return view;
		}
	}

}
