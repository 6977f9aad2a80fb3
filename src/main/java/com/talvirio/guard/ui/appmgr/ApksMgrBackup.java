/*
 * Lists installed apps that have not been backed up yet, lets the user tick rows, and copies the
 * ticked apps' package files through BackupUtil on a worker thread. Building the list starts only
 * when message 1001 reaches mHandler. initInstalledList then asks PackageManager for each app's
 * size, and every PkgSizeObserver callback posts a GET_PKG_SIZE message that appends a row.
 * mAppInstalledList and checkIndex are parallel by position: checkIndex holds 1 for an unticked
 * row and 2 for a ticked one, and the adapter, the click handlers and the backup thread all read
 * it.
 */
package com.talvirio.guard.ui.appmgr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.weight.WaitLayout;
import com.talvirio.guard.AppManagerUtil;
import com.talvirio.guard.CheckBoxView;
import com.talvirio.guard.CustomDialog;
import com.talvirio.guard.DataMethod;
import com.talvirio.guard.SimpleBaseAdapter;
import com.talvirio.guard.util.appmgr.update.BackupUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ApksMgrBackup extends Activity implements AdapterView.OnItemClickListener {
	
	/**
	 * Rows in display order; checkIndex must keep the same length and order so that position i in
	 * one matches position i in the other.
	 */
	private List<AppInstalledListItem> mAppInstalledList;
	AppMgrMainListAdapter adapter ;
    Vector<Integer> checkIndex;
	private ListView mListView;
	/**
	 * Message codes handled by mHandler: GET_PKG_SIZE carries one finished row in msg.obj, and
	 * BACKUP_END is posted after the backup loop.
	 */
	private static final int GET_PKG_SIZE = 1 ;
	private static final int BACKUP_END = 2 ;
	private ProgressDialog progressDialog ;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.appmgr_installed);
		// Adds the handler to Activity_AppMgrMain.handlers, so messages such as 1001 can reach
		// this screen from there.
		Activity_AppMgrMain.handlers.add(mHandler);
		this.waitLayout = (WaitLayout) findViewById(ResUtil.getIdResource(this, "loading"));
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mListView != null) // the receiver is registered with the list, at message 1001
			unregisterReceiver(mAppReceiver);
	}
	
	private WaitLayout waitLayout;
	
	/**
	 * Runs on the thread that created the activity, so list and adapter changes from the size
	 * callbacks and the backup thread are applied here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_PKG_SIZE:
				AppInstalledListItem appInfo = (AppInstalledListItem) msg.obj;
				try
            	{
            	// The backup key is the lower-cased, trimmed package name joined to the version,
            	// for example "a.b" plus "2.0" gives "a.b2.0"; rows that already have a backup are
            	// skipped but still end the wait view.
            	if(! BackupUtil.isBackup(appInfo.getPackageName()+appInfo.getPackageVersion()))
            	{
            		mAppInstalledList.add(appInfo);
            		checkIndex.add(1);
            	}
            	adapter.notifyDataSetChanged();
            	// Hidden on the first arriving row, so the list fills in one row at a time after
            	// that.
            	waitLayout.hide();
            	}
            catch (InterruptedException e)
            	{
            	e.printStackTrace();
            	}
	            
				break;
			case BACKUP_END:
				progressDialog.dismiss();
				refreshView();
				adapter.notifyDataSetChanged(); // the reload has emptied the list
				// Tells the user where backups are stored, using BackupUtil.BACKUP_PATH.
				DataMethod.showLongToast(DataMethod.getString(ApksMgrBackup.this, R.string.appmgr_installed_backup_success,BackupUtil.BACKUP_PATH), ApksMgrBackup.this);
				break;
			case 1001:		
				// Creates the list and adapter before the receiver is registered, because
				// onReceive reads mAppInstalledList.
				initView();
				//监听应用卸载
		        IntentFilter mFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);//intent-filter里面的
		        mFilter.addDataScheme("package");
		        registerReceiver(mAppReceiver,mFilter);
				break;
			}
		};
	};
	
	
	private BroadcastReceiver mAppReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive( Context context, Intent intent ) {
            String action = intent.getAction();
            if( Intent.ACTION_PACKAGE_REMOVED.equals(action) ){
                String pkgName = intent.getData().getSchemeSpecificPart();
               
                	// On an uninstall, drops the matching row; the checkIndex entry is removed
                	// first because indexOf would return -1 once the item is gone, and the early
                	// return stops the loop before the changed list is iterated again.
                	for(AppInstalledListItem item : mAppInstalledList)
                	{
                		if(item.getPackageName().equals(pkgName))
                		{
                			checkIndex.remove(mAppInstalledList.indexOf(item));
                			mAppInstalledList.remove(item);
                			adapter.notifyDataSetChanged();
                			return ;
                		}
                	}
            }
        }
	};
	
	private void initView() {

	// Creates fresh lists; the adapter receives these same objects, so later clear and add calls
	// show up in the view after notifyDataSetChanged.
	mAppInstalledList = new ArrayList<AppInstalledListItem>();
	checkIndex = new Vector<Integer>();
	initInstalledList();
	mListView = (ListView) findViewById(R.id.appmgr_installed_list);
	adapter = new AppMgrMainListAdapter(this,mAppInstalledList,checkIndex);
	mListView.setAdapter(adapter);
	mListView.setOnItemClickListener(this);
	
	// Reuses the uninstall button of the shared layout as the backup button by relabelling it.
	Button uninstallBtn = (Button)findViewById(R.id.appmgr_installed_uninstall);
	uninstallBtn.setText(R.string.appmgr_installed_backup_btn);
	uninstallBtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			backUpApp();
			
		}
	});

	final Button allSelectButton = (Button)findViewById(R.id.appmgr_installed_all);
	allSelectButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setSelect(allSelectButton,R.string.appmgr_installed_backup_none);
		}
		
	});
	
	}
	

	 /**
	  * Toggles between select-all and unselect-all by comparing the button text with the two
	  * string resources; text that matches neither changes nothing, and an empty list only shows a
	  * toast.
	  */
	 public void setSelect( Button allSelectButton,int noneSelectedTips){
	    	if(this.checkIndex == null || this.checkIndex.size() == 0){
				DataMethod.showShortToast(R.string.harass_not_add,DataMethod.getString(this,noneSelectedTips),this);
				return;
			}
			String name= allSelectButton.getText().toString().trim();
			if(name.equals(DataMethod.getString(this,R.string.selectall))){
				selectAll(checkIndex,adapter);
				allSelectButton.setText(DataMethod.getString(this,R.string.unselectall));
			}else if(name.equals(DataMethod.getString(this,R.string.unselectall))){
				unSelectAll(checkIndex,adapter);
				allSelectButton.setText(DataMethod.getString(this,R.string.selectall));
			}
	}
	 /**
		 * 全选listView 将索引值为1的变成 2
		 * @param adapter
		 * @param index：listview的映射。
		 */
		public void selectAll(Vector<Integer> index,BaseAdapter adapter){

			for(int i=0,len=index.size();i<len;i++){
				if(index.elementAt(i) == 1){
					index.set(i,2);
				}
			}
			adapter.notifyDataSetChanged();

		}
		/**
		 * 全部取消选中
		 * @param adapter
		 * @param index：listview的映射。
		 */
		public void unSelectAll(Vector<Integer> index,BaseAdapter adapter){
			// Turns every 2 back into 1 and refreshes the rows.
			if(index == null)return ;
			for(int i=0,len=index.size();i<len;i++){
				if(index.elementAt(i) == 2){
					index.set(i,1);
				}
			}
			adapter.notifyDataSetChanged();

		}
	public void backUpApp(){
		// The confirmation dialog opens only when at least one row is ticked; hasChoice shows the
		// toasts otherwise.
		if(hasChoice(R.string.appmgr_installed_backup_noselect)){
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.appmgr_installed_backup)
				.setMessage(R.string.appmgr_installed_backup_des)
				.setNegativeButton(DataMethod.getString(this,R.string.cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setPositiveButton(DataMethod.getString(this,R.string.ok),	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						backup();
					}
				});
			builder.create().show();				
		}
	}
	
	
	
	/**
	 * Reloads through initInstalledList, so freshly backed-up apps drop out as their size
	 * callbacks come back and fail the isBackup check.
	 */
	public void refreshView(){
		 initInstalledList();
	}
	
	public void showProgressDialog(String title,String msg){
		// A new dialog is created on each call and stored in progressDialog, which BACKUP_END
		// dismisses.
		progressDialog = new ProgressDialog(this);    
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);    
		// 设置ProgressDialog 标题  
		progressDialog.setTitle(title);     
		// 设置ProgressDialog 提示信息  
		progressDialog.setMessage(msg);     
		// 设置ProgressDialog 是否可以按退回按键取消  
		progressDialog.setCancelable(true);     
        // 让ProgressDialog显示  
		progressDialog.show();
	}
	
	private void backup(){
		
		showProgressDialog(DataMethod.getString(this, R.string.appmgr_installed_backup_btn), DataMethod.getString(this, R.string.appmgr_installed_backup_btn_ing));
		new Thread(){
			@Override
			public void run() {
				
			
			// Backs up the rows whose entry is 2 at position i; an InterruptedException on one app
			// is printed and the loop goes on with the rest.
			int size = checkIndex.size();
			for(int i=0;i< size;i++){
				if(checkIndex.elementAt(i) == 2){
		            	try
		            	{
		            	AppInstalledListItem appInfo = mAppInstalledList.get(i); 
		            		BackupUtil.backup(appInfo.getSourceDir(),appInfo.getPackageName()+appInfo.getPackageVersion());
		            	}
		            catch (InterruptedException e)
		            	{
		            	e.printStackTrace();
		            	}
				}
			}
			// Posted after the loop whatever the per-app results were, so the spinner is always
			// dismissed.
			Message msg = mHandler.obtainMessage(BACKUP_END);
			mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	
	/**
	 * Returns true as soon as one entry equals 2; an empty or null checkIndex shows the caller's
	 * tip string, and a list with nothing ticked shows a separate toast, both returning false.
	 */
	private boolean hasChoice(int tips) {
		
		if(this.checkIndex == null || this.checkIndex.size() == 0){
			DataMethod.showShortToast(R.string.harass_not_add, DataMethod.getString(this,tips),this);
			return false;
		}
		
		int size = checkIndex.size();
		boolean hasChoice = false;
		for(int i=0;i< size;i++){
			if(checkIndex.elementAt(i) == 2){
				hasChoice = true;
				break;
			}
		}
		if(hasChoice == false){
			DataMethod.showShortToast(R.string.harass_add_notselecte, this);
			
		}
		return hasChoice;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Updates the clicked row's checkbox directly and flips its checkIndex entry between 1 and
		// 2, so the row changes without rebinding the whole list.
		CheckBoxView cv = (CheckBoxView) view.findViewById(R.id.appmgr_installed_item_check);
		if(checkIndex.elementAt(position) == 1){
			cv.setChecked(true);
			checkIndex.set(position, 2);
		}else if(checkIndex.elementAt(position) == 2){
			cv.setChecked(false);
			checkIndex.set(position, 1);
		}
	}
	
	/**
	 * Row data for one app. Name and version ignore null and keep "", so the backup key never
	 * contains "null".
	 */
	private static class AppInstalledListItem {
		Drawable mIcon;
		String mName = "";
		String mVersion = "";
		String mSize = "";
		String mPackageName= "";
		String sourceDir ="";
		public AppInstalledListItem() {			
		}
		public AppInstalledListItem setIcon(Drawable icon) {
			mIcon = icon;
			return this;
		}
		
		public AppInstalledListItem setName(String name) {
			if( null != name )
				mName = name;
			return this;
		}
		
		public AppInstalledListItem setVersion(String version) {
			if( null != version )
				mVersion = version;
			return this;
		}
		
		public AppInstalledListItem setSize(String size) {
			mSize = size;
			return this;
		}
		
		public AppInstalledListItem setPackageName( String packageName ){
			mPackageName = packageName;
			return this;
		}
		
		public String getPackageName(){
			// Lower-cased and trimmed so that backup keys and uninstall matches do not depend on
			// case or stray spaces.
			return mPackageName.toLowerCase().trim();
		}
		
		public String getPackageVersion(){
			return  mVersion.toLowerCase().trim();
		}
		
		public AppInstalledListItem setDir(String packageDir)
		{
			sourceDir = packageDir;
			return this;
		}
		public String getSourceDir()
		{
			return sourceDir;
		}
	}
	
	private class AppMgrMainListAdapter extends SimpleBaseAdapter<AppInstalledListItem> {
	    	Vector<Integer> index;
		public AppMgrMainListAdapter(Context context,
				List<AppInstalledListItem> list,Vector<Integer> index) {
			super(context, list);
			this.index = index;
		}
		
		class ViewHolder {
			 ImageView iconImg;
			 TextView nameTxt;
			 TextView desTxt;
			 TextView stateDesTxt;
			 LinearLayout layout;
			 CheckBoxView cv;
		}
		
		/**
		 * Recycles row views through ViewHolder and sets each checkbox from index, since a reused
		 * view may still show the tick state of another row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if( convertView == null ) {
				holder = new ViewHolder();
				convertView = mLI.inflate(R.layout.appmgr_installed_item, null);
				 holder.iconImg = (ImageView) convertView.findViewById(R.id.appmgr_installed_item_icon);
				 holder.nameTxt = (TextView) convertView.findViewById(R.id.appmgr_installed_item_name);
				 holder.desTxt = (TextView) convertView.findViewById(R.id.appmgr_installed_item_version);
				 holder.stateDesTxt = (TextView) convertView.findViewById(R.id.appmgr_installed_item_size);
				 holder.cv = (CheckBoxView) convertView.findViewById(R.id.appmgr_installed_item_check);
				 convertView.setTag(holder);
			}
				
			else
				holder = (ViewHolder) convertView.getTag();
			
			// Reads the outer mAppInstalledList, the same list object that initView passes to the
			// superclass.
			AppInstalledListItem data = mAppInstalledList.get(position);
			
			holder.iconImg.setImageDrawable(data.mIcon);
			holder.nameTxt.setText(data.mName);
			holder.desTxt.setText(data.mVersion);
			holder.stateDesTxt.setText(String.valueOf(data.mSize));
			
			CheckBoxView cv = holder.cv;
			if(index.elementAt(position) == 1){
				cv.setChecked(false);
			}else if(index.elementAt(position) == 2){
				cv.setChecked(true);
			}
			return convertView;
		}
	}
	
	private void initInstalledList() {
	
		// Clears both parallel lists together so their positions stay in step; rows come back
		// later, one per size callback.
		checkIndex.clear();
		mAppInstalledList.clear();
		List<ApplicationInfo> applications = AppManagerUtil.getInstalledApps(this);
		PackageManager pm = getPackageManager();

		for (ApplicationInfo app : applications) {
			try {

				// getPackageSizeInfo is looked up by reflection with a String and an
				// IPackageStatsObserver argument; if the lookup or call throws, that app is
				// printed and skipped, so it never gets a row.
				Method getPacakgeSizeInfoMethod = pm.getClass().getMethod(
						"getPackageSizeInfo", String.class, IPackageStatsObserver.class);
				getPacakgeSizeInfoMethod.invoke(pm, app.packageName, new PkgSizeObserver(pm,app));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Holds the app being measured so that its size callback can build the matching row.
	 */
	public class PkgSizeObserver extends IPackageStatsObserver.Stub {
		
		private PackageManager mPm;
		
		private ApplicationInfo mInfo;
		public PkgSizeObserver(PackageManager pm,ApplicationInfo info) {
			mPm = pm;
			mInfo = info;
			
		}
		/***
		 * 回调函数，
		 * 
		 * @param pStats
		 *            返回数据封装在PackageStats对象中
		 * @param succeeded
		 *            代表回调成功
		 */
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
			try {
				Drawable icon = mInfo.loadIcon(mPm);
				String name = mInfo.loadLabel(mPm).toString();
				String pkgname = mInfo.packageName;
				String versionName = mPm.getPackageInfo(pkgname,0).versionName;
				// Adds cache, code and data sizes, for example 1,000,000 + 2,000,000 + 500,000 =
				// 3,500,000 bytes, then formats the total as a human-readable string.
				long total = pStats.cacheSize+pStats.codeSize+pStats.dataSize;
				
				String size = Formatter.formatFileSize(ApksMgrBackup.this, total);
				
				AppInstalledListItem item = new AppInstalledListItem().setIcon(icon).setName(name).setSize(size)
						.setPackageName(mInfo.packageName).setVersion(versionName).setDir(mInfo.sourceDir);
				
				// Rows go to mHandler instead of the adapter, because this callback may run off
				// the thread that owns the views.
				Message msg = mHandler.obtainMessage(GET_PKG_SIZE, item);
            	mHandler.sendMessage(msg);	
            	
			} catch (PackageManager.NameNotFoundException e) {
				// Do Nothing
			}

		}

	}
}
