/*
 * Binds a list of File objects to rows. Each row gets an icon chosen from whether the entry is a
 * directory and from its lowercased extension, plus its name and its formatted last-modified time.
 * Selection is kept in two structures that the public methods update together. checkedStates maps
 * each row index to a flag, which getView turns into a pressed background. selectedPositions lists
 * the checked indexes in the order they were checked. The flag map is filled once, for the list's
 * size at construction, and every change calls notifyDataSetChanged so visible rows repaint.
 */
package com.android.filebrowser.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.filebrowser.util.ApkIconLoader;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.b.media.MediaQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileIconAdapter extends BaseAdapter {
	private ArrayList<File> files = new ArrayList<File>();
	/**
	 * Checked row indexes in the order they were checked. getSelectedPositions returns this same
	 * list, so callers see later changes.
	 */
	private List<Integer> selectedPositions=new ArrayList<Integer>();
	private Context context;
	private HashMap<Integer,Boolean> checkedStates;
	
	public FileIconAdapter(Context context,ArrayList<File> files){
		this.context=context;
		this.files=files;
		
		checkedStates=new HashMap<Integer, Boolean>();
		for(int i=0;i<files.size();i++){
			checkedStates.put(i, false);
		}
	}
	
	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		try {
			FileIconViewHolder fileViewHolder=null;
			if(convertView!=null){
				fileViewHolder=(FileIconViewHolder) convertView.getTag();
				view=convertView;
			}else{
				fileViewHolder=new FileIconViewHolder();
				view=ResUtil.inflateLayout(context, "filebrowser_file_item");
				fileViewHolder.icon=(ImageView) view.findViewById(ResUtil.getIdResource(context,"imageView1"));
				fileViewHolder.name=(TextView) view.findViewById(ResUtil.getIdResource(context,"textView1"));
				fileViewHolder.date=(TextView) view.findViewById(ResUtil.getIdResource(context,"textView3"));
				fileViewHolder.checkBox=(CheckBox) view.findViewById(ResUtil.getIdResource(context,"checkBox1"));
				view.setTag(fileViewHolder);
			}
			File file=files.get(position);
			// Takes the text after the last dot and lowercases it. "Photo.JPG" gives "jpg" and the
			// gallery icon. A name with no dot, such as "README", yields the whole name "readme",
			// which matches nothing and gets the others icon.
			String fileType=file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase();
			if(file.isDirectory()){
				fileViewHolder.icon.setImageResource(R.drawable.directory);
			}else{
				if(fileType.equals("txt") || fileType.equals("java") || fileType.equals("xml")
						|| fileType.equals("html") || fileType.equals("css") || fileType.equals("properties")){
					fileViewHolder.icon.setImageResource(R.drawable.txt_file);
				}else if(fileType.equals("epub")){
					fileViewHolder.icon.setImageResource(R.drawable.epub);
				}else if(fileType.equals("doc") || fileType.equals("docx")){
					fileViewHolder.icon.setImageResource(R.drawable.word_icon);
				}else if(fileType.equals("zip") || fileType.equals("rar") || fileType.equals("7z")){
					fileViewHolder.icon.setImageResource(R.drawable.zip_icon);
				}else if(fileType.equals("pdf")){
					fileViewHolder.icon.setImageResource(R.drawable.pdf_icon);
				}else if(fileType.equals("mp3") || fileType.equals("mid")){
					fileViewHolder.icon.setImageResource(R.drawable.music);
				}else if(fileType.equals("rmvb") || fileType.equals("wmv") || fileType.equals("avi")
						|| fileType.equals("dat") || fileType.equals("ts") || fileType.equals("mp4")
						|| fileType.equals("rm") || fileType.equals("3gp") || fileType.equals("mpeg")
						|| fileType.equals("mov") || fileType.equals("vob") || fileType.equals("mkv")
						|| fileType.equals("flv") || fileType.equals("f4v")){
					fileViewHolder.icon.setImageResource(R.drawable.video_player);
				}else if(fileType.equals("apk")){
					// APK files get an icon read by ApkIconLoader from the package at its absolute
					// path, instead of a fixed drawable.
					Drawable drawable=ApkIconLoader.getApkIcon(context, file.getAbsolutePath());
					fileViewHolder.icon.setImageDrawable(drawable);
				}else if(fileType.equals("jpeg") || fileType.equals("png") || fileType.equals("bmp")
						|| fileType.equals("jpg")){
					fileViewHolder.icon.setImageResource(R.drawable.gallery);
				}else{
					fileViewHolder.icon.setImageResource(R.drawable.others);
				}
			}
			 fileViewHolder.name.setText(file.getName());
			 fileViewHolder.date.setText(MediaQuery.formatDate(file.lastModified()));
			 // The checkbox in the shared row layout is always hidden here; selection shows only
			 // through the row background below.
			 fileViewHolder.checkBox.setVisibility(View.GONE);
			 
			 // Both branches set the background, because a recycled row may still carry the
			 // pressed background of the row it showed before.
			 if (checkedStates.get(position) == true) {
				 view.setBackgroundResource(R.drawable.master_gridviewpressed);
			 } else {
				 view.setBackgroundColor(context.getResources().getColor(R.color.transparent_background));
			 }
			 
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Returning from finally means an exception while binding is printed, and the view, as
			// far as it was prepared, is still returned.
			return view;
		}
	}
	
	public void clearSelection(){
		for(int i=0; i<files.size(); i++){
			checkedStates.put(i,false);
		}
		selectedPositions.removeAll(selectedPositions);
		notifyDataSetChanged();
	}
	public void selectAll(){
		selectedPositions.clear();
		for(int i=0; i<files.size(); i++){
			checkedStates.put(i,true);
			selectedPositions.add(i);
		}
		notifyDataSetChanged();
	}
	public void toggleSelection(int position){
		boolean isChecked = checkedStates.get(position);
		if (isChecked) {
			checkedStates.put(position, false);
			// The cast to Object calls List.remove(Object), which removes the value equal to
			// position; remove(int) would instead remove the element stored at that index.
			selectedPositions.remove((Object)position);
		} else {
			checkedStates.put(position, true);
			selectedPositions.add(position);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Scans every index and keeps the last checked one, so it returns the highest checked index.
	 * With rows 2 and 5 checked it returns 5. With none checked it returns 0, the same result as
	 * when only row 0 is checked.
	 */
	public int getLastSelectedPosition() {
		int pos = 0;
		for (int i = 0; i < files.size(); i++) {
			if (checkedStates.get(i) == true)
				pos = i;
		}
		return pos;
	}
	
	public int getSelectedCount(){
		return selectedPositions.size();
	}
	
	public List<Integer> getSelectedPositions() {
		return selectedPositions;
	}
	
	private final class FileIconViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView date;
		private CheckBox checkBox;
	}


}
