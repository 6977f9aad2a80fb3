/*
 * Loads the launcher icon of an APK file through reflection. It parses the archive with
 * android.content.pm.PackageParser to get its ApplicationInfo. It then builds a Resources object
 * over an AssetManager that points at the same file, so the icon id from that ApplicationInfo
 * resolves against the APK's own resources rather than the caller's.
 */
package com.android.filebrowser.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ApkIconLoader {

	
	/**
	 * Returns the icon drawable, or null when parsing fails, the package declares no icon, or any
	 * reflective step throws; every exception is printed and swallowed, so callers must handle
	 * null.
	 */
	public static Drawable getApkIcon(Context context,String apkPath)
	{
		Drawable icon=null;
		
		try {
			 Class pkgParserCls =Class.forName("android.content.pm.PackageParser");
	            Class[] typeArgs = new Class[1];
	            typeArgs[0] = String.class;
	            Constructor pkgParserCt =pkgParserCls.getConstructor(typeArgs);
	            Object[] valueArgs = new Object[1];
	            valueArgs[0] = apkPath;
	            Object pkgParser = pkgParserCt.newInstance(valueArgs);

	            // These default metrics are used only for parsePackage; the icon itself is
	            // resolved later with the context's real metrics.
	            DisplayMetrics metrics = new DisplayMetrics();
	            metrics.setToDefaults();

	            typeArgs = new Class[4];
	            typeArgs[0] = File.class;
	            typeArgs[1] = String.class;
	            typeArgs[2] = DisplayMetrics.class;
	            typeArgs[3] = Integer.TYPE;

	            Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);
	            valueArgs = new Object[4];
	            valueArgs[0] = new File(apkPath);
	            valueArgs[1] = apkPath;
	            valueArgs[2] = metrics;
	            valueArgs[3] = 0;

	            Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgs);
 
	            // If parsePackage returned null, getClass throws NullPointerException here, and
	            // the catch turns that into a null result.
	            Field appInfoFld =pkgParserPkg.getClass().getDeclaredField("applicationInfo");
	            ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);

	            // Build a Resources object backed by the APK's assets to resolve the icon
	            Class assetMagCls = Class.forName("android.content.res.AssetManager");
	            Object assetManager =assetMagCls.newInstance();
	            typeArgs = new Class[1];
	            typeArgs[0] = String.class;
	            Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", typeArgs);
	            valueArgs = new Object[1];
	            valueArgs[0] = apkPath;
	            assetMag_addAssetPathMtd.invoke(assetManager, valueArgs);
	            Resources res = context.getResources();
	            typeArgs = new Class[3];
	            // Parameter types come from the runtime classes of the actual arguments, so
	            // getConstructor succeeds only when a public constructor declares exactly those
	            // classes.
	            typeArgs[0] = assetManager.getClass();
	            typeArgs[1] = res.getDisplayMetrics().getClass();
	            typeArgs[2] = res.getConfiguration().getClass();
	            Constructor resCt =Resources.class.getConstructor(typeArgs);
	            valueArgs = new Object[3];
	            valueArgs[0] = assetManager;
	            valueArgs[1] = res.getDisplayMetrics();
	            valueArgs[2] = res.getConfiguration();
	            // res now resolves ids against the APK but keeps the caller's display metrics and
	            // configuration, so the chosen drawable fits the current device.
	            res = (Resources) resCt.newInstance(valueArgs);
	            if (info != null) {
	            	// An icon id of 0 means no icon resource, so icon stays null.
	            	if ( info.icon != 0 ){
	            		icon = res.getDrawable(info.icon);
	            	}
	            }	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return icon; 
	}
	
}
