/*
 * Holds the state codes used by the update entities and database, plus static helpers for the
 * update flow. getRealApkName builds every download file name under DOWNLOAD_FILE, so deleteApk,
 * startMD5, intallApk and the service's rootInstall all address the same file. Other helpers
 * compute MD5 checksums, open the system installer and read installed package data.
 */
package com.talvirio.guard.util.appmgr.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.android.managementmaster.util.DeviceInfo;
import com.talvirio.guard.CanvasMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UpdateConstantUpdate {
	public static final int APK_TYPE_SYS = 0x0;
	public static final int APK_TYPE_APP = 0x1;
	/**
	 * State codes go from 0x0 to 0xc and overlap in value with the APK_TYPE codes above, so the
	 * field in use decides the meaning.
	 */
	public static final int APK_NO_UPDATE = 0x0;
	public static final int APK_UPDATE = 0x1;
	public static final int APK_UPDATE_DOWNLOAD = 0x2;
	public static final int APK_UPDATE_DOWNLOAD_PAUSE = 0x3;
	public static final int APK_UPDATE_INSTALL = 0x4;
	public static final int APK_UPDATE_INSTALL_FINISH = 0x5;
	public static final int APK_UPDATE_DELAY = 0x6;
	public static final int APK_UPDATE_ERROE = 0x7;
	public static final int APK_UPDATE_CANTDOWN = 0x8;
	public static final int APK_UPDATE_DOWNLOAD_FINISH = 0x9;
	public static final int APK_UPDATE_DOWNLOAD_SCAN = 0xa;
	public static final int APK_UPDATE_DOWNLOAD_SCAN_FINISH = 0xb;
	public static final int APK_UPDATE_START = 0xc;
	public static String NOTI_SWITCH = "update_noti_switch";
	/**
	 * Not final, so it can be reassigned at run time.
	 */
	public static String DOWNLOAD_FILE = DeviceInfo.appDataPath + File.separator + "FoxGuardAPP";
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };	// 给toHexString用

	/**
	 * Result is name_ver; if "apps" appears anywhere in name, the first five characters are
	 * dropped first. "apps/game" with "2.0" gives "game_2.0", and "mail" gives "mail_2.0".
	 */
	public static String getRealApkName(String name, String ver) {
		
		String str = "";
		if (name.contains("apps")) {
			name = name.substring(5, name.length());
			str = name + "_" + ver;
		} else {
			str = name + "_" + ver;
		}
		return str;
	}

	/**
	 * Builds yyyyMMddHHmmss in the default time zone; Calendar months start at 0, hence the +1,
	 * and each later field is zero-padded to two digits.
	 */
	public static String Date2String(Date mDate) {
		String sDate = "";
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(mDate);
		sDate += mCalendar.get(Calendar.YEAR);
		sDate += String.format("%02d", mCalendar.get(Calendar.MONTH) + 1);
		sDate += String.format("%02d", mCalendar.get(Calendar.DATE));
		sDate += String.format("%02d", mCalendar.get(Calendar.HOUR_OF_DAY));
		sDate += String.format("%02d", mCalendar.get(Calendar.MINUTE));
		sDate += String.format("%02d", mCalendar.get(Calendar.SECOND));
		return sDate;
	}
	
	public static void deleteApk(String apkName, String versionname) {
		final String mSaveDir = DOWNLOAD_FILE;
		final String filePath = getRealApkName(apkName, versionname);
		File file = new File(mSaveDir, filePath);
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	public static String toHexString(byte[] b) { // bytes to uppercase hex
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xf0 before >>> keeps a negative byte from sign-extending: (byte)0xAF
			// is -81, -81 & 0xf0 is 160, and 160 >>> 4 is 10, which gives 'A'.
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0xf]);
		}
		return sb.toString();
	}
	
	/**
	 * Returns true when the file hashes and either no hash is recorded or the trimmed recorded
	 * hash equals it; returns false if the file cannot be read. md5sum yields lowercase hex and
	 * equals is case-sensitive, so a recorded hash matches only in lowercase.
	 */
	public static boolean startMD5(ApkUpadteDB dbManager, String pkgname,String filename, String versionname) {
		boolean flag = false;
		ApkUpdateEntity entity = dbManager.getEntity(pkgname);
		final String mSaveDir = DOWNLOAD_FILE;
		final String filePath = getRealApkName(filename, versionname);
		final String path = mSaveDir + "/" + filePath;
		String md5 = md5sum(path);
		String recordMD5 = entity.getApkmd5();
		if (md5 != null) {
			if (recordMD5 == null) {
				flag = true;
			} else {
				if (md5.equals(recordMD5.trim())) {
					flag = true;
				}
			}
		}
		return flag;
	}
	
	public static boolean scanApp(ApkUpadteDB dbManager, String pkgname) {
		return true;
	}
	
	/**
	 * Hashes the file in 1 KB reads until read returns -1 and gives lowercase hex; it returns null
	 * on any exception.
	 */
	public static String md5sum(String pathStr) {
		byte[] f = new byte[1024];
		try {
			InputStream fis = new FileInputStream(pathStr);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			while (true) {
				int len = fis.read(f);
				if (len <= 0)
					break;
				md5.update(f, 0, len);
			}
			fis.close();
			return toHexString(md5.digest()).toLowerCase();
		} catch (Exception e) {
			System.out.println("error");
			return null;
		}
	}

	public static Drawable getAppIcon(Context context, String pkgname) {
		PackageManager mpg = context.getPackageManager();
		// GET_UNINSTALLED_PACKAGES also lists apps removed but with data kept; the result is null
		// when pkgname is not found.
		List<ApplicationInfo> listAppInfos = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		Drawable drawable = null;
		for (ApplicationInfo appInfo : listAppInfos) {
			if (appInfo.packageName.equals(pkgname)) {
				drawable = appInfo.loadIcon(mpg);
				drawable = CanvasMethod.scaleDrawable(drawable);
				break;
			}
		}
		return drawable;

	}
	
	/**
	 * Returns false when the file is missing or empty; true means only that the installer activity
	 * was started, not that the install succeeded.
	 */
	public static boolean intallApk(String pkgname, String name, String versionname, Context context) {
		boolean flag = true;
		final String mSaveDir = DOWNLOAD_FILE;
		String filePath = getRealApkName(name, versionname);
		File file = new File(mSaveDir, filePath);
		if (file != null && file.exists() && file.length() > 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Starting an activity from a non-Activity context, such as the service, requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} else {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Returns 0 when the package is not installed.
	 */
	public static int getVercode(Context context, String packagename) {
		int ver = 0;
		PackageManager packagemanager = context.getPackageManager();
		try {
			ver = packagemanager.getPackageInfo(packagename, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ver;
	}
	
	/**
	 * Returns "" when the package is not installed.
	 */
	public static String getVerName(Context context, String pkgname) {
		String ver = "";
		PackageManager packagemanager = context.getPackageManager();
		try {
			ver = packagemanager.getPackageInfo(pkgname, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ver;
	}
	

	
}
