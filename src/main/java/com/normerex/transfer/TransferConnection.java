package com.normerex.transfer;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

import com.b.digest.FileHasher;
import com.b.net.callback.TransferLogger;

/**
 * One connection per process. The listener is static, so it is shared with every caller and
 * replaced by each constructor or setListener.
 */
public class TransferConnection {

	private static TransferConnection instance;
	private DataOutputStream output;
	private DataInputStream input;
	private String host;
	private String localAddress;
	private int port;
	private Socket socket;
	//取消标志位
	private boolean sendAborted = false;
	private boolean recvAborted = false;

	private static TransferLogger listener = new TransferLogger();

	/**
	 * 
	 * 连接至服务器
	 */
	private TransferConnection(String host, int port, TransferLogger listener)
			throws IOException {
		this.host = host;
		this.port = port;
		TransferConnection.listener = listener;
		try {
			socket = new Socket(host, port);
			localAddress = socket.getLocalAddress().toString();
			input = new DataInputStream(new BufferedInputStream(
					socket.getInputStream()));
			output = new DataOutputStream(socket.getOutputStream());
		} catch (IOException x) {
			// The socket is still null when the Socket constructor itself failed.
			if (socket != null) {
				socket.close();
			}
			throw x;
		}
	}

	/**
	 * 
	 * 通过传入的socket.
	 */
	private TransferConnection(Socket localSocket) throws IOException {
		try {
			socket = localSocket;
			input = new DataInputStream(new BufferedInputStream(
					socket.getInputStream()));
			output = new DataOutputStream(socket.getOutputStream());
		} catch (IOException x) {
			throw x;
		}
	}

	public static TransferConnection connect(String host, int port,
			TransferLogger handler) throws IOException {
		// An existing instance wins, and host, port and handler are then ignored until close
		// clears it.
		if (null != instance) {
			return instance;
		} else {
			instance = new TransferConnection(host, port, handler);
			return instance;
		}
	}

	public static TransferConnection getInstance() {
		return instance;
	}

	public static TransferConnection fromSocket(Socket socket)
			throws IOException {
		if (null != instance) {
			return instance;
		} else {
			instance = new TransferConnection(socket);
			return instance;
		}
	}

	public void resetStreams() {
		try {
			// the socket's own streams stay open: closing them would close the socket
			output.flush();
			// The new input is unbuffered, and any bytes the old buffered input had already read
			// ahead are dropped with it.
			output = new DataOutputStream(socket.getOutputStream());
			input = new DataInputStream(socket.getInputStream());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Close the connection to the server.
	 * 
	 * @throws IOException
	 *             If an I/O problem occurs.
	 */
	public void close() throws IOException {
		try {
			if (input != null)
				input.close();
			if (output != null)
				output.close();
			if (socket != null)
				socket.close();

			// 通知关闭
			notifyClose();
			// Cleared only after every close succeeds. If one throws, the instance stays set and
			// the listener is not told.
			instance = null;
		} catch (IOException x) {
			throw x;
		}
	}

	/**
	 * 发送登录消息
	 * 
	 * 格式 LOGI@username@password
	 * 
	 * @param username
	 * @param password
	 * @throws IOException
	 */
	public void sendLogin(String username, String password) throws IOException {
		try {
			// The fields are split on '@' by the receiver, which takes the second and third
			// fields. A password holding '@' arrives cut at that '@'.
			String msg = "LOGI@" + username + "@" + password;
			sendString(msg);
			// 如等待登陆
			notifyWaitLogin();
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * 读取并处理收到的消息
	 * 
	 * @throws IOException
	 */
	public void handleCommand(String who) throws IOException {
		try {
			// 读取消息并处理
			String cmd = readString();
			NetUtils.log(who + " lstnCmd:" + cmd);
			// The index must be above 0, so a command that starts with '@' falls through to the
			// plain-command branches.
			if (cmd.indexOf("@") > 0) {
				String strArray[] = cmd.split("@");
				if (strArray[0].equals("STOU")) {
					// 收到上传请求 (a name may hold '@': the three numbers are the last fields)
					int n = strArray.length;
					notifyUpload(TextUtils.join("@", Arrays.copyOfRange(strArray, 1, n - 3)),
							Integer.parseInt(strArray[n - 3]), Integer.parseInt(strArray[n - 2]),
							Long.parseLong(strArray[n - 1]));
				} else if (strArray[0].equals("LOGI")) {
					// A login without a password field throws ArrayIndexOutOfBoundsException here.
					notifyLogin(strArray[1], strArray[2]);
				}
			} else if (cmd.equals("ABOR")) {
				// ABOR closes this connection and clears the shared instance.
				close();
			} else if (cmd.equals("150")) {
				// 收到允许传输
				notifyStart();
				notifyCommand("150");
			} else {
				notifyCommand(cmd);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Send an upload request.
	 * 
	 * @param filename
	 *            The name of the file to be uploaded.
	 * @return True if the request was sent, false otherwise.
	 * @throws IOException
	 *             If an I/O problem occurs.
	 */
	public boolean requestUpload(String filename) throws IOException {
		String msg = "STOU@" + filename;
		return sendString(msg);
	}

	/**
	 * Send a message to the server.
	 * 
	 * @param cmd
	 *            The message.
	 * @return True if the message was sent, false otherwise.
	 * @throws IOException
	 *             If an I/O problem occurs.
	 */
	public boolean sendString(String cmd) throws IOException {
		try {

			// writeUTF writes a two-byte length prefix, so a message over 65535 encoded bytes
			// throws UTFDataFormatException.
			output.writeUTF(cmd);
			NetUtils.log("sendStrMsg cmd:" + cmd);
			return true;
		} catch (IOException x) {
			x.printStackTrace();
			// 断开连接
			if (output != null) {
				throw x;
			}
		}
		return false;
	}

	/**
	 * sendFile checks this once per block and never resets it. Later sends stop at once until
	 * setSendAborted(false).
	 */
	public void abortSend() {
		// 一般为发送暂停
		sendAborted = true;
	}

	public void abortRecv() throws IOException {
		// 一般为接收暂停
		recvAborted = true;
	}

	/**
	 * Send a file to the server.
	 * 
	 * @param file
	 *            The file.
	 * @return Always true.
	 * @throws IOException
	 *             If an I/O problem occurs.
	 */
	public boolean sendFile(File file) throws IOException {
		String filePath = file.getCanonicalPath();
		DataInputStream fileInput = new DataInputStream(
				new BufferedInputStream(new FileInputStream(filePath)));

		// 先传文件名，再传文件大小
		output.writeUTF(file.getName());
		output.flush();
		long fileLength = file.length();
		output.writeLong(fileLength);
		output.flush();
		output.writeUTF(FileHasher.computeMd5(file));
		output.flush();

		// 通知文件信息
		notifyFileInfo(file.getName(), fileLength);

		int bufferSize = 4096;
		byte[] buf = new byte[bufferSize];
		int len = 0;
		while (true) {
			if (fileInput != null) {
				len = fileInput.read(buf);
			}
			// -100 in place of a byte count tells the listener the send has completed.
			if (len == -1) {
				// 通知发送完成
				notifyProgress(-100, true);
				break;
			}
			if (!sendAborted) {
				output.write(buf, 0, len);
				output.flush();
				// 通知正在传输
				notifyProgress(len, true);
			} else {
				// 主动取消发送
				int length = "SEOF".getBytes().length;
				byte[] bb = "SEOF".getBytes();
				output.write(bb, 0, length);
				output.flush();
				break;
			}
		}
		fileInput.close();
		return true;
	}

	/**
	 * Read a message from the server.
	 * 
	 * @return The message.
	 * @throws IOException
	 *             If an I/O problem occurs.
	 */
	public synchronized String readString() throws IOException {
		// Synchronized so that concurrent callers each get one whole length-prefixed message.
		String str = input.readUTF();
		NetUtils.log("read str msg:" + str);
		return str;
	}

	/**
	 * Read a file from the server. 接收文件
	 * 
	 * @return Always true once the transfer has ended.
	 * @throws IOException
	 *             If an I/O problem occurs.
	 * @throws Exception
	 */
	public boolean receiveFile(String savePath) throws Exception {
		try {
			// 先传文件名，再传文件大小
			int bufferSize = 4096;
			byte[] buf = new byte[bufferSize];
			String fileName = input.readUTF();
			NetUtils.log("mDataIn.readUTF:" + fileName);
			// 只取文件名，防止写到保存目录之外
			String realSavePath = savePath + File.separator + new File(fileName).getName();
			NetUtils.log("read file save path:" + realSavePath);
			DataOutputStream fileOutput = new DataOutputStream(
					new BufferedOutputStream(new BufferedOutputStream(
							new FileOutputStream(realSavePath))));
			long fileLength = input.readLong();
			String md5Sum = input.readUTF();
			// When space is short, the bytes are still read off the socket but not written, which
			// keeps the stream in step with the sender.
			boolean hasSpace = hasFreeSpace(fileLength);
			// 从服务器读文件到本地磁盘
			int read = 0;
			long passedlen = 0;

			while (true) {

				if (input != null && passedlen < fileLength) {
					// Reads never go past the announced length, so the next message stays in the
					// stream. For example, a length of 10000 reads 4096, 4096, then 1808.
					read = input.read(buf, 0, (int) Math.min(bufferSize, fileLength - passedlen));
					if (read == -1)
						throw new IOException("stream ended mid-file");
					String readStr = new String(buf, 0, read);
					// A block ending in the SEOF bytes before the announced length counts as a
					// cancel by the sender, and the partial file is deleted.
					if (readStr.endsWith("SEOF") && passedlen + read < fileLength) {
						NetUtils.log("recv CEOF");
						listener.onCancelSend(fileName);
						File file = new File(realSavePath);
						if (file.exists())
							file.delete();
						break;
					}
				}
				// This only tells the peer with 204. The loop keeps reading until the file ends or
				// the sender's SEOF arrives.
				if (recvAborted) {
					NetUtils.log("socketclient cancel recv");

					// 接收取消
					output.writeUTF("204");
					// 取消发送后
					recvAborted = false;
				}
				passedlen += read;
				if (hasSpace) {
					fileOutput.write(buf, 0, read);
					fileOutput.flush();
				}
				// 通知receiver正在接受文件
				notifyProgress(read, false);
				// The MD5 is checked against the file on disk once all bytes have arrived. -100
				// reports a match and -101 a mismatch. An empty file takes one pass with no read.
				if (passedlen == fileLength) {
					if (md5Sum.equals(FileHasher.computeMd5(new File(
							realSavePath))))
						notifyProgress(-100, false);
					else
						notifyProgress(-101, false);
					break;
				}
			}
			fileOutput.close();
			return true;
		} catch (Exception x) {
			x.printStackTrace();
			throw x;
		}
	}

	/**
	 * 判断是否有空余空间
	 * 
	 * @param fileSize
	 *            即将写入的文件大小
	 * 
	 * @return the result
	 */
	public boolean hasFreeSpace(long fileSize) {
		boolean hasEnough = false;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {

			String storageDirectory = Environment.getExternalStorageDirectory()
					.getPath();
			StatFs stat = new StatFs(storageDirectory);
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Space is measured on external storage. An unmounted card reports no space, and an
			// exactly equal size also counts as too little.
			long availableSpare = availableBlocks * blockSize;

			Log.d("剩余空间", "availableSpare = " + availableSpare);

			if (availableSpare > fileSize)
				hasEnough = true;
			else
				hasEnough = false;
		}
		return hasEnough;
	}

	// 通知文件开始发送
	private void notifyStart() {
		listener.onConnected();
	}

	// 连接关闭
	private void notifyClose() {
		listener.onDisconnected();
	}

	// 上传请求
	private void notifyUpload(String fileName, int fileListSize, int fileIndex,
			long totalSize) {
		listener.onRecv(fileName, fileListSize, fileIndex, totalSize);
	}

	// 收到登录消息
	private void notifyLogin(String username, String password) {
		listener.onLogin(username, password);
	}

	private void notifyWaitLogin() {
		listener.onWaitLogin();
	}

	private void notifyCommand(String command) {
		listener.onReturn(command);
	}

	private void notifyFileInfo(String filename, long fileLength) {
		listener.onSend(filename, fileLength);
	}

	private void notifyProgress(int passedlen, boolean sending) {
		listener.onProgress(passedlen, sending);
	}

	public static void setListener(TransferLogger listener) {
		TransferConnection.listener = listener;
	}

	public void setSendAborted(boolean sendAborted) {
		this.sendAborted = sendAborted;
	}

}
