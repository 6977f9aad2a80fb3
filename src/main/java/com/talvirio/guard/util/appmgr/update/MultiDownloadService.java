/*
 * Runs as a started Service that keeps a static in-memory list of update entries, loaded from
 * ApkUpadteDB, and drives a MultiDownloadItemUpdate downloader. Other code calls the static
 * methods, which post START_DOWNLOAD or STOP_DOWNLOAD messages to a Handler created in onCreate,
 * and handleMessage hands them to the downloader. Downloader events come back through
 * ServiceDownloadCbUpdate, which writes the new state to both the list and the database and then
 * forwards it to the listener set by setDownload. A package broadcast receiver drops an entry once
 * the installed version matches its target. The static methods depend on the fields that onCreate
 * sets and onDestroy nulls.
 */
package com.talvirio.guard.util.appmgr.update;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.android.managementmaster.R;
import com.talvirio.guard.CheckshotObserver;
import com.talvirio.guard.CommDefs;
import com.talvirio.guard.DataMethod;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MultiDownloadService extends Service implements Handler.Callback {
	private static MultiDownloadItemUpdate mMultiDownloadItemUpdate;
	private static Context mContext;
	private static ApkUpadteDB dbManger;
	private static ArrayList<ApkUpdateEntity> updateList;
	/**
	 * Sentinel returned by getPosition when no list entry has the package.
	 */
	private static int DOWNLOAD_NO_ITEM = -1;
	/**
	 * Set by StopMultiDownloadService and cleared by StartMultiDownloadService; AllPause stops the
	 * service only while it is set.
	 */
	private static boolean mStopFlag = false; 
	
	/**
	 * Message what codes; msg.obj always carries the ApkUpdateEntity to act on.
	 */
	static final int START_DOWNLOAD = 1;
	static final int STOP_DOWNLOAD = 2;
	private static Handler handlerUpdate;
	private static ServiceDownloadCbUpdate mServiceCbUpdate;
	/**
	 * External listener; every forward checks it for null, so having none is allowed.
	 */
	private static MultiDownloadItemUpdate.DownloadItemCb mCbUpdate;
	
	private appChangedReceive receiver;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();	
		mServiceCbUpdate = new ServiceDownloadCbUpdate();
		// The downloader reports to this service's callback, so its events update the list and
		// database before reaching mCbUpdate.
		mMultiDownloadItemUpdate = new MultiDownloadItemUpdate(getApplicationContext(), mServiceCbUpdate); 
		dbManger = ApkUpadteDB.getInstance(getApplicationContext());
		mContext = getApplicationContext();
		updateList = dbManger.getAllUpdate();
		
		// A Handler built without a Looper binds to the thread running onCreate, so handleMessage
		// runs on that thread.
		handlerUpdate = new Handler(this);
		
		register();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws if the receiver is not registered, so the failure is only
			// printed.
			unregisterReceiver(receiver);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After these are nulled, startDownload takes its refusal branch, because the downloader
		// and database are null.
		mServiceCbUpdate = null;
		mMultiDownloadItemUpdate = null;
		dbManger.close();
		dbManger = null;
		updateList = null;
		mContext = null;
	}
	
	public static void setDownload(MultiDownloadItemUpdate.DownloadItemCb cb) {
		mCbUpdate = cb;
	}
	
	public static void StartMultiDownloadService(Context context) {
		Intent intent = new Intent(context,MultiDownloadService.class);
		context.startService(intent);
		// Cleared after the start request, so a later AllPause does not stop the new run.
		mStopFlag = false;
	}
	
	/**
	 * Only asks the downloader to stop; the service stops itself later, when AllPause arrives with
	 * mStopFlag set.
	 */
	public static void StopMultiDownloadService(Context context) {
		if(mMultiDownloadItemUpdate != null) {
			mMultiDownloadItemUpdate.stopAllDownload();
		}
		mStopFlag = true;
	}
	
	/**
	 * Returns true when a start is queued or the stored entry is already finished. Returns false
	 * when the downloader refuses (canDownload false), when hasrecord is true, or when the
	 * database has no record.
	 */
	public static boolean startDownload(String apkURl,String apkName, String versionname, String pkgname, boolean hasrecord) {
		boolean flag = true;
		if(mMultiDownloadItemUpdate != null && dbManger != null && mMultiDownloadItemUpdate.canDownload()) {
			if(!hasrecord && dbManger.haveMultiDownLoadRecord(pkgname,apkName)) {
				// 查找数据库,获取Apk信息
				updateList = dbManger.getAllUpdate();
				// The list was just reloaded, so the index refers to the fresh list.
				int position = getPosition(pkgname);
				ApkUpdateEntity entity = updateList.get(position);
				// Reloads state from the database so a finished download is not started again.
				entity = refreshValue(entity);
				if (entity.state == UpdateConstantUpdate.APK_UPDATE_DOWNLOAD_FINISH) {					
					return flag;
				}
				if(handlerUpdate.hasMessages(START_DOWNLOAD, entity)) {
				}
				// removeMessages matches obj by identity, so only an earlier pending start for
				// this same entity object is dropped and one start stays queued.
				handlerUpdate.removeMessages(START_DOWNLOAD, entity);
				Message msg = handlerUpdate.obtainMessage(START_DOWNLOAD,entity);
				handlerUpdate.sendMessage(msg);
			} else
				flag = false; // no stored record to download from: nothing is queued
			if(mCbUpdate != null && flag)
				mCbUpdate.DownloadStart(pkgname, apkName);	
			dbManger.close();
		}
		else {
			flag = false;
			// Shown when the downloader cannot take another download.
			DataMethod.showShortToast(R.string.appmgr_update_download_limit, mContext);
			if(dbManger != null)
				dbManger.close();
		}
		return flag;
	}
	
	/**
	 * Replaces any entry for the package with a new one in APK_UPDATE_DELAY state, with 0L and 0
	 * for its counters, appended at the end. Only the list changes; nothing is written to the
	 * database. Any exception, for example a null list before onCreate, is printed.
	 */
	public static void delayDownload(long file_length, String pkgname, String apkName, String versionname, String apkUrl, String apkmd5, String type, boolean hasrecord) {
		try {
			int position = getPosition(pkgname);
			if(position != DOWNLOAD_NO_ITEM) {
				updateList.remove(position);
			}
			ApkUpdateEntity entity = new ApkUpdateEntity( file_length,  pkgname,  apkName,  0L,  UpdateConstantUpdate.APK_UPDATE_DELAY,  0, apkmd5,  type);
			updateList.add(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void stopDownload(String pkgname) {
		int position = getPosition(pkgname);
		if(position != DOWNLOAD_NO_ITEM) {
			ApkUpdateEntity entity = updateList.get(position);
			// refreshValue updates the same object, so the message below still carries the list's
			// entity.
			entity = refreshValue(entity);
			if(entity != null) {
				// Marked paused in memory at once; the downloader's DownloadPause callback later
				// stores the real offset.
				entity.state = UpdateConstantUpdate.APK_UPDATE_DOWNLOAD_PAUSE;
				if(handlerUpdate.hasMessages(STOP_DOWNLOAD, entity)) {
					handlerUpdate.removeMessages(STOP_DOWNLOAD, entity);
				}
				Message msg = handlerUpdate.obtainMessage(STOP_DOWNLOAD,entity);
				handlerUpdate.sendMessage(msg);					
				if(mCbUpdate != null)
					mCbUpdate.DownloadPause(pkgname, entity.getName(), entity.progress);
			}
		}
	}
	
	public static ApkUpdateEntity getDownloadInfoByName(String pkgname) {
		int position = getPosition(pkgname);
		if(position == DOWNLOAD_NO_ITEM) {
			return null;
		}
		// Returns the live list element, so a caller's changes to it change the list.
		return updateList.get(position);
	}
	
	/**
	 * Stores the offset, state and progress on the list entry and persists them. It returns null
	 * when the package is not listed, which lets DownloadFinish skip installing.
	 */
	private ApkUpdateEntity updatePosition(String pkgname, long downloaded, int download_state, int progress) {
		int position = getPosition(pkgname);
		ApkUpdateEntity entity;
		if (position == DOWNLOAD_NO_ITEM) {
			entity = null;
		} else {
			entity =  updateList.get(position);
			entity.position = downloaded;
			entity.state = download_state;
			entity.progress = progress;
			dbManger.updateDownload(pkgname, entity.getName(),
					entity.position, entity.progress, entity.state);
		}
		return entity;
	}
	
	/**
	 * Writes position, progress and state of every list entry back to the database, one row per
	 * entry.
	 */
	private static void updateListToDB() {
		for(int i = 0; i < updateList.size(); i ++) {
			ApkUpdateEntity entity = updateList.get(i);
			dbManger.updateDownload(entity.getPkgname(), entity.getName(),entity.position, entity.progress, entity.state);
		}
	}
	
	/**
	 * Copies progress, position and state from the database row onto the existing object instead
	 * of replacing it, so Handler messages that match by object identity still find it.
	 */
	private static ApkUpdateEntity refreshValue(ApkUpdateEntity entity) {
		ApkUpdateEntity entity2 = dbManger.getEntity(entity.getPkgname());
		entity.progress = entity2.progress;
		entity.position = entity2.position;
		entity.state = entity2.state;
		return entity;
	}
	
	/**
	 * Linear scan; the first match wins. Only the stored name is trimmed, so a stored " com.a "
	 * matches "com.a" but not the other way round.
	 */
	private static int getPosition(String pkgname) {
		int result = DOWNLOAD_NO_ITEM;
		int count = updateList.size();
		for(int i = 0; i < count; i ++) {
			ApkUpdateEntity info = updateList.get(i);
			String tmp = info.getPkgname().trim();
			if (pkgname.equals(tmp)) {			
				result = i;
				break;
			}
		}
		return result;
	}
	
	public static void removeAllRecord() {
		// Empties the whole update table, then the list, so both stay in step.
		dbManger.deleteAllInfo(CommDefs.APK_UPDATEDB_TABLE);
		if(updateList != null) {
			updateList.clear();
		}
	}
	
	public static void removeRecord(String pkgname, String apkName) {
		// Deletes the row matching both names, then the first list entry with that package.
		dbManger.deleteUninstallDataInfo(pkgname, apkName);
		int position = getPosition(pkgname);
		if (position != DOWNLOAD_NO_ITEM) {
			updateList.remove(position);
		}	
	}
	
	private void removeApkAfterInstall(String pkgname, String filename,String versionname) {
		dbManger.getEntity(pkgname, filename);
		// Deletes the file at DOWNLOAD_FILE/getRealApkName(filename, versionname).
		UpdateConstantUpdate.deleteApk(filename, versionname);
	}
	
	private void install(String pkgname, Context context, String filename, String versionname) {
		// Opens the system installer; the install completes asynchronously, outside this service.
		UpdateConstantUpdate.intallApk(pkgname, filename, versionname, mContext);
	}
	
	/**
	 * On a background thread, it runs pm install -r through su on the downloaded file. It reads
	 * the shell output in 256-byte chunks, and a chunk equal to exactly "Success\n" makes it
	 * remove the package's first list entry and its database record.
	 */
	public static void rootInstall (final String pkgname, Context context, final String filename, final String versionname) {
		final String mSaveDir = UpdateConstantUpdate.DOWNLOAD_FILE;
		final String filePath = UpdateConstantUpdate.getRealApkName(filename, versionname);
		final String path = mSaveDir + "/" + filePath;
		new Thread() {
			@Override
			public void run() {
				Process process = null;
				OutputStream out = null;
				InputStream in = null;
				try {
					process = Runtime.getRuntime().exec("su");
					out = process.getOutputStream();	
					String command = "pm install -r " + shellQuote(path) +"\n";
					out.write(command.getBytes());
					out.close(); // the shell ends after the command, so the output read below reaches its end
					in = process.getInputStream();
					byte[] re = new byte[256];
					// The label lets the inner loop end the read loop as well once the entry is
					// removed.
					readLoop:
					while(true) {
						int len = in.read(re);
						if(-1 == len)
							break;
						String str = new String(re,0,len);
						if(str.equals("Success\n")) {
							// keep reading the shell output until a matching record is removed
							for(ApkUpdateEntity entity: updateList) {
								if (entity.getPkgname().equals(pkgname)) {
									updateList.remove(entity);
									dbManger.deleteUninstallDataInfo(pkgname, entity.getName());
									break readLoop;
								}
							}
						}
					}
				}catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// out was already closed in the try; closing again here covers exits that
					// throw before that point.
					try{
						if(null != out) {
							out.flush();
							out.close();
						}
						if(null != in) {
							in.close();
						}
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
				
	}
	
	/**
	 * Single-quotes the argument for the shell and turns each ' into '\'' (close, escaped quote,
	 * reopen), e.g. a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}
	
	private void register() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry package: URIs, so without this scheme the filter would match
		// none of them.
		filter.addDataScheme("package");
		receiver = new appChangedReceive();
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Inner, non-static class so it can reach updatePosition, install and stopSelf. Each event
	 * first updates the list and database, then forwards to mCbUpdate.
	 */
	class ServiceDownloadCbUpdate implements MultiDownloadItemUpdate.DownloadItemCb {

		@Override
		public void DownloadError(String pkgname, String apkName) {
			updatePosition(pkgname, 0, UpdateConstantUpdate.APK_UPDATE_ERROE, 0);
			if(mCbUpdate != null)
				mCbUpdate.DownloadError(pkgname, apkName);
		}

		@Override
		public void DownloadFinish(String pkgname, String apkName) {
			// A finished download is stored as APK_UPDATE_INSTALL with progress 100, and the
			// installer is then opened for it.
			ApkUpdateEntity entity = updatePosition(pkgname, 0, UpdateConstantUpdate.APK_UPDATE_INSTALL, 100);
			DataMethod.showShortToast(R.string.appmgr_update__download_success, mContext);
			if(entity != null) // its record left during the download (updated another way, or removed)
				install(pkgname, mContext, entity.getName(), entity.getVersionname());
			if(mCbUpdate != null)
				mCbUpdate.DownloadFinish(pkgname, apkName);		
		}

		@Override
		public void DownloadStart(String pkgname, String apkName) {
			updatePosition(pkgname, 0, UpdateConstantUpdate.APK_UPDATE_START, 0);
			if(mCbUpdate != null)
				mCbUpdate.DownloadStart(pkgname, apkName);
		}

		@Override
		public void DownloadUpdate(String pkgname, String apkName,
				int progress) {
			updatePosition(pkgname, 0, UpdateConstantUpdate.APK_UPDATE_DOWNLOAD, progress);
			if(mCbUpdate != null)
				mCbUpdate.DownloadUpdate(pkgname, apkName, progress);
		}

		@Override
		public void DownloadPause(String pkgname, String apkName,
				long downloaded) {
			updatePosition(pkgname, downloaded, UpdateConstantUpdate.APK_UPDATE_DOWNLOAD_PAUSE, 0);
			if(mCbUpdate != null)
				mCbUpdate.DownloadPause(pkgname, apkName, downloaded);
		}

		@Override
		public void AllPause() {
			if(mStopFlag) {
				MultiDownloadService.this.stopSelf();
			}
			if(mCbUpdate != null)
				mCbUpdate.AllPause();
		}
		
	}
	
	/**
	 * START passes the entity's stored position as the resume offset, together with its download
	 * URL. Returning false lets Handler's own handleMessage run too.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		ApkUpdateEntity entity = (ApkUpdateEntity) msg.obj;
		switch (msg.what) {
		case START_DOWNLOAD:			
			mMultiDownloadItemUpdate.startDownload(entity.getPkgname(), entity.getName(), entity.getVersionname(), entity.getDownload(), null, entity.position);
			break;
		case STOP_DOWNLOAD:
			if(mMultiDownloadItemUpdate != null) {	
				mMultiDownloadItemUpdate.stopDownload(entity.getPkgname());
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Keeps the list and database in step with what is actually installed.
	 */
	private class appChangedReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// The scheme-specific part of "package:com.a" is "com.a".
				String pkgname = intent.getData().getSchemeSpecificPart();
				String action = intent.getAction();
				if(action.equals(Intent.ACTION_PACKAGE_REPLACED) || action.equals(Intent.ACTION_PACKAGE_CHANGED)) {	
					for (ApkUpdateEntity entity: updateList) {
						if (entity.getPkgname().equals(pkgname)) {
							// Compares versionName strings trimmed and case-insensitively: target
							// "1.2 " matches installed "1.2".
							String data = entity.getVersionname().toLowerCase().trim();
							String data2 = UpdateConstantUpdate.getVerName(context, pkgname);
							data2 = data2.toLowerCase().trim();
							if (data.equals(data2)) {
								updateList.remove(entity);
								dbManger.deleteUninstallDataInfo(pkgname, entity.getName());
								CheckshotObserver.getInstance(context).onChange(6);
								UpdateUndownbsever.getInstance(context).onChange(CommDefs.UPDATE_REMOVE);
							}
							// Returns at the first entry for the package, whether or not its
							// version matched.
							return;
						}
					}
					CheckshotObserver.getInstance(context).onChange(3);
					CheckshotObserver.getInstance(context).onChange(4);
				} else if(action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
					// Deletes every database row for the package through the singleton; the
					// in-memory list is left unchanged here.
					ApkUpadteDB.getInstance(context).deleteUninstallDataInfo(pkgname);
					CheckshotObserver.getInstance(context).onChange(6);
					UpdateUndownbsever.getInstance(context).onChange(CommDefs.UPDATE_REMOVE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
