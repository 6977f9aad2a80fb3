/*
 * Shows every installed app in a list and lets the user tick the apps to keep in the list stored
 * under ProcessFilter.FLAG_KILL_IGNORE. onCreate builds the views and then loads the saved package
 * names from that filter into mCheckList. Each row tap toggles a package in or out of mCheckList,
 * the adapter reads mCheckList to draw the ticks, and onStop writes it back through the same
 * filter.
 */
package com.talvirio.guard.ui.sysclear;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.managementmaster.R;
import com.android.managementmaster.weight.HeaderView;
import com.talvirio.guard.AppManagerUtil;
import com.talvirio.guard.CheckBoxView;
import com.talvirio.guard.ProcessFilter;
import com.talvirio.guard.SimpleBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程清理白名单设置
 *
 */
public class ProcessClearWhiteListActivity extends Activity implements AdapterView.OnItemClickListener, HeaderView.HeaderClickListener {

	private ProcessFilter mFilter;
	private ListView mList;
	/**
	 * Package names currently ticked. The tap handler and the adapter share this list, and onStop
	 * saves it.
	 */
	private List<String> mCheckList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.process_clear_white_list);
		initViews();
		mFilter = new ProcessFilter(this, ProcessFilter.FLAG_KILL_IGNORE);
		// This list is filled after the adapter is set. That order works because getView reads
		// mCheckList only when rows are drawn, which happens after onCreate returns.
		mCheckList.addAll(mFilter.get());
	}

	private void initViews() {
		((HeaderView) findViewById(R.id.process_clear_white_list_header)).setOnHeaderClickListener(this);
		mList = (ListView) findViewById(R.id.process_clear_white_list);
		mList.setAdapter(new AppsAdapter(this, AppManagerUtil.getInstalledApps(this)));
		mList.setOnItemClickListener(this);
		
		initTopBar();
	}
	
	private void initTopBar(){
	      TextView tv = (TextView)findViewById(R.id.top_bar_info);
	      tv.setText(R.string.process_clear_white_list_detail);	
	}

	@Override
	public void OnHeaderClick(View v, int action) {
		switch (action) {
		// Only action 3 closes the screen; every other header action is ignored.
		case 3:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The list is saved on each stop rather than on finish, so edits persist whenever the
		// screen leaves the foreground, including when the header closes it.
		mFilter.save(mCheckList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CheckBoxView cb = (CheckBoxView) view.findViewById(R.id.app_check);
		// The box is flipped first and its new state decides between add and remove, so the list
		// follows what the user sees. A remove drops only the first matching entry.
		cb.setChecked(!cb.isChecked());
		ApplicationInfo entry = (ApplicationInfo) parent.getAdapter().getItem(position);
		if (cb.isChecked()) {
			mCheckList.add(entry.packageName);
		} else {
			mCheckList.remove(entry.packageName);
		}
	}

	private class AppsAdapter extends SimpleBaseAdapter<ApplicationInfo> {

		private PackageManager pm = mContext.getPackageManager();

		public AppsAdapter(Context context, List<ApplicationInfo> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Here mList is the adapter's inherited data list, not the activity's ListView,
			// because an inherited field hides the outer class's field of the same name.
			ApplicationInfo entry = mList.get(position);

			// A new row is inflated on every call and convertView is never reused, so only listed
			// packages need an explicit tick.
			LinearLayout rl = (LinearLayout) mLI.inflate(R.layout.process_clear_white_list_item, null);
			((ImageView) rl.findViewById(R.id.app_icon)).setImageDrawable(entry.loadIcon(pm));
			((TextView) rl.findViewById(R.id.app_name)).setText(entry.loadLabel(pm));

			CheckBoxView cb = (CheckBoxView) rl.findViewById(R.id.app_check);
			if (mCheckList.contains(entry.packageName)) {
				cb.setChecked(true);
			}
			return rl;
		}
	}
}
