/*
 * Holds one discovered peer: its name, header, address, port, SSID, connection type and last-seen
 * time, all set through plain getters and setters.
 */
package com.android.filetransfer.adapter;

public class ClientInfo
{
	/**
	 * These are mutable statics. TYPE_SOCKET equals the int default of type, so an entry whose
	 * type is never set counts as socket.
	 */
	public static int TYPE_SOCKET = 0;
	public static int TYPE_WIFI = 1;
	
	private String name;
	private String header;
	private String ip;
	private int port;
	private int type;
	private String ssid;
	/**
	 * Last-seen time in milliseconds, refreshed on each sighting and used for the five-second
	 * expiry.
	 */
	private long timestamp;
	
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getIp()
	{
		return ip;
	}
	public void setIp(String ip)
	{
		this.ip = ip;
	}
	public String getHeader()
	{
		return header;
	}
	public void setHeader(String header)
	{
		this.header = header;
	}
	public int getPort()
	{
		return port;
	}
	public void setPort(int port)
	{
		this.port = port;
	}
	public int getType()
	{
		return type;
	}
	public void setType(int type)
	{
		this.type = type;
	}
	public String getSsid()
	{
		return ssid;
	}
	public void setSsid(String ssid)
	{
		this.ssid = ssid;
	}
	public long getTimestamp()
	{
		return timestamp;
	}
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
}
