/*
 * Supplies six grid cells, each an icon and a label taken from parallel arrays built once from
 * resources; the sixth label is empty. Cells reuse an inflated layout through a ViewHolder stored
 * as the view's tag. updateCount rewrites the first label, and the change shows only when the grid
 * next calls getView.
 */
package com.talvirio.guard.ui.appmgr;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.managementmaster.util.ResUtil;

public class Adapter_ApksMgrMain extends BaseAdapter {

	private Context mContext;

	private String[] nameArr = null;
	private Drawable[] iconArr = null;

	public Adapter_ApksMgrMain(Context context) {
		mContext = context;

		nameArr = new String[] { ResUtil.getString(mContext, "appmgr_update_header"),
				ResUtil.getString(mContext, "appmgr_installed_header"),
				ResUtil.getString(mContext, "appmgr_apks_header"),
				ResUtil.getString(mContext, "appmgr_move_header"),
				ResUtil.getString(mContext, "appmgr_installed_backup"),
				""};
		
		iconArr = new Drawable[] {ResUtil.getDrawable(mContext, "apkmgr_mainitem4"),
				ResUtil.getDrawable(mContext, "apkmgr_mainitem2"),
				ResUtil.getDrawable(mContext, "apkmgr_mainitem1"),
				ResUtil.getDrawable(mContext, "apkmgr_mainitem3"),
				ResUtil.getDrawable(mContext, "appmgr_backupicon"),
				ResUtil.getDrawable(mContext, "filetransfer_itemcheck1")};
	}

	@Override
	public int getCount() {
		// nameArr and iconArr must stay the same length, since getView indexes both by position.
		return nameArr.length;
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed; callers work by position only.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Any failure while inflating or binding is swallowed, and the view is returned as far as
		// it got.
		try {
			if (view == null) {
				viewHolder = new ViewHolder();
				view = ResUtil.inflateLayout(mContext, "filetransfer_gridview_item");
				viewHolder.imageView = (ImageView) view.findViewById(ResUtil.getIdResource(mContext, "imageView1"));
				viewHolder.textView = (TextView) view.findViewById(ResUtil.getIdResource(mContext, "textView1"));
				viewHolder.seperator_r =(LinearLayout)view.findViewById(ResUtil.getIdResource(mContext, "seperator_r"));
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// A cell ends a row of three when (position+1)%3 is zero, as for positions 2 and 5, so
			// its right separator is hidden.
			if ((position+1)%3==0) {
				viewHolder.seperator_r.setVisibility(View.GONE);
			}
			viewHolder.imageView.setImageDrawable(iconArr[position]);
			viewHolder.textView.setText(nameArr[position]);
		} catch (Exception e) {
		} catch (Throwable e) {
		}

		return view;
	}

	private final class ViewHolder {
		public TextView textView;
		public ImageView imageView;
		public LinearLayout seperator_r;
	}

	public void updateCount(String count) {
		// With count "3", the first label becomes the update header followed by (3); each call
		// starts again from the header text, so counts never stack.
		nameArr[0] = ResUtil.getString(mContext, "appmgr_update_header") + "(" + count + ")";
	}
}
