package com.normerex.transfer;

public class DeviceInfo {

	//设备名就是ip.
	private String ip;
	private String deviceName;
	private int port;
	private String userName;

	public String getIp() {
		return deviceName;
	}

	public void setIp(String ip) {
		deviceName = ip;
	}

	public String getDeviceName() {
		return ip;
	}

	public void setDeviceName(String deviceName) {
		this.ip = deviceName;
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
