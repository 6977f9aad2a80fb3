/*
 * Shows a list of strings as rows, each inflated from the layout resource given to the
 * constructor, with the string set into the TextView whose id is catalog_item. A recycled row is
 * reused as it is. getView casts the row to LinearLayout, so the layout's root must be one.
 */
package com.android.filebrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.managementmaster.R;

import java.util.List;

public class CatalogAdapter extends ArrayAdapter<String> {
	
	private int layoutResource;
	private LayoutInflater inflater;
	
	public CatalogAdapter(Context context, int layoutResource,
			List<String> objects) {
		super(context, layoutResource, objects);
		this.layoutResource = layoutResource;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout itemLayout = null;
		if (convertView == null)
			itemLayout = (LinearLayout)inflater.inflate(layoutResource, null);
		else
			itemLayout = (LinearLayout)convertView;
		((TextView)itemLayout.findViewById(R.id.catalog_item)).setText(getItem(position));
		return itemLayout;
	}
}
