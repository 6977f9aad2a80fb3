/*
 * Lists APK files found on external storage whose package is already installed on this device, and
 * lets the user tick entries and delete the ticked files. A background thread runs the scan under
 * mLock and passes this activity to NativeManager.scanApks for three storage roots. Each path
 * reaching onScanResult is parsed into an ApkInfo and posted to mHandler, so mApksList changes
 * only on the main thread, where the adapter reads it. A package-added broadcast starts a new
 * scan, which first clears the list through the same handler.
 */
package com.talvirio.guard.ui.appmgr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageParser.Package;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.filetransfer.weight.ConfirmDialog;
import com.android.managementmaster.R;
import com.android.managementmaster.util.StorageUtil;
import com.talvirio.guard.AppManagerUtil;
import com.talvirio.guard.CheckBoxView;
import com.talvirio.guard.DataMethod;
import com.talvirio.guard.SimpleBaseAdapter;
import com.talvirio.guard.support.NativeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApksManagerInstalled extends Activity implements
		OnClickListener, OnItemClickListener {

	private final static String SDCARD = StorageUtil.getExternalStoragePath();
	private final static String SDCARD_EXT = StorageUtil
			.getExternalStorageParent() + "/sdcard-ext";
	private final static String SDCARD2 = StorageUtil.findSdCardPath();

	/**
	 * Backing list shared with ApksListAdapter; entries are added, cleared and removed only on the
	 * main thread.
	 */
	private List<ApkInfo> mApksList = new ArrayList<ApksManagerInstalled.ApkInfo>();
	private ListView mListView;

	/**
	 * Target state of the next select-all press. It flips on every press and ignores ticks set by
	 * single clicks, so after selecting all and then unticking one row, the next press unticks
	 * every row.
	 */
	private boolean isSelectAll = false;

	private static final int UPDATE_LISTVIEW = 1;
	private static final int APK_INSTALL = 2;

	/**
	 * Held for a whole scan, so a second scan thread waits until the first one has finished its
	 * clear-and-scan sequence.
	 */
	private final Object mLock = new Object();
	/**
	 * Last scan thread started; isAlive is checked so that a new scan starts only when none is
	 * running.
	 */
	private Thread mScanApksThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appmgr_apks_installed);
		
		// Starting the scan before initViews works because everything the scan hands to mHandler
		// runs on the main thread only after onCreate returns, by which time mListView is set.
		if (mScanApksThread == null || !mScanApksThread.isAlive()) {
			mScanApksThread = new Thread(scanApks);
			mScanApksThread.start();
		}
		
		initViews();

		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED broadcasts carry a package: data URI, so without this scheme the
		// filter would match none of them.
		intentFilter.addDataScheme("package");
		registerReceiver(mAppReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mAppReceiver);
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.appmgr_apks_list);
		mListView.setAdapter(new ApksListAdapter(this, mApksList));
		mListView.setOnItemClickListener(this);
		((Button) findViewById(R.id.appmgr_apks_all)).setOnClickListener(this);
		((Button) findViewById(R.id.appmgr_apks_delete))
				.setOnClickListener(this);
	}

	/**
	 * Created while the activity is constructed on the main thread, so it uses the main looper;
	 * every list change goes through it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LISTVIEW:
				// Appends one scanned entry and refreshes the list, so rows appear one by one
				// while the scan runs.
				ApkInfo apkInfo = (ApkInfo) msg.obj;
				mApksList.add(apkInfo);
				// 刷新
				((ApksListAdapter) mListView.getAdapter()).notifyDataSetChanged();
				break;
			case APK_INSTALL:
				String apkFile = msg.obj.toString();
				Uri uri = Uri.parse("file://" + apkFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				startActivity(installIntent);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Keeps a scanned APK only when its package is installed: if getPackageInfo returns, the entry
	 * is posted to the main thread; NameNotFoundException means it is not installed, and the path
	 * is dropped. Any exception from ApkInfo.build also drops the path, leaving only a stack
	 * trace.
	 */
	private void onScanResult(String path) {
		ApkInfo apkInfo;
		try {
			apkInfo = ApkInfo.build(this, path);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			getPackageManager().getPackageInfo(apkInfo.getPackageName(), 0);
			Message msg = mHandler.obtainMessage();
			msg.what = UPDATE_LISTVIEW;
			msg.obj = apkInfo;
			mHandler.sendMessage(msg);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	
	private Runnable scanApks = new Runnable(){
		@Override
		public void run() {
			// Holding the lock for the whole run keeps scans started back to back from
			// interleaving their clears and results.
			synchronized (mLock) {
				
				// The list is cleared on the main thread, which reads it through the adapter, ahead
				// of the entries this scan hands there through mHandler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mApksList.clear();
						((ApksListAdapter) mListView.getAdapter()).notifyDataSetChanged();
					}
				});
				
				// The three roots are scanned one after another on this thread, each call given
				// this activity along with its root.
				NativeManager.scanApks(SDCARD, ApksManagerInstalled.this);

				NativeManager.scanApks(SDCARD_EXT, ApksManagerInstalled.this);

				NativeManager.scanApks(SDCARD2, ApksManagerInstalled.this);
			}
		}
		
	};
	
	
	private BroadcastReceiver mAppReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Skips the rescan while a scan thread is alive, so a burst of installs starts at most
			// one new scan at a time.
			if (mScanApksThread == null || !mScanApksThread.isAlive()) {
				mScanApksThread = new Thread(scanApks);
				mScanApksThread.start();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Flips the tick on the model and updates only the clicked row's check box, with no
		// adapter refresh.
		Adapter adapter = parent.getAdapter();
		ApkInfo apkInfo = (ApkInfo) adapter.getItem(position);
		apkInfo.setIsTicked(!apkInfo.getIsTicked());
		CheckBoxView checkBoxView = (CheckBoxView) view
				.findViewById(R.id.appmgr_apks_item_check);
		checkBoxView.setChecked(apkInfo.getIsTicked());
	}

	private void selectAll() {
		isSelectAll = !isSelectAll;
		for (int i = 0; i < mApksList.size(); i++) {
			mApksList.get(i).setIsTicked(isSelectAll);
		}
		// invalidateViews redraws the visible rows, and getView rebinds each check box from its
		// entry's tick.
		mListView.invalidateViews();
	}

	private void apksDelete() {
		// Counts ticked entries first. With none, a toast is shown and nothing else happens;
		// otherwise the count fills the confirm message, e.g. three ticked entries format the
		// delete message with 3.
		int count = 0;
		for (ApkInfo mApkInfo : mApksList) {
			if (mApkInfo.getIsTicked()) {
				count++;
			}
		}
		if (count == 0) {
			// 没有可删除的文件
			DataMethod.showShortToast(this,
					R.string.appmgr_no_target_to_delete);
			return;
		}
		String message = String.format(
				getString(R.string.appmgr_apks_delete_message), count);
		// getParent() gives the activity embedding this one when it runs as a tab, and the dialog
		// is built on it.
		final ConfirmDialog dialog = new ConfirmDialog(getParent());
		dialog.setTitle("appmgr_apks_delete_warn");
		dialog.setMessageText(message);
		dialog.setPositiveListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Loops over a copy so that removing entries from mApksList inside the loop does
				// not raise ConcurrentModificationException.
				ArrayList<ApkInfo> tmp = new ArrayList<ApkInfo>();
				tmp.addAll(mApksList);
				
				for (ApkInfo mApkInfo : tmp) {
					if (mApkInfo.getIsTicked()) {
						File file = new File(mApkInfo.getPath());
						file.delete();
						mApksList.remove(mApkInfo);
						((ApksListAdapter) mListView.getAdapter()).notifyDataSetChanged();
					}
				}
				tmp.clear();
				dialog.dismiss();
			}
		});

		dialog.setNegativeListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.appmgr_apks_all) {
			selectAll();
		} else if (view.getId() == R.id.appmgr_apks_delete) {
			apksDelete();
		}
	}

	/*********************** APK Info Class ************************/

	private static class ApkInfo {
		private Drawable mIcon;
		private String mName;
		private String mVersion;
		private String mSize;
		private String mPath;
		/**
		 * UI tick state, set by row clicks and select-all, read by getView and by delete.
		 */
		private boolean mIsTicked = false;
		private String mPackageName;

		private ApkInfo() {
		}

		/**
		 * Reads the APK's label and icon from the APK's own resources. An AssetManager pointed at
		 * the file backs a Resources object with this device's display metrics and configuration,
		 * so the parsed package's resource ids resolve inside the APK. Exceptions propagate to
		 * onScanResult.
		 */
		public static ApkInfo build(Context context, String apkPath) {

			ApkInfo apkInfo = new ApkInfo();

			Package pkgInfo = AppManagerUtil.getPackageInfo(apkPath);

			Resources systemRes = context.getResources();

			AssetManager assetManager = new AssetManager();
			assetManager.addAssetPath(apkPath);

			Resources resources = new Resources(assetManager,
					systemRes.getDisplayMetrics(), systemRes.getConfiguration());

			apkInfo.mIcon = resources.getDrawable(pkgInfo.applicationInfo.icon);
			apkInfo.mName = resources.getText(pkgInfo.applicationInfo.labelRes)
					.toString();
			apkInfo.mVersion = pkgInfo.mVersionName;
			apkInfo.mSize = Formatter.formatFileSize(context,
					new File(apkPath).length());
			apkInfo.mPath = apkPath;

			apkInfo.mPackageName = pkgInfo.packageName;

			return apkInfo;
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

		public String getSize() {
			return mSize;
		}

		public String getPath() {
			return mPath;
		}

		public boolean getIsTicked() {
			return mIsTicked;
		}

		public ApkInfo setIsTicked(boolean isTicked) {
			mIsTicked = isTicked;
			return this;
		}

		public String getPackageName() {
			return mPackageName;
		}
	}

	/******************* Adapter ******************/

	private class ApksListAdapter extends SimpleBaseAdapter<ApkInfo> {

		public ApksListAdapter(Context context, List<ApkInfo> objs) {
			super(context, objs);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reads the activity's mApksList directly; it is the same list handed to the
			// superclass in initViews, so positions match.
			ApkInfo apkInfo = mApksList.get(position);
			ViewHolder viewHolder;

			// A row is inflated only when no recycled view is offered, and its child views are
			// cached in a ViewHolder tag. Recycled rows reuse that tag, and every field is rebound
			// below, so nothing from a row's previous entry is left showing.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mLI.inflate(
						R.layout.appmgr_apks_item, null);
				viewHolder.iconView = (ImageView) convertView
						.findViewById(R.id.appmgr_apks_item_icon);
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.appmgr_apks_item_name);
				viewHolder.detailView = (TextView) convertView
						.findViewById(R.id.appmgr_apks_item_version);
				viewHolder.sizeView = (TextView) convertView
						.findViewById(R.id.appmgr_apks_item_size);
				viewHolder.checkBoxView = (CheckBoxView) convertView
						.findViewById(R.id.appmgr_apks_item_check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.iconView.setImageDrawable(apkInfo.getIcon());
			viewHolder.titleView.setText(apkInfo.getName());
			viewHolder.detailView.setText(apkInfo.getVersion());
			viewHolder.sizeView.setText(String.valueOf(apkInfo.getSize()));
			viewHolder.checkBoxView.setChecked(apkInfo.getIsTicked());
			return convertView;
		}
	}

	private final class ViewHolder {
		private ImageView iconView;
		private TextView titleView;
		private TextView detailView;
		private TextView sizeView;
		private CheckBoxView checkBoxView;
	}
}
