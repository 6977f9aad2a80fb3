/*
 * Supplies the nine head pictures for a picker view. Position n shows drawable
 * filetransfer_headpic_(n+1), loaded once in the constructor. getItem returns null and getItemId
 * returns 0, so callers must work from the position alone. Rows are reused through a holder kept
 * in the view's tag.
 */
package com.android.filetransfer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.managementmaster.util.ResUtil;

/**
 * 头像适配器
 * 
 *
 */
public class HeadPicAdapter extends BaseAdapter
{
	@SuppressWarnings("unused")
	private Context context;
	
	private Drawable headPics[] = null;

	public HeadPicAdapter(Context context)
	{
		this.context = context;
		// The order of this array defines the mapping: position 0 is picture 1, through position 8
		// for picture 9.
		this.headPics = new Drawable[] {
			ResUtil.getDrawable(context, "filetransfer_headpic_1"),
		    ResUtil.getDrawable(context, "filetransfer_headpic_2"),
		    ResUtil.getDrawable(context, "filetransfer_headpic_3"),
		    ResUtil.getDrawable(context, "filetransfer_headpic_4"),
		    ResUtil.getDrawable(context, "filetransfer_headpic_5"),
		    ResUtil.getDrawable(context, "filetransfer_headpic_6"),
		    ResUtil.getDrawable(context, "filetransfer_headpic_7"),
		    ResUtil.getDrawable(context, "filetransfer_headpic_8"),
		    ResUtil.getDrawable(context, "filetransfer_headpic_9")
		};
	}

	@Override
	public int getCount()
	{
		return headPics.length;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HeadPicHolder holder = null;
		View view = convertView;
		try
		{
			// A fresh row is inflated and its holder tagged. A recycled row reuses the tagged
			// holder, so its image is always overwritten below.
			if (view == null)
			{
				holder = new HeadPicHolder();
				view = ResUtil.inflateLayout(context, "filetransfer_userheader_item");
				
				holder.headImage = (ImageView) view.findViewById(ResUtil.getIdResource(context, "imageView1"));
				
				view.setTag(holder);
			}
			else
			{
				holder = (HeadPicHolder) view.getTag();
			}
			try
			{
				holder.headImage.setImageDrawable(headPics[position]);
			}
			catch (Throwable e)
			{

			}
		}
		catch (Throwable e)
		{
			// Any Throwable while building the row returns the current view, which is null if
			// inflation itself failed.
			return view;
		}

		return view;
	}
	
	private final class HeadPicHolder
	{
		private ImageView headImage;
	}

}
