/*
 * Fills the connection-management list with one row per ClientInfo, showing its name and a head
 * picture chosen from its header string. getView inflates the item layout only for new rows,
 * caches the two views in a FriendViewHolder tag, then binds the item at the position. loadHeadPic
 * turns the header into one of nine drawables. The friends list is held by reference, so changes
 * the caller makes to it appear once the view next asks for rows.
 */
package com.android.filetransfer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.managementmaster.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：连接管理界面的listview适配器
 */
public class ConnectMgrAdapter extends BaseAdapter {
    private Context context;
    /**
     * Replaced by the constructor argument; a null list makes getCount throw NullPointerException.
     */
    private List<ClientInfo> friends = new ArrayList<ClientInfo>();
    public ConnectMgrAdapter(Context context,List<ClientInfo> friends){
        this.context = context;
        this.friends = friends;
    }
    @Override
    public int getCount() {
        return this.friends.size();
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
     * Public with a public name field, so code outside the adapter can cast a row's tag and reach
     * its name view, and through that view's tag the ClientInfo.
     */
    public class FriendViewHolder{
        ImageView icon;
        public TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder = null;
        try{
            if (convertView == null) {
                holder = new FriendViewHolder();
                convertView = ResUtil.inflateLayout(context, "filetransfer_activity_connectmgr_item");
                holder.icon = (ImageView) convertView.findViewById(ResUtil.getIdResource(context, "ivHeadPic"));
                holder.name = (TextView) convertView.findViewById(ResUtil.getIdResource(context, "tvFriendName"));
                convertView.setTag(holder);
            } else {
                holder = (FriendViewHolder) convertView.getTag();
            }
            try{
                ClientInfo info = friends.get(position);
                holder.name.setText(info.getName());
                holder.name.setTag(info);//保存Friend信息到name这个textView中
                // A header that is not a number makes parseInt throw; the inner catch then leaves
                // this row's icon unchanged.
                holder.icon.setImageDrawable(loadHeadPic(info.getHeader()));
            }catch(Exception e){
                e.printStackTrace();
            }
        }catch(Exception e){
            e.printStackTrace();
        }catch(Throwable t){
            
        }
        return convertView;
    }
    
    /**
     * Parses header as a decimal int and maps 1 to 9 to the matching headpic drawable. Any other
     * number, such as 0, -3 or 12, falls to the default and gets headpic_1. A null or non-numeric
     * header throws NumberFormatException to the caller instead of being handled here.
     */
    private Drawable loadHeadPic(String header){
        Drawable pic = null;
        switch(Integer.parseInt(header)){
            case 1:
                pic = ResUtil.getDrawable(context, "filetransfer_headpic_1");
                break;
            case 2:
                pic = ResUtil.getDrawable(context, "filetransfer_headpic_2");
                break;
            case 3:
                pic = ResUtil.getDrawable(context, "filetransfer_headpic_3");
                break;
            case 4:
                pic = ResUtil.getDrawable(context, "filetransfer_headpic_4");
                break;
            case 5:
                pic = ResUtil.getDrawable(context, "filetransfer_headpic_5");
                break;
            case 6:
                pic = ResUtil.getDrawable(context, "filetransfer_headpic_6");
                break;
            case 7:
                pic = ResUtil.getDrawable(context, "filetransfer_headpic_7");
                break;
            case 8:
                pic = ResUtil.getDrawable(context, "filetransfer_headpic_8");
                break;
            case 9:
                pic = ResUtil.getDrawable(context, "filetransfer_headpic_9");
                break;
            default:
                pic = ResUtil.getDrawable(context, "filetransfer_headpic_1");
                break;
        }
        return pic;
    }

}
