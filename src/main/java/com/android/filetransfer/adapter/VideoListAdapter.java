/*
 * Binds media items to file rows for a list view showing name, modified date, thumbnail and a
 * selection checkbox. The list is the caller's own ArrayList, or a later one passed to
 * setFileList, which also triggers a redraw. Each row's check state is read from
 * Activity_FileTransfer's shared selection by file, so it follows selections made anywhere in the
 * transfer screens.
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

/**
 * 文件（图片/视频）列表适配器
 * 
 */
public class VideoListAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * The empty list is replaced by the constructor argument, so the adapter shares the caller's
	 * list.
	 */
	private ArrayList<MediaItem> fileList = new ArrayList<MediaItem>();

	public VideoListAdapter(Context context, ArrayList<MediaItem> items)
	{
		this.context = context;
		this.fileList = items;
	}

	@Override
	public int getCount()
	{
		return fileList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	public void setFileList(ArrayList<MediaItem> fileList)
	{
		this.fileList = fileList;
		// Swapping the reference alone would not redraw, so the list view is notified right away.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FileItemHolder holder = null;
		View view = convertView;
		try
		{
			if (view == null)
			{
				holder = new FileItemHolder();
				view = ResUtil.inflateLayout(context, "filetransfer_file_item");
				holder.thumbView = (ImageView) view.findViewById(ResUtil.getIdResource(context, "imageView1"));
				holder.iconView = (ImageView) view.findViewById(ResUtil.getIdResource(context, "imageView2"));
				holder.checkBox = (CheckBox) view.findViewById(ResUtil.getIdResource(context, "checkBox1"));
				holder.nameView = (TextView) view.findViewById(ResUtil.getIdResource(context, "textView1"));
				holder.timeView = (TextView) view.findViewById(ResUtil.getIdResource(context, "textView3"));
				
				view.setTag(holder);
			}
			else
			{
				holder = (FileItemHolder) view.getTag();
			}

			String path = fileList.get(position).getPath();
			File file = new File(path);
			holder.nameView.setText(file.getName());
			holder.timeView.setText(MediaQuery.formatDate(file.lastModified()));
			// Thumbnails are requested square at a quarter of the screen width; for example, a
			// width of 1080 asks for 270 by 270.
			Bitmap bitmap = MediaQuery.getThumbnail(fileList.get(position).getThumbPath(), DeviceInfo.screenWidth / 4, DeviceInfo.screenWidth / 4);
        	// With no thumbnail, a generic video icon is shown and the second image view is
        	// hidden.
        	if (bitmap == null)
        	{
        		holder.thumbView.setImageDrawable(ResUtil.getDrawable(context, "filetransfer_vedioicon"));
        		holder.iconView.setVisibility(View.GONE);
        	}
        	else
        	{
        		holder.thumbView.setImageBitmap(bitmap);
        	}
        	// Both branches set the box, because a recycled row would otherwise keep the previous
        	// file's check state.
        	if(Activity_FileTransfer.isFileSelected(file))
        	{
        		holder.checkBox.setChecked(true);
        	}
        	else
        	{
        		holder.checkBox.setChecked(false);
        	}
		}
		catch (Exception e)
		{
			// Any failure while binding is printed and the row is still returned, possibly half
			// filled.
			e.printStackTrace();
		}
		
		return view;
	}
	
	private final class FileItemHolder
	{
		private ImageView thumbView;
		private ImageView iconView;
		private CheckBox checkBox;
		private TextView nameView;
		private TextView timeView;
	}

}
