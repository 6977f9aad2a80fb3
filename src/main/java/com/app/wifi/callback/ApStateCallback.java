/*
 * Default receiver of hotspot lifecycle events. Each method only prints the event name to standard
 * output, so callers subclass it and pass the subclass to WifiApManager.setApCallback.
 */
package com.app.wifi.callback;

import android.net.wifi.WifiConfiguration;

public class ApStateCallback {

	/**
	 * 创建WifiAp Configuration
	 * @param config
	 */
	public void onWifiApConfig(WifiConfiguration config){
		// config must be non-null, because its SSID is read for the printout.
		System.out.println("onWifiApConfig:" + config.SSID);
	}
	
	
	/**
	 * WifiAP 开始启动
	 */
	public void onStartAppending(){
		System.out.println("onStartAppending");
	}
	
	
	/**
	 * WifiAp创建成功，可以连接
	 */
	public void onStartWifiAp(){
		System.out.println("onStartWifiAp");
	}
	
	/**
	 * WifiAp创建失败，不可用
	 */
	public void onStartWifiFailed(){
		System.out.println("onStartWifiFailed");
	}
	
	
	/**
	 * WifiAp己停止
	 */
	public void onStopWifiAp(){
		System.out.println("onStopWifiAp");
	}
}
