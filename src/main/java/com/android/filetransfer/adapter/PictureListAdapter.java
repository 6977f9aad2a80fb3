/*
 * Lists pictures as rows of the shared file-item layout, showing each file's name, its
 * last-modified date, a thumbnail or placeholder icon and a check box tied to
 * Activity_FileTransfer's selection. The range between visibleStart and visibleEnd decides which
 * rows decode a real thumbnail. setPictures resets the end of that range to the list size, and
 * setVisibleRange sets both ends.
 */
package com.android.filetransfer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.filetransfer.activity.Activity_FileTransfer;
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.ResUtil;
import com.b.media.MediaItem;
import com.b.media.MediaQuery;

import java.io.File;
import java.util.ArrayList;

public class PictureListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MediaItem> pictures = new ArrayList<MediaItem>();
    /**
     * Positions from visibleStart up to but not including visibleEnd get decoded thumbnails. Both
     * start at 0, so no row decodes a thumbnail until setPictures or setVisibleRange widens the
     * range.
     */
    private int visibleStart = 0;
    private int visibleEnd = 0;
    
    public PictureListAdapter(Context context,ArrayList<MediaItem> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return this.pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    public void setPictures(ArrayList<MediaItem> pictures){
        this.pictures = pictures;
        // visibleStart is left as it was, so after setPictures the rows from visibleStart to the
        // end of the new list decode thumbnails. With start 0 and 40 pictures, that is positions 0
        // to 39.
        visibleEnd = this.pictures.size();
        this.notifyDataSetChanged();
    }
    
    /**
     * Only stores the range and requests no redraw, so rows already on screen keep their current
     * icon until the view next calls getView for them.
     */
    public void setVisibleRange(int start,int end){
        this.visibleStart = start;
        this.visibleEnd = end;
    }

    private final class PictureViewHolder {
        private ImageView icon;
        private CheckBox checkBox;
        private TextView name;
        private TextView date;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureViewHolder holder = null;
        try{
            if (convertView == null) {
                holder = new PictureViewHolder();
                convertView = ResUtil.inflateLayout(context, "filetransfer_file_item");
                holder.icon = (ImageView) convertView.findViewById(ResUtil.getIdResource(context, "imageView1"));
                holder.checkBox = (CheckBox) convertView.findViewById(ResUtil.getIdResource(context, "checkBox1"));
                holder.name = (TextView) convertView.findViewById(ResUtil.getIdResource(context, "textView1"));
                holder.date = (TextView) convertView.findViewById(ResUtil.getIdResource(context, "textView3"));
                convertView.setTag(holder);
            } else {
                holder = (PictureViewHolder) convertView.getTag();
            }
            try{
                MediaItem item = pictures.get(position);
                File f = new File(item.getPath());
                holder.name.setText(f.getName());
                holder.date.setText(MediaQuery.formatDate(f.lastModified()));
                // thumbnails are only decoded for rows inside the visible range
                if(position >= visibleStart && position < visibleEnd){
                    // The thumbnail target is a quarter of the screen width on both sides, for
                    // example 270 by 270 pixels on a screen 1080 pixels wide.
                    Bitmap thumb  = MediaQuery.getThumbnail(item.getPath(), DeviceInfo.screenWidth/4, DeviceInfo.screenWidth/4);
                    holder.icon.setImageBitmap(thumb);
                }else{
                    holder.icon.setImageDrawable(ResUtil.getDrawable(this.context, "filetransfer_pictureicon"));
                }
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
