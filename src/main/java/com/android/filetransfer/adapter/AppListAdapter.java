/*
 * Binds a list of installed application records to rows of the shared file-item layout. Each row
 * shows the icon read from the application's package file, that file's name, its formatted size
 * and a check box that mirrors whether Activity_FileTransfer reports the file as selected. The
 * adapter holds a reference to the caller's list rather than a copy, and setApps swaps in a new
 * list and asks the attached view to redraw. getView reuses convertView through a holder stored in
 * its tag, so views are looked up only when a row is first inflated.
 */
package com.android.filetransfer.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.filebrowser.util.ApkIconLoader;
import com.android.filetransfer.activity.Activity_FileTransfer;
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.ResUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The empty list here is replaced by whatever the constructor receives; a null list there
     * makes getCount throw NullPointerException.
     */
    private List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
    
    public AppListAdapter(Context context,List<ApplicationInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return this.apps.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    public void setApps(List<ApplicationInfo> apps){
        this.apps = apps;
        this.notifyDataSetChanged();
    }
    
    private final class AppViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView size;
        private CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder = null;
        try{
            // Views are found by resource name through ResUtil only for a freshly inflated row; a
            // recycled row brings back the holder set as its tag below.
            if (convertView == null) {
                holder = new AppViewHolder();
                convertView = ResUtil.inflateLayout(context, "filetransfer_file_item");
                holder.icon = (ImageView) convertView.findViewById(ResUtil.getIdResource(context, "imageView1"));
                holder.name = (TextView) convertView.findViewById(ResUtil.getIdResource(context, "textView1"));
                holder.size = (TextView) convertView.findViewById(ResUtil.getIdResource(context, "textView3"));
                holder.checkBox = (CheckBox) convertView.findViewById(ResUtil.getIdResource(context, "checkBox1"));
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }
            // Binding failures are caught here, apart from inflation, so the row is still
            // returned. Its views keep whatever they showed before, which for a recycled row is
            // the previous item.
            try{
                ApplicationInfo app = this.apps.get(position);
                // The row describes the package file at sourceDir, so the name shown is that
                // file's name and not an application label, and selection is tracked by this File.
                File f = new File(app.sourceDir);
                Drawable icon = ApkIconLoader.getApkIcon(this.context,f.getAbsolutePath());
                String fileName = f.getName();
                String size = DeviceInfo.formatFileSize(f.length());
                holder.icon.setImageDrawable(icon);
                holder.name.setText(fileName);
                holder.size.setText(size);
                // The checked state is recomputed from the shared selection on every bind, so a
                // recycled row never carries another item's check mark.
                if(Activity_FileTransfer.isFileSelected(f)){
                    holder.checkBox.setChecked(true);
                }else{
                    holder.checkBox.setChecked(false);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }catch(Exception e){
            e.printStackTrace();
        }catch(Throwable t){
            
        }
        
        return convertView;
    }
}
