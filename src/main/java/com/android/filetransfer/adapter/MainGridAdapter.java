/*
 * Feeds the file-transfer home grid with six fixed entries, each a label and an icon looked up by
 * name through ResUtil in the constructor. The label and icon arrays are built once and run in
 * parallel, so position i shows labels[i] with icons[i], and getCount follows the label array's
 * length. getView inflates the grid item layout only for new cells, keeps the icon, label and
 * right-hand separator in a GridViewHolder tag, then binds the cell.
 */
package com.android.filetransfer.adapter;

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
 * 类描述：文件传送主界面Adapter
 */
public class MainGridAdapter extends BaseAdapter {
    private Context context;
    private String[] labels = null;
    private Drawable[] icons = null;

    public MainGridAdapter(Context context) {
        this.context = context;
        // Labels come from string resources looked up by name, and their order fixes each entry's
        // position in the grid.
        String pictureName = ResUtil.getString(this.context, "picture");
        String applicationName = ResUtil.getString(this.context, "application");
        String vedioName = ResUtil.getString(this.context, "vedio");
        String musicName = ResUtil.getString(this.context, "music");
        String fileName = ResUtil.getString(this.context, "file");
        String connectmanagerName = ResUtil.getString(this.context, "connectmanager");
        String[] mainLabels = { pictureName, applicationName, vedioName, musicName, fileName,
                connectmanagerName };

        // The drawable numbers do not follow the label order: position 0 gets mainitem6, position
        // 1 gets mainitem4, and so on. Reordering either array changes which icon sits beside
        // which label.
        Drawable drawable1 = ResUtil.getDrawable(this.context, "filetransfer_mainitem6");
        Drawable drawable2 = ResUtil.getDrawable(this.context, "filetransfer_mainitem4");
        Drawable drawable3 = ResUtil.getDrawable(this.context, "filetransfer_mainitem2");
        Drawable drawable4 = ResUtil.getDrawable(this.context, "filetransfer_mainitem5");
        Drawable drawable5 = ResUtil.getDrawable(this.context, "filetransfer_mainitem3");
        Drawable drawable6 = ResUtil.getDrawable(this.context, "filetransfer_mainitem1");
        Drawable[] mainIcons = { drawable1, drawable2, drawable3, drawable4,
                drawable5, drawable6 };
        labels = mainLabels;
        icons = mainIcons;
    }

    @Override
    public int getCount() {
        return this.labels.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private final class GridViewHolder {
        public ImageView icon;
        public TextView label;
        public LinearLayout separator;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder = null;
        View view = null;
        try {
            if (convertView == null) {
                holder = new GridViewHolder();
                view = ResUtil.inflateLayout(context, "filetransfer_gridview_item");
                holder.icon = (ImageView) view.findViewById(ResUtil.getIdResource(context, "imageView1"));
                holder.label = (TextView) view.findViewById(ResUtil.getIdResource(context, "textView1"));
                holder.separator = (LinearLayout) view.findViewById(ResUtil.getIdResource(context, "seperator_r"));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GridViewHolder) view.getTag();
            }
            try{
                // the last item of each row of three has no right separator
                if ((position + 1) % 3 == 0) {
                    // With three columns, positions 2 and 5 are the ones where (position + 1)
                    // divides by 3.
                    holder.separator.setVisibility(View.GONE);
                }
                // Binding errors are caught silently at both levels with no logging, so a failed
                // cell keeps whatever it showed before.
                holder.icon.setImageDrawable(this.icons[position]);
                holder.label.setText(this.labels[position]);
            }catch(Exception e){
                
            }catch(Throwable t){
                
            }
        } catch (Exception e) {
        } catch (Throwable t) {
        }
        return view;
    }
}
