/*
 * Turns the device's Wi-Fi hotspot on and off through hidden WifiManager methods reached by
 * reflection, and reports progress to a replaceable ApStateCallback. A single instance holds the
 * application context, and building it switches off any hotspot already running. startAp works in
 * order: wait for station Wi-Fi to settle and turn it off, build the hotspot configuration, ask
 * the system to enable the hotspot, then start a PollingLoop thread that reports success or
 * failure. Most reflection errors are printed and swallowed, so callers learn the outcome only
 * through callbacks.
 */
package com.app.wifi.manager;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.normerex.transfer.NetUtils;
import com.app.wifi.callback.ApStateCallback;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WifiApManager {
	
	private static WifiApManager instance = null;
	private WifiManager wifiManager = null;
	/**
	 * The default callback only prints. It also receives the onStopWifiAp fired from the
	 * constructor, because setApCallback can only be called after getInstance returns.
	 */
	private ApStateCallback apCallback = new ApStateCallback();
	

	private Context context = null;
	private String ssid = "";
	private String password = "";

	private WifiApManager(Context context){
		this.context = context.getApplicationContext(); // the process-wide instance keeps no screen or service
		wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);	
		disableWifiAp(wifiManager);
	}
	
	public static WifiApManager getInstance(Context context){
		if(instance == null){
			instance = new WifiApManager(context);
		}
		return instance;
	}

	
	/**
	 * Copies SSID, BSSID and preSharedKey into the private mWifiApProfile object held by the
	 * configuration, and sets that object's dhcpEnable to 1. With a null profile the config comes
	 * back unchanged. A missing field throws NoSuchFieldException, which is printed and rethrown.
	 */
	private WifiConfiguration applyHtcFix(WifiConfiguration config)throws Exception {
		try {
			Field f = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
			f.setAccessible(true);
			Object profile = f.get(config);
			f.setAccessible(false);
			if (profile != null) {
				Field ssidField = profile.getClass().getDeclaredField("SSID");
				ssidField.setAccessible(true);
				ssidField.set(profile, config.SSID);
				ssidField.setAccessible(false);
				Field bssidField = profile.getClass().getDeclaredField("BSSID");
				bssidField.setAccessible(true);
				bssidField.set(profile, config.BSSID);
				bssidField.setAccessible(false);
				Field preSharedKeyField = profile.getClass().getDeclaredField("key");
				preSharedKeyField.setAccessible(true);
				preSharedKeyField.set(profile, config.preSharedKey);
				preSharedKeyField.setAccessible(false);
				Field dhcpEnabledField = profile.getClass().getDeclaredField("dhcpEnable");
				dhcpEnabledField.setAccessible(true);
				dhcpEnabledField.setInt(profile, 1);
				dhcpEnabledField.setAccessible(false);
			}
			return config;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Blocks the calling thread. While station Wi-Fi is on, it checks the detailed state once a
	 * second and turns Wi-Fi off only when the state is IDLE, CONNECTED or DISCONNECTED.
	 * Interrupts are printed and the wait goes on. For ssid AP, the stored field becomes AP
	 * wrapped in double quotes.
	 */
	private void disableWifiAndWait(String ssid,String password){
		this.ssid = "\""+ssid+"\"";
		this.password = "\""+password+"\"";
		if (wifiManager.isWifiEnabled()) {
			while(true){
				NetUtils.log(WifiConnector.getWifiDetailedState(context).name());
				NetworkInfo.DetailedState state = WifiConnector.getWifiDetailedState(context);
				if(state != DetailedState.IDLE
						&&state != DetailedState.CONNECTED
						&&state != DetailedState.DISCONNECTED){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					break;
				}
			}
			wifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * The blocking steps run on the caller's thread, and the outcome arrives later through
	 * callbacks on the polling thread. An exception from building the configuration, such as the
	 * HTC profile step failing, propagates after Wi-Fi is already off but before the hotspot is
	 * enabled.
	 */
	public void startAp(String ssid,String password,int type) throws Exception {
		//关闭wifi然后开启
		disableWifiAndWait(ssid,password);
		enableWifiAp(createConfiguration(ssid, password, type));
		startStatusPolling();
	}
	
	/**
	 * The threshold is 15 and the interval 2000 ms. Passes 1 to 14 check the hotspot: the first
	 * success calls onStartWifiAp and stops the loop, and each miss calls onStartAppending and
	 * sleeps 2 s. If all 14 checks miss, pass 15, about 28 s in, calls onStartWifiFailed.
	 */
	private void startStatusPolling(){
		new PollingLoop(){

			@Override
			public void onThresholdReached() {
				apCallback.onStartWifiFailed();
				stop();
			}

			@Override
			public void onBelowThreshold() {
				//WIFI_AP轮循状态判断
				if(reflectIsWifiApEnabled(wifiManager)){
					Log.v("WifiAPManager", "Wifi enabled success!");
					apCallback.onStartWifiAp();
					stop();
				}else{
					Log.v("WifiAPManager", "Wifi enabled failed!");
					apCallback.onStartAppending();
				}
			}}.start(15, 2000);
			
	}
	
	
	/**
	 * 驱动AP(需配置)
	 * @param config
	 */
	public void enableWifiAp(WifiConfiguration config) {
		// getDeclaredMethod finds only methods declared by the runtime class itself, not inherited
		// ones. Any lookup or invocation failure is printed, and onStartAppending is then skipped;
		// the method's return value is ignored.
		Method method;
		try {
			method = wifiManager.getClass().getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
			method.invoke(wifiManager, config, true);
			apCallback.onStartAppending();
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建AP，兼容HTC设备
	 * @param SSID
	 * @param preSharedKey
	 * @param Type  17代表无密码，19代表WPA加密
	 * @return
	 * @throws Exception 
	 */
	private WifiConfiguration createConfiguration(String SSID,String preSharedKey,int Type) throws Exception {
		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.SSID = SSID;
		wifiConfig.preSharedKey = preSharedKey;
		
		// The key is stored for every type, and types other than 17 and 19 leave every bitset
		// empty. SSID and key are kept as given, without the double quotes that WifiConnector
		// adds.
		if(Type == 17){
			wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.KeyMgmt.NONE);
		} else if(Type == 19) {
		    wifiConfig.hiddenSSID = false;
		    wifiConfig.status = WifiConfiguration.Status.ENABLED;
		    wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		    wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		} 
		if(Build.MANUFACTURER.contains("HTC")){
			Log.i("WifiAPManager", "HTC Device!");
			try {
				wifiConfig = applyHtcFix(wifiConfig);
				
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		apCallback.onWifiApConfig(wifiConfig);
		return wifiConfig;
	}
	
	
	/**
	 * 关闭wifi热点
	 */
	private void disableWifiAp(WifiManager wifiManager){
		// A failed reflective check counts as off, so nothing is stopped. The current hotspot
		// configuration is read and passed back with false, and onStopWifiAp fires only if both
		// reflective calls succeed.
		if(reflectIsWifiApEnabled(wifiManager)){
			Method method;
			try {
				method = wifiManager.getClass().getMethod("getWifiApConfiguration");
				method.setAccessible(true); //确保该方法可访问 
				WifiConfiguration config = (WifiConfiguration)method.invoke(wifiManager);
				method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,Boolean.TYPE);
				method.invoke(wifiManager, config, false);
				apCallback.onStopWifiAp();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} 
		}
	}
	
	public boolean isWifiApEnabled(){
		return  this.reflectIsWifiApEnabled(this.wifiManager);
	}
	
	/**
	 * 反射判断wifi热点是否开启
	 * @param wifiManager
	 * @return true:热点已开启;false:热点未开启或判断失败
	 */
	private boolean reflectIsWifiApEnabled(WifiManager wifiManager){
		try {
			Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
			method.setAccessible(true); //确保该方法可访问 
			return (Boolean) method.invoke(wifiManager);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}
	
	
	public void stopAp(){
		this.disableWifiAp(wifiManager);
	}

	public void setApCallback(ApStateCallback apCallback) {
		this.apCallback = apCallback;
	}

	public WifiManager getWifiManager() {
		return wifiManager;
	}

	
}
