/*
 * Supplies the six cells of the trash-clean home grid. The constructor loads the labels and icons
 * by resource name into two parallel arrays indexed by grid position. getView inflates a cell or
 * reuses one, keeps a ViewHolder in the view tag, and fills the cell from both arrays at the same
 * position.
 */
package com.android.trashclean.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.managementmaster.util.ResUtil;

public class MainGridAdapter extends BaseAdapter {

	/**
	 * Parallel arrays: index i of each belongs to the same cell, and that index is the "page"
	 * value Activity_Main5 sends on a click.
	 */
	private String labels[] = null;
    private Drawable icons[] = null;
    private Context context;

    @Override
    public int getCount() {
        // The count comes from labels, so icons must be at least as long.
        return labels.length;
    }

	public MainGridAdapter(Context context) {
		super();
		this.context = context;
		// The sixth label is an empty string, matching the placeholder cell that Activity_Main5
		// ignores.
		String[] labels = new String[]{ResUtil.getString(context, "cache"),
		                               ResUtil.getString(context, "browserrecord"),
		                               ResUtil.getString(context, "bigfile"), 
		                               ResUtil.getString(context, "restfile"),
		                               ResUtil.getString(context, "memory_management"),
		                               ""};
		Drawable[] icons = new Drawable[]{
				                          ResUtil.getDrawable(context, "trashclean_cache"),
				                          ResUtil.getDrawable(context, "trashclean_record"),
				                          ResUtil.getDrawable(context, "trashclean_big"),
				                          ResUtil.getDrawable(context, "trashclean_rest"),
				                          ResUtil.getDrawable(context, "transhclean_memeryclean"),
				                          ResUtil.getDrawable(context, "filetransfer_itemcheck1")
		};
		this.labels = labels;
		this.icons = icons;
	}

	@Override
    public Object getItem(int position) {
        // getItem and getItemId carry no data, so callers work only with the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    
    private final class ViewHolder {
        public ImageView icon;
        public TextView title;
        public LinearLayout separator;
    }
    
    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        ViewHolder holder;
        try{
            if (v == null) {
                holder = new ViewHolder();

                v = ResUtil.inflateLayout(context, "filetransfer_gridview_item");
                holder.icon = (ImageView) v.findViewById(ResUtil.getIdResource(context, "imageView1"));
                holder.title = (TextView) v.findViewById(ResUtil.getIdResource(context, "textView1"));
                holder.separator = (LinearLayout) v.findViewById(ResUtil.getIdResource(context, "seperator_r"));
                // The holder is stored in the tag, so a recycled cell skips the findViewById
                // lookups.
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            try{
                // the last column of each row has no separator
                if ((pos+1)%3 == 0){
                    holder.separator.setVisibility(View.GONE);
                }
                holder.icon.setImageDrawable(icons[pos]);
                holder.title.setText(labels[pos]);
            }catch(Throwable ex){
            }
            
        }catch(Throwable ex){
        }

        // Any exception leaves the cell as inflated or recycled, and it is still returned.
        return v;
    }
}
