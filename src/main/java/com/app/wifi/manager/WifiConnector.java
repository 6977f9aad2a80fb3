/*
 * Connects the device to a given Wi-Fi network and reports the result to a static, replaceable
 * ReceiverCallback. A caller builds a configuration with createConfiguration, which records the
 * target SSID and removes a matching saved network, then passes it to connectNetwork. If that
 * network is not the current one, connectNetwork registers a broadcast receiver for supplicant and
 * network state changes, turns Wi-Fi on and waits for it to settle, then adds and enables the
 * network. The receiver reports success or failure, and a 30-second timer reports failure if
 * neither arrives first. scan and scanSsids list nearby networks by name.
 */
package com.app.wifi.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.normerex.transfer.NetUtils;
import com.app.wifi.callback.ReceiverCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiConnector {
	private static WifiConnector instance = null;
	/**
	 * The callback is static, so one callback serves every caller and can be set before
	 * getInstance is called.
	 */
	private static ReceiverCallback receiverCallback = new ReceiverCallback();
	private boolean connected = false;
	private Context context = null; 
	private String password = "";
	private String ssid = "";

	/**
	 * registerState stops the receiver from being registered twice and from being unregistered
	 * while not registered, which Context.unregisterReceiver rejects with an exception.
	 */
	private final int stateRegistering = 1;
	private final int stateRegistered = 2;
	private final int stateUnregistering = 3;
	private final int stateUnregistered = 4;
	private int registerState = stateUnregistered;
	/**
	 * WifiManager提供了有关Wi-Fi状态管理的主要API，
	 * 包括管理、配置网络设置等；可以通过Context.getSystemService(Context.WIFI_SERVICE)来获得该对象。
	 */
	private WifiManager wifiManager;
	private WifiInfo connectionInfo;
	private List<WifiConfiguration> configuredNetworks;

	private List<ScanResult> scanResults;  

	public static WifiConnector getInstance(Context context){
		if(instance == null){
			instance = new WifiConnector(context);
		}
		return instance;
	}
	private WifiConnector(Context context){
		this.context = context.getApplicationContext(); // the process-wide instance keeps no screen or service
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		connectionInfo = wifiManager.getConnectionInfo();
		Log.v("WifiManager","getIpAddress = "+connectionInfo.getIpAddress());
	}
	
	/**
	 * wifi状态是否可用（开和关）
	 */
	public boolean isWifiEnabled(){
		return this.wifiManager.isWifiEnabled();
	}
	
	/**
	 * 开启wifi
	 * 开启wifi有延时，故在开启后判断wifi状态。
	 */
	public void enableWifi(){
		if(!wifiManager.isWifiEnabled()){
			this.wifiManager.setWifiEnabled(true);
		}
		// Blocks the calling thread, checking once a second until the detailed state is IDLE,
		// CONNECTED or DISCONNECTED. It waits even when Wi-Fi was already on, and interrupts are
		// printed without ending the wait.
		while(true){
			NetUtils.log(getWifiDetailedState(context).name());
			if(getWifiDetailedState(context) != DetailedState.IDLE
					&&getWifiDetailedState(context) != DetailedState.CONNECTED
					&&getWifiDetailedState(context)!= DetailedState.DISCONNECTED){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else{
				break;
			}
		}
	}
	
	
	
	/**
	 * 连接到wifi网络
	 * 根据指定的WifiConfiguration连接到一个wifi网络， 
	 * 如果已经连接指定的wifi,则连接成功
	 * @param configuration
	 */
	public void connectNetwork(WifiConfiguration configuration) {
		/**
		 * 未连接到该wifi网络时，注册状态广播、开启wifi，
		 * 添加配置信息后连接。
		 */
		if(configuration.SSID.equals("\""+this.wifiManager.getConnectionInfo().getSSID().replace("\"", "")+"\"")){
			// The current SSID has its quotes stripped and then added back, so a reported Home or
			// "Home" both match a configuration SSID of "Home" in quotes. configuration.SSID
			// therefore has to be quoted, as createConfiguration makes it. The success notice
			// carries the raw reported SSID.
			notifyConnected(this.wifiManager.getConnectionInfo().getSSID());
			NetUtils.log("already connected");
		}else{
			// The receiver and its timeout are in place before Wi-Fi is enabled and the network is
			// added, so broadcasts from this attempt reach it.
			registerStateReceiver();
			enableWifi();
			
			// addNetwork returns -1 on failure, and enableNetwork then returns false. That result
			// is only logged, which leaves the timeout to report the failure. Passing true asks
			// the system to disable the other configured networks.
			int netId = this.wifiManager.addNetwork(configuration);
			boolean enableNetwork = wifiManager.enableNetwork(netId, true);
			NetUtils.log("enableNetwork:"+enableNetwork);
		}
		
	}
	private synchronized void registerStateReceiver() {//register要和unregister成对出现
		Log.v("WifiManager","register() ##mHaveRegister = "+registerState);
		// Synchronized because unregistering also runs on the timer thread. An early return while
		// registered also means a second connect attempt does not restart the timeout.
		if (registerState == stateRegistering ||registerState == stateRegistered) {
			return;
		}
		
		registerState = stateRegistering;
		// The same receiver object is registered once per action, and a single unregisterReceiver
		// call removes both filters.
		context.registerReceiver(stateReceiver, new IntentFilter(
				WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
		context.registerReceiver(stateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		notifyRegistered();
		
		registerState = stateRegistered; 
		startTimeout();
	};
	
	/**
	 * Runs on the main thread. It strips the quotes from the reported SSID and compares it with
	 * the unquoted ssid field set by createConfiguration, so "Home" in quotes matches Home. Both
	 * outcomes cancel the timeout first. On CONNECTED the receiver is removed before success is
	 * notified; on FAILED, failure is notified before the receiver is removed.
	 */
	BroadcastReceiver stateReceiver = new BroadcastReceiver() {  
		@Override  
		public void onReceive(Context context, Intent intent) { 

			NetUtils.log("checking wifi state...");
	        WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
			SupplicantState supState = wifiInfo.getSupplicantState(); 
			NetUtils.log("supplicant state: "+supState );
			// Only the completed supplicant state starts the connection check; other states are
			// just logged. Network state changes bring the receiver back for the next check.
			if(supState.equals(SupplicantState.COMPLETED)){//wifi enabled
				NetUtils.log(wifiInfo.getSSID()+"---"+ssid);
				if (wifiInfo.getSSID().replace("\"", "").equals(ssid)) {
					
					connected = false;
				    // Checks once per broadcast on the main thread: a connection still under way
				    // (connecting, authenticating, obtaining the address) waits for the next one.
				    if (connected == false) {
				    	
				    	
				    	NetworkInfo.DetailedState state = getWifiDetailedState(WifiConnector.this.context);
						if (state==DetailedState.CONNECTED) {//connect success
							cancelTimeout();
							unregisterStateReceiver();
							notifyConnected(ssid);
							connected = true; 
						}else if(state==DetailedState.FAILED){//connect failed
							cancelTimeout();
							notifyConnectFailed();
							unregisterStateReceiver();
							connected = true; 
						}
						
					}
	
				}  
				NetUtils.log("wifi enabled and connected");
			}else if(supState.equals(SupplicantState.SCANNING)){
				NetUtils.log("wifi scanning");
			}else if(supState.equals(SupplicantState.DISCONNECTED)){
				NetUtils.log("wifi disonnected");
			}else{
				NetUtils.log("wifi connecting");
			}
		}
	};
	
	/**
	 * After the first call, repeat calls return early. Exceptions are printed. If
	 * unregisterReceiver throws, the state stays at unregistering, and registerStateReceiver can
	 * still register again.
	 */
	private synchronized void unregisterStateReceiver(){
		Log.v("WifiManager","unRegister() ##mHaveRegister = "+registerState);
		try {
			if (registerState == stateUnregistered ||registerState == stateUnregistering) {
				return;
			}
			registerState = stateUnregistering;
			notifyUnregistered();
			context.unregisterReceiver(stateReceiver);
			registerState = stateUnregistered;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//TimeOut Timer
	private Timer timeoutTimer = null;
	/**
	 * Any earlier timer is cancelled first, so a previous timeout is dropped. A TimeoutTask is
	 * then scheduled for 30,000 ms on a new daemon timer thread, which does not keep the process
	 * alive.
	 */
	private void startTimeout(){
		if(timeoutTimer!=null){
			cancelTimeout();
		}
		timeoutTimer = new Timer(true);
		timeoutTimer.schedule(new TimeoutTask(), 1000*30);
	}
	/**
	 * A cancelled Timer cannot schedule again, so the field is cleared and startTimeout creates a
	 * new one.
	 */
	private void cancelTimeout(){
		if(timeoutTimer!=null){
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}
	
	private TimerTask timeoutTask = new TimerTask() {
		
		@Override
		public void run() {
			Log.e("WifiManager","timer out!");
			notifyConnectFailed();
			unregisterStateReceiver();
		}
	};
	
	/*
	 * 连接超时时触发，通知连接失败
	 */
	class TimeoutTask extends TimerTask {
		
		/**
		 * Runs on the timer thread, so the failure callback arrives off the main thread. Timer
		 * allows cancelTimeout to be called from inside its own task, and this run is then the
		 * timer's last.
		 */
		@Override
		public void run() {
			Log.e("WifiManager","timer out!");
			notifyConnectFailed();
			unregisterStateReceiver();	
			cancelTimeout();
		}
	}
	
	@Override
	protected void finalize() {
		try {
			super.finalize();
			unregisterStateReceiver();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 根据指定SSID、密码与加密类型(17无密码，18 WEP，19 WPA)创建WifiConfiguration
	 * @param SSID 
	 * @param pwd
	 * @param Type
	 * @return
	 */
	public WifiConfiguration createConfiguration(String SSID,String pwd,int Type){
		// SSID and pwd are recorded unquoted for the receiver's comparison. A matching saved
		// network is removed at once, before any connect attempt. For Type 19 and pwd abc,
		// preSharedKey becomes abc in quotes, the quoted form marking an ASCII passphrase. Types
		// other than 17, 18 and 19 get only the SSID and no key-management bit.
		Log.v("WifiManager", "SSID = "+SSID+"## Type = "+Type);
		this.ssid = SSID;
		this.password = pwd;
		WifiConfiguration configuration = new WifiConfiguration();
		configuration.allowedAuthAlgorithms.clear();
		configuration.allowedGroupCiphers.clear();
		configuration.allowedKeyManagement.clear();
		configuration.allowedPairwiseCiphers.clear();
		configuration.allowedProtocols.clear();
		//指定对应的SSID
		configuration.SSID = "\"" + SSID + "\"";
		WifiConfiguration tempConfig = this.findConfiguredNetwork(SSID, pwd);
		if (tempConfig != null) {
			//移除已存在的同名配置
			wifiManager.removeNetwork(tempConfig.networkId);
		} 
		if(Type == 17){ //WIFICIPHER_NOPASS
			configuration.wepKeys[0] = "";
			configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			configuration.wepTxKeyIndex = 0;
		}else if(Type == 18){ //WIFICIPHER_WEP
			configuration.hiddenSSID = true;
			configuration.wepKeys[0]= "\"" + pwd + "\"";
			configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			configuration.wepTxKeyIndex = 0;
		}else if(Type == 19){ //WIFICIPHER_WPA
			configuration.preSharedKey = "\""+pwd+"\"";
			configuration.hiddenSSID = false;
			configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			configuration.status = WifiConfiguration.Status.ENABLED;
		}   
		return configuration;
	}
	/***
	 * 获取wifi网络连接的详细状态
	 */
	public static NetworkInfo.DetailedState getWifiDetailedState(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		Log.v("WifiManager","isConnectedOrConnecting = "+wifiNetworkInfo.isConnectedOrConnecting());
		Log.d("WifiManager", "wifiNetworkInfo.getDetailedState() = "+wifiNetworkInfo.getDetailedState());
		return wifiNetworkInfo.getDetailedState();
	}
	
	
	/**
	 * 根据指定SSID与密码以找到该手机是否配置了该wifi网络
	 */
	private WifiConfiguration findConfiguredNetwork(String SSID,String pwd){
		if (wifiManager.getConfiguredNetworks() == null) return null; // null while wifi is off
 		for(WifiConfiguration configuration:wifiManager.getConfiguredNetworks()){
			// With a non-empty pwd, both the quoted SSID and the quoted key must match; with a
			// null or empty pwd, the SSID alone decides. The first match in list order is
			// returned.
			if(pwd != null&&!pwd.equals("")){
				if(configuration.SSID.equals("\""+SSID+"\"")&&(("\""+pwd+"\"").equals(configuration.preSharedKey))){
					return configuration;
				} 
			}else{
				if(configuration.SSID.equals("\""+SSID+"\"")){
					return configuration;
				}
			}
		}
		return null;
	}
	  
	/** 
	 * 描述：开始扫描网络
	 */
	public void scan(){
		// startScan only requests a new scan, so the lists read right after it are the ones the
		// system already holds.
		this.wifiManager.startScan();
		this.scanResults = this.wifiManager.getScanResults();
		this.configuredNetworks = this.wifiManager.getConfiguredNetworks();
	}
	/** 
	 * 描述：返回包含指定字符串的SSID 
	 * List<String>  
	 */
	public List<String> scanSsids(String ssid){
		 List<String> ssidList = new ArrayList<String>();
		 // The match is a case-sensitive substring test over the last scan, so an empty query
		 // matches every result. An SSID heard from several access points is listed once per
		 // result, and the list is empty before scan has run.
		 if ( scanResults != null ){
			 for ( int i = 0 ; i < scanResults.size () ; i++ ) {
				ScanResult scanResult = scanResults.get(i);
				if (scanResult.SSID.contains(ssid)) {
					ssidList.add(scanResult.SSID);
				}
			 }
		 }
		 return ssidList;
	}

	/**
	 * 返回wifiManager
	 */
	public WifiManager getWifiManager() {
		return wifiManager;
	}
	public static void setReceiverCallback(ReceiverCallback receiverCallback) {
		WifiConnector.receiverCallback = receiverCallback;
	}
	
	public void notifyConnected(String info){
		receiverCallback.onWifiConnected(info);
	}
	public void notifyConnectFailed(){
		receiverCallback.onConnectFailed();
	}
	public void notifyRegistered(){
		receiverCallback.registerReceiver();
	}
	public void notifyUnregistered(){
		receiverCallback.unregisterReceiver();
	}
}
