/*
 * Shows the installed applications with icon, label, version and combined cache, code and data
 * size, lets the user tick rows, and opens the system uninstall screen for each ticked package.
 * onCreate builds nothing itself: it adds the handler to a shared handler list, and message 1001
 * on that handler builds the list and registers a package-removed receiver. Sizes come from a
 * reflected getPackageSizeInfo call whose observer posts each finished row back as a GET_PKG_SIZE
 * message, so rows appear one at a time. mUninstallList holds the package names of ticked rows and
 * is kept in step by item clicks, select-all and removal broadcasts.
 */
package com.talvirio.guard.ui.appmgr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.weight.WaitLayout;
import com.talvirio.guard.AppManagerUtil;
import com.talvirio.guard.CheckBoxView;
import com.talvirio.guard.SimpleBaseAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AppInstalledActivity extends Activity
		implements
			OnClickListener,
			OnItemClickListener
{
	/**
	 * Message code for a finished size lookup; msg.obj carries the ready row.
	 */
	private static final int GET_PKG_SIZE = 1;

	/**
	 * Filled only by the handler, one row per successful size callback, so the order follows
	 * callback arrival rather than the order of the installed-app list.
	 */
	private List<AppInstalledListItem> mAppInstalledList = new ArrayList<AppInstalledListItem>();
	private ListView mListView;

	/**
	 * Has no duplicates, because every add is guarded by a contains check.
	 */
	private List<String> mUninstallList = new ArrayList<String>();

	/**
	 * Flips on every select-all press, whatever the individual ticks are at that moment.
	 */
	private boolean isSeletAll;
	private WaitLayout waitLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.appmgr_installed);
		// Message 1001 reaches this activity only through that shared list, and it is the step
		// that loads the list.
		Activity_AppMgrMain.handlers.add(mHandler);
		waitLayout = (WaitLayout) findViewById(ResUtil.getIdResource(this, "loading"));

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mListView != null) // the receiver is registered with the list, at message 1001
			unregisterReceiver(mAppReceiver);
	}

	private void initInstalledList()
	{
		// Clears the rows, then starts one asynchronous size request per app; nothing is added
		// here. If the lookup or call fails for an app, the stack trace is printed and that app
		// never appears.
		mAppInstalledList.clear();
		List<ApplicationInfo> packageInfos = AppManagerUtil
				.getInstalledApps(this);
		PackageManager pm = getPackageManager();
		
		for (ApplicationInfo info : packageInfos)
		{
			try
			{
				// 使用方法反射进行调用。
				Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class,
						IPackageStatsObserver.class);
				
				// Each call gets its own observer that holds this app's info, so the callback can
				// build the row for the right package.
				getPackageSizeInfo.invoke(pm, info.packageName, new PkgSizeObserver(pm, info));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	private void initView()
	{
		// The rows arrive later as handler messages on this same thread, so by then the adapter is
		// attached and mListView, which the GET_PKG_SIZE case uses, has been set.
		initInstalledList();
		ListView listView = (ListView) this.findViewById(R.id.appmgr_installed_list);
		AppMgrMainListAdapter adapter = new AppMgrMainListAdapter(this, mAppInstalledList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		mListView = listView;

		((Button) this.findViewById(R.id.appmgr_installed_uninstall)).setOnClickListener(this);
		((Button) this.findViewById(R.id.appmgr_installed_all)).setOnClickListener(this);
	}

	/**
	 * One row's display data plus its tick state; the setters return this so a row can be built in
	 * one chained expression.
	 */
	private static class AppInstalledListItem
	{
		Drawable mIcon;
		String mName;
		String mVersion;
		String mSize;
		String mPackageName;
		boolean mIsTicked;

		public AppInstalledListItem setIcon(Drawable icon)
		{
			this.mIcon = icon;
			return this;
		}

		public AppInstalledListItem setName(String name)
		{
			this.mName = name;
			return this;
		}

		public AppInstalledListItem setVersion(String version)
		{
			this.mVersion = version;
			return this;
		}

		public AppInstalledListItem setSize(String size)
		{
			this.mSize = size;
			return this;
		}

		public AppInstalledListItem setPackageName(String packageName)
		{
			this.mPackageName = packageName;
			return this;
		}

		public AppInstalledListItem setIsTicked(boolean isTicked)
		{
			this.mIsTicked = isTicked;
			return this;
		}

		public String getPackageName()
		{
			return mPackageName;
		}

		public boolean getIsTicked()
		{
			return mIsTicked;
		}
	}

	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case GET_PKG_SIZE :
					AppInstalledListItem item = (AppInstalledListItem) msg.obj;
					// Runs on the handler's thread, so the row list and the adapter are changed on
					// one thread even though the size callbacks are not.
					mAppInstalledList.add(item);
					((AppMgrMainListAdapter) mListView.getAdapter()).notifyDataSetChanged();
					// Hidden once the first row arrives; later rows call hide again.
					waitLayout.hide();
					break;
				case 1001 :
					initView();
					IntentFilter appFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
					// Removal broadcasts carry a package: URI, so a filter without this scheme
					// would not match them.
					appFilter.addDataScheme("package");
					registerReceiver(mAppReceiver, appFilter);
					break;
			}
		}
	};

	private BroadcastReceiver mAppReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()))
			{
				// For package:com.example.app this yields com.example.app.
				String packageName = intent.getData().getSchemeSpecificPart();
				
				for (AppInstalledListItem item : mAppInstalledList)
				{
					if (item.getPackageName().equals(packageName))
					{
						mUninstallList.remove(packageName);
						// The break right after this removal is needed, since continuing the
						// for-each over the changed list would throw
						// ConcurrentModificationException.
						mAppInstalledList.remove(item);
						((AppMgrMainListAdapter) mListView.getAdapter()).notifyDataSetChanged();
						break;
					}
				}
			}
		}
	};

	private class AppMgrMainListAdapter extends SimpleBaseAdapter<AppInstalledListItem>
	{
		public AppMgrMainListAdapter(Context context, List<AppInstalledListItem> list)
		{
			super(context, list);
		}

		/**
		 * 缓存list中的子项
		 */
		private final class ViewHolder
		{
			private TextView sizeView;
			private TextView detailView;
			private TextView titleView;
			private ImageView iconView;
			private CheckBoxView checkBoxView;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// Reads the activity's list directly; it is the same list object that was passed to
			// the adapter.
			AppInstalledListItem info = mAppInstalledList.get(position);

			ViewHolder holder = null;
			if (view == null)
			{
				holder = new ViewHolder();

				view = mLI.inflate(
						R.layout.appmgr_installed_item, null);

				holder.iconView = (ImageView) view
						.findViewById(R.id.appmgr_installed_item_icon);
				holder.titleView = (TextView) view
						.findViewById(R.id.appmgr_installed_item_name);
				holder.detailView = (TextView) view
						.findViewById(R.id.appmgr_installed_item_version);
				holder.sizeView = (TextView) view
						.findViewById(R.id.appmgr_installed_item_size);
				holder.checkBoxView = (CheckBoxView) view
						.findViewById(R.id.appmgr_installed_item_check);

				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}

			holder.iconView.setImageDrawable(info.mIcon);
			holder.titleView.setText(info.mName);
			holder.detailView.setText(info.mVersion);
			holder.sizeView.setText(String.valueOf(info.mSize));
			// The tick is set again from the item, so a recycled view does not keep another row's
			// checkbox state.
			holder.checkBoxView.setChecked(info.getIsTicked());

			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Flips the visible checkbox, then copies the new state into the row and mUninstallList;
		// for example, clicking a ticked row unticks it and removes its package name.
		CheckBoxView box = (CheckBoxView) view.findViewById(R.id.appmgr_installed_item_check);
		boolean checkStatus = !box.isChecked();

		box.setChecked(checkStatus);
		String packageName = mAppInstalledList.get(position).mPackageName;

		if (checkStatus)
		{
			if (!mUninstallList.contains(packageName))
			{
				mUninstallList.add(packageName);
				mAppInstalledList.get(position).setIsTicked(true);
			}
		}
		else
		{
			mUninstallList.remove(packageName);
			mAppInstalledList.get(position).setIsTicked(false);
		}
	}

	private void AppUninstall()
	{
		// Each selected package gets its own ACTION_DELETE intent. The list is not cleared here;
		// names leave it only when the removal broadcast arrives.
		if (mUninstallList.size() == 0)
		{
			Toast.makeText(this,
					getString(R.string.appmgr_no_target_to_uninstall),
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			// uninstall the selected app
			for (String item : mUninstallList)
			{
				// Gives a URI such as package:com.example.app, the form ACTION_DELETE expects.
				Uri packageURI = Uri.parse("package:" + item);
				Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.appmgr_installed_all)
		{
			SelectAll();
		}
		else if (v.getId() == R.id.appmgr_installed_uninstall)
		{
			AppUninstall();
		}
	}

	private void SelectAll()
	{
		// The first press ticks every row and adds any missing names; the second press unticks
		// every row and removes all of them. The rows are copied into newInfos and the same list
		// object is refilled, so the adapter keeps its reference, and invalidateViews then redraws
		// the visible rows.
		List<AppInstalledListItem> newInfos = new ArrayList<AppInstalledListItem>();
		isSeletAll = !isSeletAll;
		for (AppInstalledListItem item : mAppInstalledList)
		{
			item.setIsTicked(isSeletAll);
			newInfos.add(item);
			if (isSeletAll)
			{
				if (!mUninstallList.contains(item.getPackageName()))
				{
					mUninstallList.add(item.getPackageName());
				}
			}
			else
			{
				mUninstallList.remove(item.getPackageName());
			}
		}
		mAppInstalledList.clear();
		mAppInstalledList.addAll(newInfos);
		mListView.invalidateViews();
	}

	/**
	 * Receives the stats for one app and turns them, with its stored info and pm, into a list row.
	 */
	public class PkgSizeObserver extends IPackageStatsObserver.Stub
	{
		private ApplicationInfo info;
		private PackageManager pm;

		public PkgSizeObserver(PackageManager pm, ApplicationInfo info)
		{
			super();
			this.pm = pm;
			this.info = info;
		}

		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean bIsSuccess)
		{
			// 计算APK大小
			Drawable icon;
			// If the package is gone by the time the callback runs, NameNotFoundException is
			// swallowed and that app gets no row.
			try
			{
				icon = info.loadIcon(pm);
				String name = info.loadLabel(pm).toString();
				String version = "";
				version = pm.getPackageInfo(info.packageName, 0).versionName;
				// The shown size is the sum of the cache, code and data byte counts, formatted as
				// a readable size.
				String size = Formatter.formatFileSize(
						AppInstalledActivity.this, pStats.cacheSize + pStats.codeSize
								+ pStats.dataSize);
				AppInstalledListItem item = new AppInstalledListItem()
						.setIcon(icon).setName(name).setSize(size)
						.setPackageName(info.packageName).setVersion(version)
						.setIsTicked(false);

				Message mMessage = mHandler
						.obtainMessage(GET_PKG_SIZE);
				mMessage.obj = item;
				// The callback may run off the UI thread, so the row is handed to mHandler, which
				// adds it on its own thread.
				mHandler.sendMessage(mMessage);
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
		}
	}
}
