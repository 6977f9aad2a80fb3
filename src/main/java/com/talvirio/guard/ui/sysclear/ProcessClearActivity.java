/*
 * Lists running apps with their private dirty memory and kills the checked ones. The handler is
 * added to Activity_TrashClean.pageHandlers. On 1001 it wires the buttons, on 1002 it shows the
 * wait screen and starts initData, and on 1012 it sets the adapter and the top bar. initData reads
 * running apps, memory info and available memory on a background thread, and pre-checks the apps
 * ProcessFilter does not ignore. The clear button kills each checked app, adds its memory to
 * mFreeMem and removes it from the lists.
 */
package com.talvirio.guard.ui.sysclear;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.ServiceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.weight.WaitLayout;
import com.android.trashclean.activity.Activity_TrashClean;
import com.talvirio.guard.AppManagerUtil;
import com.talvirio.guard.ByteUtil;
import com.talvirio.guard.CheckBoxView;
import com.talvirio.guard.DataMethod;
import com.talvirio.guard.MemInfo;
import com.talvirio.guard.ProcessFilter;
import com.talvirio.guard.SimpleBaseAdapter;
import com.talvirio.guard.support.NativeManager;

import java.util.ArrayList;
import java.util.List;

public class ProcessClearActivity extends Activity implements OnClickListener, OnItemClickListener {
	
	/**
	 * When a service is registered under this name, doKillApp kills by pid through NativeManager;
	 * otherwise it goes through ActivityManager.
	 */
	private static final String FOX_ROOT_SERVICE = "FoxRootService";
	
	private TextView textView;
	private WaitLayout waitLayout;
	private ListView mListView;
	private List<PackageInfo> mAppList = new ArrayList<PackageInfo>();
	private List<MemInfo> mMemList = new ArrayList<MemInfo>();
	/**
	 * Package names checked for killing. initData rebuilds it and row taps add or remove entries.
	 */
	private List<String> mCheckList = new ArrayList<String>();
	/**
	 * mFreeMem is the memory freed by clears since the last reading, and mAvailMem is that reading
	 * from AppManagerUtil.getAvailMem.
	 */
	private long mFreeMem = 0;
	private long mAvailMem = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The list view and buttons are wired only when message 1001 arrives, so mListView stays
		// null until then.
		Activity_TrashClean.pageHandlers.add(handler);
		setContentView(R.layout.process_clear);

        textView = (TextView) findViewById(R.id.top_bar_info);
        textView.setText(ResUtil.getString(this, "defaultclear"));
        waitLayout = (WaitLayout) findViewById(ResUtil.getIdResource(this, "loading"));
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
				((Button) findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						startActivity(new Intent(ProcessClearActivity.this, ProcessClearWhiteListActivity.class));
					}
				});// 白名单
				mListView = (ListView) findViewById(R.id.process_clear_list);
		        mListView.setOnItemClickListener(ProcessClearActivity.this);
		        ( (Button) findViewById(R.id.process_clear_all)).setOnClickListener(ProcessClearActivity.this);
				handler.sendEmptyMessage(1002);
				break;
			case 1002:
				waitLayout.show();
				initData();
				break;
			case 1012:
				// 1012 is sent by initData's thread after the lists are replaced, so a new adapter
				// is built around the new mAppList here, on the main thread.
				mListView.setAdapter(new AppsAdapter(ProcessClearActivity.this, mAppList));
				initTopBar();
				waitLayout.hide();
				break;
			default:
				break;
			}
		}
	};

	private void initData() {
		new Thread() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				mCheckList.clear();
				// Both lists are replaced with new objects, so an adapter built earlier would keep
				// the old list; this is why 1012 makes a new adapter.
				mAppList = AppManagerUtil.getRunningApps(ProcessClearActivity.this);
				mMemList = AppManagerUtil.getMemoryInfo(ProcessClearActivity.this);
				// 不在过滤列表中的应用默认勾选
				ProcessFilter pf = new ProcessFilter(ProcessClearActivity.this, ProcessFilter.FLAG_KILL_IGNORE);
				for (PackageInfo info : mAppList) {
					if (!pf.contains(info.packageName)) {
						mCheckList.add(info.packageName);
					}
				}
				mAvailMem = AppManagerUtil.getAvailMem(ProcessClearActivity.this);
				mFreeMem = 0; // the new reading already holds what was freed before
				handler.sendEmptyMessage(1012);
			};
		}.start();
	}
	
	/**
	 * The memory shown is available memory plus what this screen has freed since. For example,
	 * 800 MB available plus 120 MB killed shows about 920 MB.
	 */
	void initTopBar() {
		// The count uses mAppList after updateTopBar has removed the cleaned apps.
		int count = mAppList.size();
		String memformat = ByteUtil.formatToMb(mAvailMem + mFreeMem);

		String text = String.format(getResources().getString(R.string.process_clear_detail), count, memformat);
		textView.setText(text);
	}
	
	private class AppsAdapter extends SimpleBaseAdapter<PackageInfo> {
		private PackageManager pm;
		public AppsAdapter(Context context, List<PackageInfo> list) {
			super(context, list);
			pm = mContext.getPackageManager();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PackageInfo runningAppInfo = mList.get(position);
			// Each row is inflated anew. Its memory text comes from the first MemInfo with the
			// same package name; without a match, the text stays as inflated.
			LinearLayout linearLayout = (LinearLayout) mLI.inflate(R.layout.process_clear_item, null);
			((ImageView) linearLayout.findViewById(R.id.app_icon)).setImageDrawable(runningAppInfo.applicationInfo.loadIcon(pm));
			((TextView) linearLayout.findViewById(R.id.app_name)).setText(runningAppInfo.applicationInfo.loadLabel(pm));
			CheckBoxView cb =(CheckBoxView) linearLayout.findViewById(R.id.app_check);
			if (mCheckList.contains(runningAppInfo.packageName)) 	cb.setChecked(true);
			TextView tv = (TextView) linearLayout.findViewById(R.id.app_meminfo);
			for (MemInfo memInfo : mMemList) {
				if (memInfo.getPackageName().equals(runningAppInfo.packageName)) {
					tv.setText(String.format(mContext.getResources().getString(R.string.process_clear_meminfo), ByteUtil.format(memInfo.getPrivateDirty())));
					break;
				}
			}
			return linearLayout;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CheckBoxView cb = (CheckBoxView) view.findViewById(R.id.app_check);
		cb.setChecked(!cb.isChecked());
		PackageInfo runningApp = (PackageInfo) parent.getAdapter().getItem(position);
		// The state just toggled decides whether the package is added to or removed from
		// mCheckList.
		if (cb.isChecked()) {
			mCheckList.add(runningApp.packageName);
		} else {
			mCheckList.remove(runningApp.packageName);
		}
	}
	
	//点击清理后(因为清理了部分内存,需要更新内容)
	private void updateTopBar() {

		// Each inner loop breaks right after its remove, so the for-each iterator is never
		// advanced over a changed list. Only the first match for each package is removed.
		for (String pkg : mCheckList) {
			for (PackageInfo info : mAppList) {
				if (info.packageName.equals(pkg)) {
					mAppList.remove(info);
					break;
				}
			}
			for (MemInfo info : mMemList) {
				if (info.packageName.equals(pkg)) {
					mMemList.remove(info);
					break;
				}
			}
		}
		initTopBar();

	}

	/**
	 * 清理后的动作: 1.listview刷新显示; 2.更新清理进程标签;
	 */
	@Override
	public void onClick(View v) {
		int size = 0;
		long memory = 0;
		// Only checked apps that have a MemInfo entry are counted and killed. For example, two
		// checked apps with 40 MB and 80 MB of private dirty memory give a count of 2 and 120 MB.
		for (MemInfo memInfo : mMemList) {
			if (mCheckList.contains(memInfo.packageName)) {
				size++;
				memory += memInfo.getPrivateDirty();
				doKillApp(memInfo.getPackageName(), memInfo.getPid());
			}
		}
		String def = getResources().getString(R.string.process_clear_show);
		DataMethod.showShortToast(String.format(def, size, ByteUtil.format(memory)), this);
		mListView.invalidateViews();

		// Adds up across clicks since the last memory reading.
		mFreeMem += memory;
		updateTopBar();
		((AppsAdapter) mListView.getAdapter()).notifyDataSetChanged(); // updateTopBar took the cleaned apps off the list
	}

	// kill某个进程
	private void doKillApp(String pkgname, int pid) {
		// The check runs on every kill. The fallback works by package name, and ActivityManager
		// applies it to that package's background processes.
		if (ServiceManager.getService(FOX_ROOT_SERVICE) != null) {
			NativeManager.exec("kill " + pid, false);
		} else {
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			manager.killBackgroundProcesses(pkgname);
		}
	}

}
