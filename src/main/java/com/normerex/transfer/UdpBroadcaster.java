/*
 * Announces and discovers peers with @-separated text datagrams over one DatagramSocket. The
 * socket is bound to the given port and packets are sent to that same port, so peers bound alike
 * hear each other. create() keeps one instance until close() clears it; receiveBroadcast() blocks
 * for one datagram, builds a DeviceInfo and passes it to the UdpLogger according to the message
 * type.
 */
package com.normerex.transfer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import com.b.net.callback.UdpLogger;

public class UdpBroadcaster {
	
	private DatagramSocket socket;
	private int port;
	private static UdpBroadcaster instance = null;
	private UdpLogger listener = new UdpLogger();
	
	private UdpBroadcaster(int port) throws SocketException {
		try {
			socket = new DatagramSocket(port);
			this.port = port;
		} catch (SocketException e) {
			NetUtils.logError("UdpBC:" + e.getMessage());
			throw e;
		}
	}
	
	public static UdpBroadcaster create(int port) throws SocketException {
		if (null != instance) {
			return instance;
		} else {
			instance = new UdpBroadcaster(port);
			return instance;
		}
	}
	
	public void sendUserBroadcast(String deviceName, String userName) throws IOException {
		// Yields USER@user@device@ip@9090; the fixed 9090 is TransferServer's default port, and a
		// null local IP goes out as the text null.
		String sendMsg = "USER@" + userName + "@" + deviceName + "@" + NetUtils.getLocalIp() + "@9090";
		// The transfer.broadcast system property can replace the default limited-broadcast
		// address.
		sendBroadcast(sendMsg, System.getProperty("transfer.broadcast", "255.255.255.255"));
	}
	
	private void sendBroadcast(String msg, String broadcastAddress) throws IOException {
		try {
			// Sending to a broadcast address needs this option set.
			socket.setBroadcast(true);
			byte[] bb = msg.getBytes();
			DatagramPacket packet = new DatagramPacket(bb, bb.length,
			InetAddress.getByName(broadcastAddress), port);
			socket.send(packet);
			listener.logInfo(msg);
		} catch (SocketException e) {
			NetUtils.logError("sendBroadCast SocketException:" + e.getMessage());
			throw e;
		} catch (UnknownHostException e) {
			NetUtils.logError("sendBroadCast UnknownHostException:" + e.getMessage());
			throw e;
		}  catch (IOException e) {
			NetUtils.logError("sendBroadCast IOException:" + e.getMessage());
			throw e;
		}
		
	}
	

	public void receiveBroadcast() throws Exception {
		try {
			byte[] buf = new byte[4096];
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			socket.receive(packet);
			if (packet.getLength() > 0) {
				String msg = new String(packet.getData(),0, packet.getLength());
				NetUtils.log("recvBroadCast:" + msg);
				String[] arr = msg.split("@");
				DeviceInfo info = new DeviceInfo();
				info.setUserName(arr[1]);
				info.setDeviceName(arr[2]);
				info.setIp(arr[3]);
				// Other message types are dropped without a callback.
				if (arr[0].equals("USER")) {
					info.setPort(Integer.parseInt(arr[4]));
					listener.onUserFound(info);
				} else if(arr[0].equals("LOGI")) {
					listener.onLoginRequest(info);
				} else if(arr[0].equals("WAIT")) {
					info.setPort(Integer.parseInt(arr[4]));
					listener.onWaitLogin(info);
				}
			}
		} catch (Exception e) {
			NetUtils.logError("recvBroadCast Exception:" + e.getMessage());
			throw e;
		}
	}
	
	public void close() {
		socket.close();
		instance = null;
	}
	
	public void setListener(UdpLogger listener) {
		this.listener = listener;
	}
	
	public boolean isClosed() {
		return socket.isClosed();
	}
}
