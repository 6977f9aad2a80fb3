/*
 * Lists FileEntry rows, each showing a name, a total size, an available size and a horizontal
 * usage bar built from child ImageViews. getView fills the text, then calls drawUsageBar. That
 * method records the bar's width in the shared barWidth field through a one-shot layout listener,
 * and 300 ms later rebuilds the bar from that width. Segment widths are proportional to total. Row
 * 0, and every row in debug mode, gets one segment for total minus available. Other rows get one
 * segment per indexed type code plus a remainder segment.
 */
package com.android.filebrowser.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.filebrowser.util.AppFlags;
import com.android.filebrowser.util.FileIndexDb;
import com.android.filebrowser.util.FileIndexDb.FileIndexEntry;
import com.android.filebrowser.util.FileEntry;
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.ResUtil;

import java.util.ArrayList;

public class MemoryStatusAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<FileEntry> items;
	/**
	 * Bar width in pixels, written by whichever row's layout listener ran last and read by every
	 * delayed draw. It stays 0 until a layout pass has run, and until then every segment is 0
	 * wide.
	 */
	private int barWidth = 0;
	
	public MemoryStatusAdapter(Context context,ArrayList<FileEntry> items){
		this.context=context;
		this.items=items;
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
	
	public void setItems(ArrayList<FileEntry> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StatusViewHolder statusViewHolder=null;
		View view=convertView;
		try {
			if(convertView!=null){
				statusViewHolder=(StatusViewHolder) convertView.getTag();
				view=convertView;
			}else{
				statusViewHolder=new StatusViewHolder();
				view=ResUtil.inflateLayout(context, "filebrowser_status_item");
				statusViewHolder.statusBar=(LinearLayout) view.findViewById(ResUtil.getIdResource(context,"ll_status"));
				statusViewHolder.infoLayout=(LinearLayout) view.findViewById(ResUtil.getIdResource(context,"ll_infor"));
				statusViewHolder.nameView=(TextView) view.findViewById(ResUtil.getIdResource(context,"tv_name"));
				statusViewHolder.totalView=(TextView) view.findViewById(ResUtil.getIdResource(context,"tv_total"));
				statusViewHolder.availableView=(TextView) view.findViewById(ResUtil.getIdResource(context,"tv_av"));
				view.setTag(statusViewHolder);
			}
			long total=items.get(position).getSize();
			// The available figure is read from getModifiedTime, so the entries passed in must
			// carry that value in this field.
			long available=items.get(position).getModifiedTime();
			statusViewHolder.nameView.setText(items.get(position).getName());
			statusViewHolder.totalView.setText(DeviceInfo.formatFileSize(total));
			statusViewHolder.availableView.setText(DeviceInfo.formatFileSize(available));
			//draw usage bar by data
			drawUsageBar(view, total, available,position);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			return view;
		}
	
	}
	
	private void drawUsageBar(View view,final long total,final long available,final int position){
		final StatusViewHolder holder=(StatusViewHolder) view.getTag();
		ViewTreeObserver vto=holder.statusBar.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so each drawUsageBar call
				// measures the bar only once.
				holder.statusBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				barWidth=holder.statusBar.getWidth();
			}
		});
		Handler handler=new Handler();
		// new Handler() binds to the looper of the thread calling getView, so the runnable runs
		// there after 300 ms. By then the layout listener above has normally set barWidth.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					//draw others used bar
					//add and remove a placeholder view before rebuilding the bar
					TextView tv=new TextView(context);
					holder.statusBar.addView(tv);
					holder.statusBar.removeAllViews();//清空布局
					ImageView others=new ImageView(context);
					others.setBackgroundDrawable(ResUtil.getDrawable(context, "memory_status_others_used"));
					int oWidth=0;
					if(total!=0)
						oWidth=(int) ((total-available)*barWidth/total);
					LinearLayout.LayoutParams olp=new LinearLayout.LayoutParams(oWidth, LinearLayout.LayoutParams.MATCH_PARENT);
					others.setLayoutParams(olp);
					holder.statusBar.addView(others);
					//draw used bar by type
					if(position>0 && !AppFlags.debugMode){
						holder.statusBar.removeAllViews();//清空布局
						FileIndexDb indexDb = new FileIndexDb(context);		
						long used_type=0;
						for(int i=1;i<7;i++){
							long typeUsed=0;
							// Type codes 1 to 6 are each queried with position-1 as the second
							// argument, and their entries' sizes are summed. The switch below
							// gives each code its own drawable.
							ArrayList<FileIndexEntry> entries=indexDb.getIndexedFiles(i, position-1);
							for(FileIndexEntry entry:entries){
								typeUsed+=entry.size;
							}
							used_type+=typeUsed;
							ImageView imageView=new ImageView(context);
							switch (i) {
							case 1:
								imageView.setBackgroundDrawable(ResUtil.getDrawable(context, "memory_status_music_used"));
								break;
							case 2:
								imageView.setBackgroundDrawable(ResUtil.getDrawable(context, "memory_status_video_used"));
								break;
							case 3:
								imageView.setBackgroundDrawable(ResUtil.getDrawable(context, "memory_status_pic_used"));
								break;
							case 4:
								imageView.setBackgroundDrawable(ResUtil.getDrawable(context, "memory_status_rar_used"));
								break;
							case 5:
								imageView.setBackgroundDrawable(ResUtil.getDrawable(context, "memory_status_doc_used"));
								break;
							case 6:
								imageView.setBackgroundDrawable(ResUtil.getDrawable(context, "memory_status_apks_used"));
								break;
							default:
								break;
							}
							int typeWidth=0;
							if(total!=0)
								typeWidth=(int) (typeUsed*barWidth/total);
							LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(typeWidth, LinearLayout.LayoutParams.MATCH_PARENT);
							imageView.setLayoutParams(lp);
							holder.statusBar.addView(imageView);
						}					
						ImageView otherImg=new ImageView(context);
						otherImg.setBackgroundDrawable(ResUtil.getDrawable(context, "memory_status_others_used"));
						int other_width=0;
						if(total!=0)
							other_width=(int) ((total-available-used_type)*barWidth/total);
						LinearLayout.LayoutParams olayout=new LinearLayout.LayoutParams(other_width, LinearLayout.LayoutParams.MATCH_PARENT);
						otherImg.setLayoutParams(olayout);							
						holder.statusBar.addView(otherImg);
						indexDb.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 300);

	}
	private final class StatusViewHolder {
		private LinearLayout statusBar;
		private LinearLayout infoLayout;
		private TextView nameView;
		private TextView totalView;
		private TextView availableView;
	}
	
}
