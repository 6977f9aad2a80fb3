/*
 * Binds MediaItem entries to rows that show a thumbnail or fixed icon, the file name and its
 * formatted size, with a checkbox on each row. A checkbox click goes through toggleSelection,
 * which updates the checkedStates flag map and the ordered selectedPositions list. The owning
 * Activity_Base_Media is then shown the new count, or asked to hide its selection bar when the
 * count drops to zero. setItems replaces the data and resets both selection structures; mediaType,
 * fixed at construction, picks how the icon is made.
 */
package com.android.filebrowser.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.filebrowser.activity.Activity_Base_Media;
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.ResUtil;
import com.b.media.MediaItem;
import com.b.media.MediaQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileSelectAdapter extends BaseAdapter {
	private ArrayList<MediaItem> items = new ArrayList<MediaItem>();
	private Activity_Base_Media activity;
	private HashMap<Integer,Boolean> checkedStates;
	private List<Integer> selectedPositions=new ArrayList<Integer>();
	/**
	 * In getView, 0 draws a thumbnail from the item's path, 1 from its thumb path, and 2 sets a
	 * fixed icon. Any other value leaves the icon untouched, which on a recycled row is the
	 * previous row's icon.
	 */
	private int mediaType=0;
	
	public FileSelectAdapter(Activity_Base_Media activity,ArrayList<MediaItem> items,int type){
		this.activity=activity;
		this.items=items;
		this.mediaType=type;
		checkedStates=new HashMap<Integer, Boolean>();
		for(int i=0;i<items.size();i++){
			checkedStates.put(i, false);
		}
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
	/**
	 * The listener is notified before checkedStates is rebuilt; the selection starts again, as when
	 * the last box is unchecked.
	 */
	public void setItems(ArrayList<MediaItem> items){
		this.items=items;
		selectedPositions.clear();
		activity.hideSelectionBar();
		notifyDataSetChanged();
		//初始化checkBox
		checkedStates=new HashMap<Integer, Boolean>();
		for(int i=0;i<items.size();i++){
			checkedStates.put(i, false);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			FileViewHolder fileViewHolder=null;
			if(convertView!=null){
				fileViewHolder=(FileViewHolder) convertView.getTag();
			}else{
				fileViewHolder=new FileViewHolder();
				convertView=ResUtil.inflateLayout(activity, "filebrowser_file_item");
				fileViewHolder.icon=(ImageView) convertView.findViewById(ResUtil.getIdResource(activity,"imageView1"));
				fileViewHolder.name=(TextView) convertView.findViewById(ResUtil.getIdResource(activity,"textView1"));
				fileViewHolder.size=(TextView) convertView.findViewById(ResUtil.getIdResource(activity,"textView3"));
				fileViewHolder.checkBox=(CheckBox) convertView.findViewById(ResUtil.getIdResource(activity,"checkBox1"));
				convertView.setTag(fileViewHolder);
			}
			String fullPath=items.get(position).getPath();
			File file=new File(fullPath);
			String size=DeviceInfo.formatFileSize(file.length()); 
			switch (mediaType) {
			case 0:
				// Thumbnails are requested at a quarter of the screen width in both directions, so
				// 270 by 270 on a screen 1080 pixels wide. A null result falls back to a fixed
				// drawable.
				Bitmap picBitmap=MediaQuery.getThumbnail(fullPath, DeviceInfo.screenWidth/4, DeviceInfo.screenWidth/4);
				if(picBitmap==null){
					fileViewHolder.icon.setImageDrawable(ResUtil.getDrawable(activity, "filetransfer_pictureicon"));
				}else
					fileViewHolder.icon.setImageBitmap(picBitmap);
				break;
			case 1:
				Bitmap videoBitmap=MediaQuery.getThumbnail(items.get(position).getThumbPath(), DeviceInfo.screenWidth/4, DeviceInfo.screenWidth/4);
				if(videoBitmap==null){
					fileViewHolder.icon.setImageDrawable(ResUtil.getDrawable(activity, "filetransfer_vedioicon"));
				}else
					fileViewHolder.icon.setImageBitmap(videoBitmap);
				break;
			case 2:
				fileViewHolder.icon.setImageDrawable(ResUtil.getDrawable(activity, "filetransfer_musicicon"));
				break;

			default:
				break;
			}
			 fileViewHolder.name.setText(file.getName());
			 fileViewHolder.size.setText(size);
			 // The checkbox state is read from checkedStates on every bind, so a recycled row
			 // shows this row's state and not the previous one's.
			 fileViewHolder.checkBox.setChecked(checkedStates.get(position));
			 // A new listener is set on every bind so that the captured position is the row now
			 // shown. Keeping the old listener would toggle whichever row the view displayed
			 // before.
			 fileViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// toggleSelection already repaints the list, and the count read after it
					// includes this click.
					FileSelectAdapter.this.toggleSelection(position);
					Log.i("robin", "robin add - position is " + position);
					int selectedCount = FileSelectAdapter.this.getSelectedCount();
					if (selectedCount > 0) {
						activity.showSelectedCount(selectedCount);
					} else {
						activity.hideSelectionBar();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			return convertView;
		}
	}

	public void clearSelection(){
		for(int i=0; i<items.size(); i++){
			checkedStates.put(i,false);
		}
		selectedPositions.removeAll(selectedPositions);
		notifyDataSetChanged();
	}
	public void selectAll(){
		selectedPositions.clear();
		for(int i=0; i<items.size(); i++){
			checkedStates.put(i,true);
			selectedPositions.add(i);
		}
		notifyDataSetChanged();
	}
	public void toggleSelection(int position){
		boolean isChecked = checkedStates.get(position);
		if (isChecked) {
			checkedStates.put(position, false);
			// The Object cast selects List.remove(Object), removing the index value instead of the
			// element stored at that index.
			selectedPositions.remove((Object)position);
		} else {
			checkedStates.put(position, true);
			selectedPositions.add(position);
		}
		notifyDataSetChanged();
	}
	
	public int getSelectedCount(){
		return selectedPositions.size();
	}
	
	public List<Integer> getSelectedPositions() {
		return selectedPositions;
	}
	
	private final class FileViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView size;
		private CheckBox checkBox;
	}
}
