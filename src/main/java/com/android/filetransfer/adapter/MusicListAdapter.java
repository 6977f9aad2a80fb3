/*
 * Lists songs as rows of the shared file-item layout. Each MediaItem is turned into a File from
 * its path, and the row shows a fixed music icon, the file's name, its size formatted by
 * DeviceInfo and a check box that mirrors Activity_FileTransfer's selection. setSongs replaces the
 * backing list and asks the view to redraw, and getView reuses rows through a SongViewHolder
 * stored in the row's tag.
 */
package com.android.filetransfer.adapter;

import android.content.Context;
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

import java.io.File;
import java.util.ArrayList;

public class MusicListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference from the constructor or setSongs; a null list makes getCount throw
     * NullPointerException.
     */
    private ArrayList<MediaItem> songs = new ArrayList<MediaItem>();
    
    public MusicListAdapter(Context context,ArrayList<MediaItem> songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public int getCount() {
        return this.songs.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    public void setSongs(ArrayList<MediaItem> songs){
        this.songs = songs;
        this.notifyDataSetChanged();
    }

    private final class SongViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView size;
        private CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongViewHolder holder = null;
        try{
            if (convertView == null) {
                holder = new SongViewHolder();
                convertView = ResUtil.inflateLayout(context, "filetransfer_file_item");
                holder.icon = (ImageView) convertView.findViewById(ResUtil.getIdResource(context, "imageView1"));
                holder.title = (TextView) convertView.findViewById(ResUtil.getIdResource(context, "textView1"));
                holder.size = (TextView) convertView.findViewById(ResUtil.getIdResource(context, "textView3"));
                holder.checkBox = (CheckBox) convertView.findViewById(ResUtil.getIdResource(context, "checkBox1"));
                convertView.setTag(holder);
            } else {
                holder = (SongViewHolder) convertView.getTag();
            }
            try{
                MediaItem info = songs.get(position);
                // The title shown is the file name taken from the item's path. File.length returns
                // 0 for a path that does not exist, so a missing file shows a zero size rather
                // than an error.
                File f = new File(info.getPath());
                String size = DeviceInfo.formatFileSize(f.length());
                holder.icon.setImageDrawable(ResUtil.getDrawable(this.context, "filetransfer_musicicon"));
                holder.title.setText(f.getName());
                holder.size.setText(size);
                // Selection is looked up by File on each bind, so the check mark follows the file
                // rather than the recycled row.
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
