/*
 * Single shared TCP listener for incoming transfers. create() stores one instance and later calls
 * return it unchanged; start() stops any earlier listening socket and binds a new one.
 * acceptClient() then blocks for each peer, wraps its socket in a TransferConnection and records
 * it by address; stop() closes every recorded connection and the listening socket. Each step
 * reports to a static ServerLogger that create() or setListener() replaces.
 */
package com.normerex.transfer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import com.b.net.callback.ServerLogger;

public class TransferServer {

	private static TransferServer instance = null;
	private ServerSocket serverSocket = null;
	private Map<String, TransferConnection> clients = new HashMap<String, TransferConnection>();
	private int port = 9090;
	
	//观察者
	private static ServerLogger listener = new ServerLogger();
	
	private TransferServer(int port, ServerLogger listener) throws IOException {
		//设置监听服务
		TransferServer.listener = listener;
		// Ports 1023 and below are ignored, so create(80, l) still listens on 9090.
		if (port > 1023) {
			this.port = port;
		}
	}

	public static TransferServer create(int port, ServerLogger listener)
			throws IOException {
		if (null != instance) {
			return instance;
		} else {
			instance = new TransferServer(port, listener);
			return instance;
		}
	}

	public static TransferServer getInstance() {
		return instance;
	}

	public void start() throws IOException {
		try {
			// 先停止
			stop();
			// stop() just cleared instance, so it is set back here or getInstance() would return
			// null while the server runs.
			instance = this;
			// Create the server socket.
			serverSocket = new ServerSocket(port);
			notifyStart();
			System.out.println("svr start");
		} catch (IOException ex) {
			throw ex;
		}
	}

	/*
	 * Stop the server.
	 * 
	 * @throws IOException If an I/O problem occurs.
	 */
	public void stop() throws IOException {
		try {
			if (serverSocket != null) {
				for (Map.Entry<String, TransferConnection> entry : clients
						.entrySet()) {
					TransferConnection client = entry.getValue();
					client.close();
				}
				serverSocket.close();
			}
			notifyStop();
			instance = null;
		} catch (IOException ex) {
			throw ex;
		}
	}

	/**
	 * Wait for a client to connect.
	 * 
	 * @return The client connection.
	 * @throws IOException
	 *             if an I/O problem occurs.
	 */
	public TransferConnection acceptClient() throws IOException {

		// Before start() there is no socket to wait on, so callers get null.
		if (serverSocket == null) {
			return null;
		}
		try {
			Socket socket = serverSocket.accept();
			TransferConnection clientConn = TransferConnection
					.fromSocket(socket);
			clients.put(socket.getInetAddress().toString(), clientConn);
			notifyClient(socket.getInetAddress().toString());
			return clientConn;
		} catch (IOException ex) {
			throw ex;
		}
	}

	//通知服务器启动
	private void notifyStart() {
		listener.onServerStart();
	}

	//通知服务器关闭
	private void notifyStop() {
		listener.onServerStop();
	}
	
	//通知接受到客户端连接
	private void notifyClient(String address) {
		listener.onClientAccept(address);
	}

	public static void setListener(ServerLogger listener) {
		TransferServer.listener = listener;
	}
	
}
