/*
 * Checks installed apps for newer versions without any UI of its own. initNativeData must be
 * called first. It stores the Handler and the shared ApkUpadteDB and rebuilds updateData from
 * installed packages with their current version codes. If the network is available, it then starts
 * a background thread that sends this list to FoxGuardService.checkUpdate. Results with a download
 * address are merged into the update table and the rest are dropped from updateData, and after the
 * last result sendFinish may post a notification, messages the Handler and notifies
 * CheckshotObserver.
 */
package com.talvirio.guard.util.appmgr.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.android.managementmaster.R;
import com.talvirio.guard.AppManagerUtil;
import com.talvirio.guard.CanvasMethod;
import com.talvirio.guard.CheckshotObserver;
import com.talvirio.guard.CommDefs;
import com.talvirio.guard.DataMethod;
import com.talvirio.guard.SharedPreferenceUtil;
import com.talvirio.guard.bean.v1_5.AppsUpdateInfo;
import com.talvirio.guard.service.FoxGuardService;
import com.talvirio.guard.ui.appmgr.ApksMgrUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ApkUpdateList
 * @Description:为appmgr活动里的app管理服务的,通过这个方法,可以自动检查软件更新的类.本身不维护任何界面
 * 
 */
public class ApkUpdateList {
	/**
	 * @field context:上下文
	 */
	private Context context;
	private List<ApkUpdateEntity> updateData;
	private ApkUpadteDB dbManger;
	private Handler handler;
	private static final int GET_UPDATE = 3;
	private static final int GET_UPDATE_FINISH = 4;
	private static final int GET_UPDATE_ERROR = 5;

	/**
	 * 初始化context活动
	 */
	public ApkUpdateList(Context context) {
		this.context = context;
	}

	public void initNativeData(Handler handler) {
		this.handler = handler;
		dbManger = ApkUpadteDB.getInstance(context);
		// The list is reused across calls, so a second call starts from an empty list instead of
		// appending.
		if (updateData == null)
			updateData = new ArrayList<ApkUpdateEntity>();
		else
			updateData.clear();
		List<ApplicationInfo> applicationInfos = AppManagerUtil.getInstalledApps(context);
		// With no installed apps the user sees a toast, no check runs and the handler receives
		// nothing.
		if (applicationInfos == null || applicationInfos.size() == 0) {
			DataMethod.showShortToast(R.string.appmgr_update_noakp, context);
			return;
		}
		PackageManager pm = context.getPackageManager();
		ApkUpdateEntity entity;
		for (ApplicationInfo info : applicationInfos) {
			entity = new ApkUpdateEntity();
			entity.icon = CanvasMethod.scaleDrawable((info.loadIcon(pm)));
			entity.setPkgname(info.packageName);
			entity.setName(info.loadLabel(pm).toString());
			entity.oldsize = "";
			try {
				// If the package is not found, oldVerName and the version code stay unset, and the
				// app is still sent to the service.
				entity.oldVerName = pm.getPackageInfo(info.packageName, 0).versionName;
				entity.setVersioncode((long) pm.getPackageInfo(info.packageName, 0).versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// An app counts as system only when it is flagged as system and has never been
			// updated; updated system apps are treated as installed ones.
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)// 系统应用
				entity.type = UpdateConstantUpdate.APK_TYPE_SYS;
			else
				// 安装的软件
				entity.type = UpdateConstantUpdate.APK_TYPE_APP;
			entity.state = UpdateConstantUpdate.APK_NO_UPDATE;
			updateData.add(entity);
		}
		initUpdateData();
	}

	private void initUpdateData() {
		if (updateData == null || updateData.size() == 0)
			return;
		// Without a network, nothing is queried and no finish message is sent.
		if (DataMethod.isNetAvailableNotips(context))
			getUpdateInfo();
	}

	private void getUpdateInfo() {
		new Thread() {
			public void run() {
				try {
					List<AppsUpdateInfo> oldAppsInfo = new ArrayList<AppsUpdateInfo>();
					AppsUpdateInfo updateInfoPre;
					for (ApkUpdateEntity entity : updateData) {
						updateInfoPre = new AppsUpdateInfo();
						updateInfoPre.setPkgname(entity.getPkgname());
						updateInfoPre.setName(entity.getName());
						updateInfoPre.setVersioncode(entity.getVersioncode());
						oldAppsInfo.add(updateInfoPre);
					}
					// Only package name, app name and current version code are sent to the
					// service.
					List<AppsUpdateInfo> netList = FoxGuardService.getFoxGuardService().checkUpdate(oldAppsInfo);
					if (netList == null || netList.size() == 0) {
						return;
					}
					// Results are paired with updateData by position, so the service must answer
					// in request order. j counts removed entries so that i - j stays aligned. For
					// example, if result 1 has no url it is removed, and result 2 then updates
					// updateData index 1.
					int size = netList.size(), j = 0;
					ApkUpdateEntity tempEntity;
					for (int i = 0; i < size; i++) {
						AppsUpdateInfo info = netList.get(i);
						// 没有下载地址的视为无更新
						if (info.getDownload() == null || info.getDownload().length() == 0) {
							updateData.remove(i - j);
							j++;
						} else {
							tempEntity = updateData.get(i - j);
							tempEntity.setVersioncode(info.getVersioncode());
							tempEntity.setVersionname(info.getVersionname());
							tempEntity.setSize(info.getSize());
							tempEntity.setDownload(info.getDownload());
							tempEntity.setApkmd5(info.getApkmd5());
							tempEntity.state = UpdateConstantUpdate.APK_UPDATE;
							// The entity now carries the new version code, which
							// insertOrUpdateInfo compares with any stored version to choose its
							// update branch.
							dbManger.insertOrUpdateInfo(tempEntity, CommDefs.APK_UPDATEDB_TABLE);
						}
						// Finish is signalled once, after the last result. An empty result or an
						// exception ends the thread without any message.
						if (i == size - 1)
							sendFinish(GET_UPDATE_FINISH);
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	private void showNotification() {
		ApkUpadteDB dbManager = ApkUpadteDB.getInstance(context);
		// The count covers every row in the table, not only the results of this run.
		int size = dbManager.getCount();
		String appName = DataMethod.getString(context, R.string.appmgr_update_detail, size);
		if (size == 0)
			return;
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, ApksMgrUpdate.class);
		intent.putExtra("id", 101);
		intent.putExtra("isShow", true);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		Notification notification = new Notification();
		notification.icon = R.drawable.master_appicon;
		notification.tickerText = appName;
		notification.setLatestEventInfo(context, appName, "", contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNM.notify(101, notification);
	}

	/**
	 * @Description:发送完成信息
	 * @param MSG_NUM
	 *            finish or error void
	 */
	private void sendFinish(int MSG_NUM) {
		if (MSG_NUM == GET_UPDATE_FINISH) {
			// The notification is shown by default when the preference has never been set.
			if (SharedPreferenceUtil.getBooleanPref(context, UpdateConstantUpdate.NOTI_SWITCH, true))
				showNotification();
			// This runs on the worker thread; the Handler delivers the message on its own thread.
			handler.sendEmptyMessage(1013);
			CheckshotObserver.getInstance(context).onChange(6);
		}
	}
}
