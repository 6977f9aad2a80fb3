/*
 * Default listener for station connection events raised by WifiConnector. Each method only prints
 * a line, and registerReceiver returns null; subclasses override it and install it through
 * WifiConnector.setReceiverCallback.
 */
package com.app.wifi.callback;

import android.content.Intent;

public class ReceiverCallback {

	/***
	 * 注册广播
	 */
	public Intent registerReceiver(){
		System.out.println("myRegisterReceiver");
		return null;
	}
	
	/***
	 * 注销广播
	 */
	public void unregisterReceiver(){
		System.out.println("unregister receiver");
	}
	
	
	/**
	 * 己连接成功
	 * @param info  wifi的SSID
	 */
	public void onWifiConnected(String info){
		System.out.println("onNotifyWifiConnected");
	}
	
	/**
	 * 连接失败
	 */
	public void onConnectFailed(){
		System.out.println("onNotifyWifiConnectFailed");
	}
}
