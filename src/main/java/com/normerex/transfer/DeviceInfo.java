/*
 * Plain holder for one peer parsed from a UDP broadcast: user name, device name, IP text and port.
 */
package com.normerex.transfer;

public class DeviceInfo {

	//设备名就是ip.
	private String deviceName;
	private String ip;
	/**
	 * Stays 0 for a LOGI broadcast, which carries no port field.
	 */
	private int port;
	private String userName;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
}
