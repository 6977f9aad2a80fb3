/*
 * Provides four rows labelled from the string resources order_name, order_type, order_size and
 * order_date, in that order, and marks one row with a point drawable. The caller passes the first
 * marked index to the constructor and changes it later with setSelected, which repaints the list.
 */
package com.android.filebrowser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;

public class OrderAdapter extends BaseAdapter{
	private Context context;
	private String[] orderNames=null;
	/**
	 * Index into orderNames of the marked row; a value outside 0 to 3 marks no row.
	 */
	private int selected=0;
	
	public OrderAdapter(Context context,int selectedPos){
		this.context=context;
		String name=ResUtil.getString(context, "order_name");
		String type=ResUtil.getString(context, "order_type");
		String size=ResUtil.getString(context, "order_size");
		String date=ResUtil.getString(context, "order_date");
		orderNames=new String[]{name,type,size,date};
		selected=selectedPos;
	}
	@Override
	public int getCount() {
		return orderNames.length;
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
		
		try {
			OrderViewHolder orderViewHolder=null;
			if(convertView==null){
				orderViewHolder=new OrderViewHolder();
				convertView=ResUtil.inflateLayout(context, "filebrowser_dialog_order_item");
				orderViewHolder.pointView=(ImageView) convertView.findViewById(ResUtil.getIdResource(context,"iv_order_point"));
				orderViewHolder.typeView=(TextView) convertView.findViewById(ResUtil.getIdResource(context,"tv_order_type"));
				orderViewHolder.lineView=(LinearLayout) convertView.findViewById(ResUtil.getIdResource(context,"line"));
				convertView.setTag(orderViewHolder);
			}else{
				orderViewHolder=(OrderViewHolder) convertView.getTag();
			}
			try {
				if(selected==position){
					orderViewHolder.pointView.setBackgroundResource(R.drawable.filebrowser_order_point);
				}else{
					// Resource 0 clears the background, which is needed because a recycled row may
					// still show the point from the row it held before.
					orderViewHolder.pointView.setBackgroundResource(0);
				}
				//最后一项的横线不显示
				if(position==orderNames.length-1){
					orderViewHolder.lineView.setVisibility(View.GONE);
				}else
					orderViewHolder.lineView.setVisibility(View.VISIBLE);
				orderViewHolder.typeView.setText(orderNames[position]);
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}finally{
			// Exceptions from either try block are dropped without logging, and the view is
			// returned from finally in every case.
			return convertView;
		}
	
	}
	public void setSelected(int position){
		this.selected=position;
		notifyDataSetChanged();
	}
	private final class OrderViewHolder {
		public ImageView pointView;
		public TextView typeView;
		public LinearLayout lineView;
	}

}
