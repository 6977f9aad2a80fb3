/*
 * Shows the update settings list, where only the first row carries a checkbox, the
 * update-notification switch. onCreate reads the switch from shared preferences into isNotiOpen,
 * and SettingAdapter draws row 0's checkbox from it. A tap on row 0 flips the checkbox, updates
 * isNotiOpen and saves the new value with a toast. The header's code 3 closes the page.
 */
package com.talvirio.guard.ui.appmgr;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.managementmaster.R;
import com.android.managementmaster.weight.HeaderView;
import com.talvirio.guard.CheckBoxView;
import com.talvirio.guard.DataMethod;
import com.talvirio.guard.SharedPreferenceUtil;
import com.talvirio.guard.util.appmgr.update.UpdateConstantUpdate;

public class ApksMgrUpdateSetting extends Activity implements AdapterView.OnItemClickListener{
	String[] itemStrings;
	ListView listView;
	SettingAdapter adapter;
	/**
	 * Mirrors the saved switch so redrawn rows match it; read once in onCreate and changed by each
	 * tap on row 0.
	 */
	boolean isNotiOpen;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appmgr_update_setting);
		itemStrings =  DataMethod.getStringArray(this, R.array.update_setting_list);
		listView = (ListView) findViewById(R.id.update_setting_list);
		adapter = new SettingAdapter(this, itemStrings);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		HeaderView headerView = (HeaderView) findViewById(R.id.update_setting_header);
		// Read before the list can be tapped; the switch counts as on until a value has been
		// saved.
		isNotiOpen = getNotiSwitchState();
		headerView.setOnHeaderClickListener(new HeaderView.HeaderClickListener() {
			
			@Override
			public void OnHeaderClick(View v, int action) {
				switch (action) {
				case 3:
					finish();
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only row 0 holds a switch. It flips the checkbox view directly, and isNotiOpen is
		// updated too, so a redrawn row shows the same value.
		if(position == 0){
			// The checkbox is looked up inside the tapped row's own view, which is the row the
			// adapter bound.
			CheckBoxView checkBoxView = (CheckBoxView) view.findViewById(R.id.item_check);
			boolean isCheck = checkBoxView.isChecked();
			isNotiOpen = !isCheck;
			checkBoxView.setChecked(!isCheck);
			saveNotiSwitchState(!isCheck);
		}
	}

	/**
	 * Persists the value under UpdateConstantUpdate.NOTI_SWITCH and shows the matching opened or
	 * closed toast.
	 */
	private void saveNotiSwitchState(boolean isCheck) {
		SharedPreferenceUtil.setBooleanPref(this, UpdateConstantUpdate.NOTI_SWITCH, isCheck);
		if(isCheck){
			DataMethod.showShortToast(DataMethod.getString(this, R.string.phonesetting_itemopen, DataMethod.getString(this, R.string.appmgr_update_noti)),this);
		}else{
			DataMethod.showShortToast(DataMethod.getString(this, R.string.phonesetting_itemclose, DataMethod.getString(this, R.string.appmgr_update_noti)),this);
		}
	}
	
	private boolean getNotiSwitchState(){
		return SharedPreferenceUtil.getBooleanPref(this, UpdateConstantUpdate.NOTI_SWITCH, true);
	}
	
	class SettingAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		private String[] listData;
		Context context;

		public SettingAdapter(Context context,String[] list) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			this.listData = list;
		}

		@Override
		public int getCount() {
			// One row per entry of update_setting_list.
			return listData.length;
		}

		@Override
		public Object getItem(int position) {
			return listData[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.privacy_setting_item, null);
				viewHolder.mText = (TextView) convertView.findViewById(R.id.itemtext);
				viewHolder.mCheckBox = (CheckBoxView) convertView.findViewById(R.id.item_check);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.mText.setText(listData[position]);
			// Only row 0 shows and sets the checkbox, from isNotiOpen.
			if(position == 0){
				viewHolder.mCheckBox.setVisibility(View.VISIBLE);
				viewHolder.mCheckBox.setChecked(isNotiOpen);
			}
			return convertView;
		}

		private class ViewHolder {
			public TextView mText;
			public CheckBoxView mCheckBox;
		}
		
	}

	
}
