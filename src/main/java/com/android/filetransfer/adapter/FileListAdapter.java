/*
 * Shows a directory listing in which each File becomes a row with an icon picked from its type,
 * its name, its last-modified date formatted by MediaQuery and a check box tied to the shared
 * selection in Activity_FileTransfer. Directories get the folder icon. For files the icon is
 * chosen from the lowercase extension, and apk files show the icon read from the package itself.
 * setFiles swaps the backing list and triggers a redraw, and getView recycles rows through a
 * FileViewHolder stored in the row's tag.
 */
package com.android.filetransfer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.filebrowser.util.ApkIconLoader;
import com.android.filetransfer.activity.Activity_FileTransfer;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.b.media.MediaQuery;

import java.io.File;
import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference from the constructor or setFiles, not copied; a null list makes getCount
     * throw NullPointerException.
     */
    private ArrayList<File> files = new ArrayList<File>();
    
    public FileListAdapter(Context context,ArrayList<File> files) {
        this.context = context;
        this.files = files;
    }
    
    @Override
    public int getCount() {
        return this.files.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setFiles(ArrayList<File> files){
        this.files = files;
        this.notifyDataSetChanged();
    }

    private final class FileViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView date;
        private CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder holder = null;
        try{
            if (convertView == null) {
                holder = new FileViewHolder();
                convertView = ResUtil.inflateLayout(context, "filetransfer_file_item");
                holder.icon = (ImageView) convertView.findViewById(ResUtil.getIdResource(context, "imageView1"));
                holder.name = (TextView) convertView.findViewById(ResUtil.getIdResource(context, "textView1"));
                holder.date = (TextView) convertView.findViewById(ResUtil.getIdResource(context, "textView3"));
                holder.checkBox = (CheckBox) convertView.findViewById(ResUtil.getIdResource(context, "checkBox1"));
                convertView.setTag(holder);
            } else {
                holder = (FileViewHolder) convertView.getTag();
            }
            try{
                File item = files.get(position);
                // This is the text after the last dot, lowercased. With no dot, lastIndexOf gives
                // -1, so substring(0) keeps the whole name: "README" becomes "readme" and falls to
                // the generic icon, while "Photo.JPG" becomes "jpg". A name ending in a dot yields
                // an empty string.
                String extention = item.getName().substring(item.getName().lastIndexOf(".") + 1).toLowerCase();
                // Directories are tested first, so a folder named like "music.mp3" still gets the
                // directory icon.
                if (item.isDirectory()) {
                    holder.icon.setImageResource(R.drawable.directory);
                } else {
                    // Extensions are compared exactly against the lists below. For "backup.tar.gz"
                    // only "gz" is seen, and it falls to the others icon.
                    if (extention.equals("txt") || extention.equals("java") || extention.equals("xml")|| extention.equals("html") || extention.equals("css") || extention.equals("properties")) {
                        holder.icon.setImageResource(R.drawable.txt_file);
                    } else if (extention.equals("epub")) {
                        holder.icon.setImageResource(R.drawable.epub);
                    } else if (extention.equals("doc") || extention.equals("docx")) {
                        holder.icon.setImageResource(R.drawable.word_icon);
                    } else if (extention.equals("zip") || extention.equals("rar")|| extention.equals("7z")) {
                        holder.icon.setImageResource(R.drawable.zip_icon);
                    } else if (extention.equals("pdf")) {
                        holder.icon.setImageResource(R.drawable.pdf_icon);
                    } else if (extention.equals("mp3")|| extention.equals("mid")) {
                        holder.icon.setImageResource(R.drawable.music);
                    } else if (extention.equals("rmvb") || extention.equals("wmv")|| extention.equals("avi") || extention.equals("dat")|| extention.equals("ts") || extention.equals("mp4")|| extention.equals("rm")|| extention.equals("3gp")|| extention.equals("mpeg")|| extention.equals("mov")|| extention.equals("vob")|| extention.equals("mkv")|| extention.equals("flv")|| extention.equals("f4v")) {
                        holder.icon.setImageResource(R.drawable.video_player);
                    } else if (extention.equals("apk")) {
                        // Only apk files load an icon from the file itself on each bind; every
                        // other type uses a bundled drawable resource.
                        Drawable drawable = ApkIconLoader.getApkIcon(this.context,item.getAbsolutePath());
                        holder.icon.setImageDrawable(drawable);
                    } else if (extention.equals("jpeg") || extention.equals("png")|| extention.equals("bmp") || extention.equals("jpg")) {
                        holder.icon.setImageResource(R.drawable.gallery);
                    } else {
                        holder.icon.setImageResource(R.drawable.others);
                    }
                }
                
                holder.name.setText(item.getName());
                holder.date.setText(MediaQuery.formatDate(item.lastModified()));
                
                // Only plain files show a check box; directories hide it with GONE so it takes no
                // space in the row.
                if(item.isFile()){
                    holder.checkBox.setVisibility(View.VISIBLE);
                }else{
                    holder.checkBox.setVisibility(View.GONE);
                }
                
                // The checked state is still set for hidden boxes, so a recycled row that switches
                // from directory to file never shows a stale mark.
                if(Activity_FileTransfer.isFileSelected(item)){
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
