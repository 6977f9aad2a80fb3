/*
 * Static helpers shared across the app. They cover resource string lookup with optional
 * single-argument formatting, short and long toasts, and connectivity and external-storage checks
 * that can also warn the user by toast. They also match a package name against a blocked list kept
 * as JSON in preferences and restrict a text field to dial-pad keys. The warning variants build
 * their messages through the same getString overloads.
 */
package com.talvirio.guard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.method.DialerKeyListener;
import android.widget.EditText;
import android.widget.Toast;

import com.android.managementmaster.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class DataMethod {
	//获得string的资源信息
	public static String getString(Context context, int resId) {
		Resources r = context.getResources();
		return r.getString(resId);
	}
	
	//获得format string的资源信息
		public static String getString(Context context, int resId, int format) {
			// The resource string must hold one specifier that fits the argument, such as %d here;
			// a mismatch such as %d given a String throws IllegalFormatConversionException.
			return String.format(getString(context, resId), format);
		}
		
		//获得format string的资源信息
		public static String getString(Context context, int resId, String format) {
			return String.format(getString(context, resId), format);
		}
		
		public static String[] getStringArray(Context context, int resId) {
			Resources r = context.getResources();
			return r.getStringArray(resId);
		}
	
	//输出短时toast内容
	public static void showShortToast(String info, Context ctx) {
		Toast shortToast = new Toast(ctx);
		shortToast = Toast.makeText(ctx, info, Toast.LENGTH_SHORT);
		shortToast.show();
	}
	
	//输出长时toast内容
	public static void showLongToast(String info, Context ctx) {
		Toast longToast = new Toast(ctx);
		longToast = Toast.makeText(ctx, info, Toast.LENGTH_LONG);
		longToast.show();
	}
	
	//输出短时toast内容
	public static void showShortToast(int resId, Context ctx) {
		String info = getString(ctx, resId);
		Toast shortToast = new Toast(ctx);
		shortToast = Toast.makeText(ctx, info, Toast.LENGTH_SHORT);
		shortToast.show();
	}
	
	//输出短时toast内容
	public static void showShortToast(Context ctx, int resId) {
		String info = getString(ctx, resId);
		Toast shortToast = new Toast(ctx);
		shortToast = Toast.makeText(ctx, info, Toast.LENGTH_SHORT);
		shortToast.show();
	}
	 
	//输出短时toast内容
	public static void showShortToast(int resId, String format, Context ctx) {
		// Formats first, then reuses the String overload, so the resource needs one specifier that
		// accepts a String.
		showShortToast(getString(ctx, resId, format), ctx); 
	}
	
	//输出短时toast内容
	public static void showShortToast(int resId, int format, Context ctx) {
		showShortToast(getString(ctx, resId, format), ctx); 
	}
	
	/**
	 * 检查网络是否开启连接
	 * <br>当没有网络的时候，会有相应的提示
	 * @param ctx context
	 * @return true if connected
	 */
	public static boolean isNetAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		
		//if connect,displays all the info of the active network interface; 
		//null if not connected
		if(net != null && net.isAvailable()) {
			return true;
		} else {
			showShortToast(R.string.promotion_no_net_warn, ctx);
			return false;
		}
	}
	
	
	public static boolean isNetAvailableNotips(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		
		//if connect,displays all the info of the active network interface; 
		//null if not connected
		return net != null && net.isAvailable();
	}
	
	
	public static boolean isForbidApp(PackageInfo packInfo, Context ctx, PackageManager pm){
		List<String> list = 	null;
		Gson gson = new Gson();
		
		// "empty" is the default that marks an unset key; any stored value is parsed by Gson as a
		// JSON array of strings, and malformed JSON makes fromJson throw.
		String value = SharedPreferenceUtil.getStringPref(ctx, CommDefs.APPLIST_APP, "empty");
		if(!value.equals("empty")){
			Type type = new TypeToken<List<String>>() {}.getType();
			 list = gson.fromJson(value, type);
		}
			
		if(list !=null){
			int size = list.size();
			
			String pkName = packInfo.packageName;
			for(int i=0;i<size;i++){
				
				// Matches when the package name contains an entry, case-sensitively, or equals it
				// ignoring case; e.g. entry "game" matches "com.x.game.pro", while "Com.X" matches
				// "com.x" but not "com.x.pro".
				if(pkName.contains(list.get(i)) || 
						pkName.equalsIgnoreCase(list.get(i))){
					return true;	
				}
			}
		}
		
			
		return false;
}
	
	/**
	 * if SDCard is mounted, which means avaialbe
	 */
	public static boolean hasSDCard(){
		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so storage mounted read-only reports false.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}else {
			return false;
		}
	}
	
	public static boolean isSDAvailable(Context ctx) {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			showShortToast(R.string.appmgr_update_nosd, ctx);
			return false;
		}
	}
	
	public static void setKeyboard(EditText edText){
  		// DialerKeyListener admits only dial-pad characters such as digits, * and #, so letters
  		// typed into the field are dropped.
  		edText.setKeyListener(DialerKeyListener.getInstance());
      }
}
