/*
 * Shows installed apps in three tabs: apps on internal storage, apps on external storage, and apps
 * with no declared install location. onCreate builds nothing, because the handler is added to
 * Activity_AppMgrMain.handlers and does the work when its messages arrive. On 1001 it builds the
 * tabs and adapters, and on 1002 it clears the lists and asks PackageManager for each app's size
 * through the hidden getPackageSizeInfo, reached by reflection. Each PkgSizeObserver callback
 * sends the app and its formatted size in a GET_PKG_SIZE message, and the handler adds it to one
 * of the three lists behind the ListViews. Tapping a row opens the system app details screen for
 * that package.
 */
package com.talvirio.guard.ui.appmgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.StorageUtil;
import com.android.managementmaster.weight.WaitLayout;
import com.talvirio.guard.AppManagerUtil;
import com.talvirio.guard.SimpleBaseAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AppMoveActivity extends Activity implements OnClickListener, OnItemClickListener {
	
	/**
	 * Tab ids. The same values are stored in each AppInstalledInfo by setTab, and the adapter
	 * reads them to pick a row's action icon.
	 */
	private static final int PHONE_MOVE = 0;
	private static final int SD_MOVE = 1;
	private static final int DISABLE_MOVE = 2;
	
	/**
	 * Message what for a finished size query. It is 1, so it must stay distinct from the 1001 and
	 * 1002 values the handler also switches on.
	 */
	private static final int GET_PKG_SIZE = 1;
	
	private ListView mPhoneListView;
	private ListView mSDListView;
	private ListView mDisableListView;
	private TextView mPhoneTV;
	private TextView mSDTV;
	private TextView mDisableTV;
	/**
	 * Last value passed to setCurrentTab. getCurrentList uses it to map a clicked row position
	 * back to the right list.
	 */
	private int mCurrentTab;
	/**
	 * These lists back the adapters made in initViews. Items are added only on the handler thread,
	 * one entry per GET_PKG_SIZE message.
	 */
	private List<AppInstalledInfo> mPhoneList = new ArrayList<AppInstalledInfo>();
	private List<AppInstalledInfo> mSDList = new ArrayList<AppInstalledInfo>();
	private List<AppInstalledInfo> mDisableList = new ArrayList<AppInstalledInfo>();
	private WaitLayout waitLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appmgr_move);
		// Registers the handler in a shared list so messages 1001 and 1002 can reach it. initViews
		// runs only from there, so every view field is null until the first 1001 is handled.
		Activity_AppMgrMain.handlers.add(mHandler);
		waitLayout = (WaitLayout) findViewById(ResUtil.getIdResource(this, "loading"));
	}
	
	/**
	 * Each adapter is given the list object itself, so later clears and adds show after
	 * invalidateViews without making a new adapter.
	 */
	private void initViews() {
		mPhoneTV = (TextView) findViewById(R.id.appmgr_move_tab_phone);
		mPhoneTV.setOnClickListener(this);
		mSDTV = (TextView) findViewById(R.id.appmgr_move_tab_sd);
		mSDTV.setOnClickListener(this);
		mDisableTV = (TextView) findViewById(R.id.appmgr_move_tab_disable);
		mDisableTV.setOnClickListener(this);
		
		mPhoneListView = (ListView) findViewById(R.id.appmgr_move_phone_list);
		mPhoneListView.setAdapter(new AppMoveListAdapter(this, mPhoneList));
		mPhoneListView.setOnItemClickListener(this);
		mSDListView = (ListView) findViewById(R.id.appmgr_move_sd_list);
		mSDListView.setAdapter(new AppMoveListAdapter(this, mSDList));
		mSDListView.setOnItemClickListener(this);
		mDisableListView = (ListView) findViewById(R.id.appmgr_move_disable_list);
		mDisableListView.setAdapter(new AppMoveListAdapter(this, mDisableList));
		mDisableListView.setOnItemClickListener(this);
		
		setCurrentTab(PHONE_MOVE);
	}
	
	/**
	 * Clears all three lists, then starts one size query per installed app. The lists fill later,
	 * one app at a time as each observer reports back, so they can still be empty right after this
	 * returns.
	 */
	private void initList() {
		mPhoneList.clear();
		mSDList.clear();
		mDisableList.clear();
		List<ApplicationInfo> allList = AppManagerUtil.getInstalledApps(this);
		
		PackageManager packageManager = this.getPackageManager();
		for(ApplicationInfo info : allList) {
			try {
				//别名 传递方法名，必须和PackageManager中的方法名一样(方法被隐藏了)  参数的类型
		        Method method = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
		        //执行方法
		        method.invoke(packageManager, info.packageName, new PkgSizeObserver(this, info));
			} catch (Exception e) {  
		         e.printStackTrace();
		     }  
		}
		
	}
	
	/**
	 * Receives one app's size over binder. The callback can run off the main thread, so it only
	 * builds the item and passes it to mHandler, which makes all list changes.
	 */
	public class PkgSizeObserver extends IPackageStatsObserver.Stub {

		private Context mContext;
		private ApplicationInfo mInfo;

		public PkgSizeObserver(Context context, ApplicationInfo info) {
			mContext = context;
			mInfo = info;
		}
        
        /**
         * @param pStats
         * @param succeed 是否成功
         * //aidl跨进程通信，可直接发消息更新UI
         */
        @Override
        public void onGetStatsCompleted(PackageStats pStats,boolean succeed){
        	// Size is cache plus code plus data bytes. For example, 2,000,000 + 5,000,000 +
        	// 1,000,000 gives 8,000,000 bytes, formatted with units for display.
        	String size = Formatter.formatFileSize(AppMoveActivity.this, pStats.cacheSize+pStats.codeSize+pStats.dataSize);
        	// The label, icon and version are loaded here, once per callback, rather than in
        	// initList.
        	AppInstalledInfo info = AppInstalledInfo.build(mContext, mInfo).setSize(size);
        	Message msg = mHandler.obtainMessage(GET_PKG_SIZE);
        	msg.obj = info;
        	mHandler.sendMessage(msg);
        }
	}
	
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
				// With no readable external storage, only the "nosdcard" wait screen is shown; the
				// views and lists wait for a later 1001 that finds storage readable.
				if (!StorageUtil.isExternalStorageReadable()) {
					waitLayout.showLoading("nosdcard");
					waitLayout.show();
				} else {
					initViews();
					mHandler.sendEmptyMessage(1002);
				}
				break;
			case 1002:
				// If 1002 arrives before 1001 has built the views, the handler goes back to 1001
				// first; that checks storage and then sends 1002 again.
				if (mPhoneListView == null) { mHandler.sendEmptyMessage(1001); break; }
				// initList returns before any size arrives, so this refresh mostly shows the
				// emptied lists. Rows appear later through GET_PKG_SIZE.
				initList();
				mPhoneListView.invalidateViews();
				mSDListView.invalidateViews();
				mDisableListView.invalidateViews();
				waitLayout.hide();
				break;
			case GET_PKG_SIZE:
				AppInstalledInfo info = (AppInstalledInfo) msg.obj;
				// An app with no declared install location goes to the disable tab whatever its
				// flags. Otherwise FLAG_EXTERNAL_STORAGE picks the SD tab, and anything else goes
				// to the phone tab. For example, an app with location auto and the external flag
				// set lands in mSDList.
				if (info.mInstallLocation == PackageInfo.INSTALL_LOCATION_UNSPECIFIED) {
					info.setTab(DISABLE_MOVE);
					mDisableList.add(info);
					mDisableListView.invalidateViews();
				} else {
					if ((info.mFlags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
						info.setTab(SD_MOVE);
						mSDList.add(info);
						mSDListView.invalidateViews();
					} else {
						info.setTab(PHONE_MOVE);
						mPhoneList.add(info);
						mPhoneListView.invalidateViews();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Snapshot of one app, taken when its size arrives. Besides the display fields it keeps
	 * installLocation and flags, which the handler reads to choose the tab.
	 */
	private static class AppInstalledInfo {
		private Drawable mIcon;
		private String mName;
		private String mSize;
		private String mVersion;
		private String mPackageName;
		private int mInstallLocation;
		private int mTab;
		private int mFlags;
		
		/**
		 * If getPackageInfo throws NameNotFoundException, the version stays null while every other
		 * field is still filled.
		 */
		public static AppInstalledInfo build(Context context, ApplicationInfo info) {
			PackageManager pm = context.getPackageManager();
			AppInstalledInfo inInfo = new AppInstalledInfo();
			inInfo.mIcon = info.loadIcon(pm);
			inInfo.mName = info.loadLabel(pm).toString();
			try {
				inInfo.mVersion = pm.getPackageInfo(info.packageName, 0).versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			inInfo.mPackageName = info.packageName;
			inInfo.mInstallLocation = info.installLocation;
			inInfo.mFlags = info.flags;
			return inInfo;
		}
		
		public Drawable getIcon() {
			return mIcon;
		}
		
		public String getName() {
			return mName;
		}
		
		public String getVersion() {
			return mVersion;
		}
		
		public String getPackageName() {
			return mPackageName;
		}
		
		public String getSize() {
			return mSize;
		}
		
		public int getTab() {
			return mTab;
		}
		
		public AppInstalledInfo setSize(String size) {
			mSize = size;
			return this;
		}
		
		public AppInstalledInfo setTab(int tab) {
			mTab = tab;
			return this;
		}
		
	}
	
	/**
	 * One row adapter shared by all three tabs. It reuses convertView through ViewHolder.
	 */
	private class AppMoveListAdapter extends SimpleBaseAdapter<AppInstalledInfo> {

		public AppMoveListAdapter(Context context, List<AppInstalledInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AppInstalledInfo info = mList.get(position);
			
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// The holder is stored as the row's tag, so a recycled row skips these
				// findViewById calls.
				LinearLayout ll = (LinearLayout) mLI.inflate(R.layout.appmgr_move_item, null);
				holder.iconView = (ImageView) ll.findViewById(R.id.appmgr_move_item_icon);
				holder.titleView = (TextView) ll.findViewById(R.id.appmgr_move_item_name);
				holder.detailView = (TextView) ll.findViewById(R.id.appmgr_move_item_version);
				holder.sizeView = (TextView) ll.findViewById(R.id.appmgr_move_item_size);
				holder.tabView = (ImageView) ll.findViewById(R.id.appmgr_move_item_tab);
				ll.setTag(holder);
				convertView = ll;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.iconView.setImageDrawable(info.getIcon());
			holder.titleView.setText(info.getName());
			holder.detailView.setText(info.getVersion());
			holder.sizeView.setText(String.valueOf(info.getSize()));
			// The icon shows the opposite location: a phone-tab row shows the SD icon and an
			// SD-tab row shows the phone icon, while disable-tab rows hide it.
			if (info.getTab() == PHONE_MOVE) {
				holder.tabView.setImageResource(R.drawable.appmrg_move_sd);
			} else if (info.getTab() == SD_MOVE) {
				holder.tabView.setImageResource(R.drawable.appmgr_move_phone);
			} else {
				holder.tabView.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
	}
	
	private final class ViewHolder {
		private ImageView iconView;
		private TextView titleView;
		private TextView detailView;
		private TextView sizeView;
		private ImageView tabView;
		
	}
	
	/**
	 * Shows only the chosen tab's list and marks only its label as selected. An unknown value
	 * changes no views but is still saved in mCurrentTab.
	 */
	public void setCurrentTab(int tab) {
		switch (tab) {
		case PHONE_MOVE:
			mPhoneTV.setSelected(true);
			mSDTV.setSelected(false);
			mDisableTV.setSelected(false);
			mPhoneListView.setVisibility(View.VISIBLE);
			mSDListView.setVisibility(View.GONE);
			mDisableListView.setVisibility(View.GONE);
			break;
		case SD_MOVE:
			mPhoneTV.setSelected(false);
			mSDTV.setSelected(true);
			mDisableTV.setSelected(false);
			mPhoneListView.setVisibility(View.GONE);
			mSDListView.setVisibility(View.VISIBLE);
			mDisableListView.setVisibility(View.GONE);
			break;
		case DISABLE_MOVE:
			mPhoneTV.setSelected(false);
			mSDTV.setSelected(false);
			mDisableTV.setSelected(true);
			mPhoneListView.setVisibility(View.GONE);
			mSDListView.setVisibility(View.GONE);
			mDisableListView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		mCurrentTab = tab;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.appmgr_move_tab_phone) {
			setCurrentTab(PHONE_MOVE);
		} else if (v.getId() == R.id.appmgr_move_tab_sd) {
			setCurrentTab(SD_MOVE);
		} else if (v.getId() == R.id.appmgr_move_tab_disable) {
			setCurrentTab(DISABLE_MOVE);
		}
	}
	
	/**
	 * Returns null for any value other than the three tab ids.
	 */
	private List<AppInstalledInfo> getCurrentList() {
		List<AppInstalledInfo> list = null;
		switch (mCurrentTab) {
		case PHONE_MOVE:
			list = mPhoneList;
			break;
		case SD_MOVE:
			list = mSDList;
			break;
		case DISABLE_MOVE:
			list = mDisableList;
			break;
		default:
			break;
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<AppInstalledInfo> list = getCurrentList();
		
		// The position is read against the current tab's list, which belongs to the only visible
		// list view, since the other two are GONE.
		AppInstalledInfo info = list.get(position);
		// Builds a package: URI from the package name for the system app details screen.
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", info.getPackageName(), null));
		startActivity(intent);
	}
}
