package com.android.filetransfer;

import com.b.net.callback.ServerLogger;
import com.b.net.callback.TransferLogger;
import com.normerex.transfer.TransferConnection;
import com.normerex.transfer.TransferServer;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test support: the second phone. Loaded by Peer in a class loader of its own, so the protocol classes it uses
 * (TransferServer, TransferConnection, FileHasher) keep their own singletons. It answers by the protocol:
 * "150"/"151" to a login, "200", the file, its MD5 check and "201" to STOU, "203" to a cancelled file.
 */
public class PeerPhone extends TransferLogger implements Peer.Phone {
	private final String ip;
	private final int port;
	private final File inbox;
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
	private volatile boolean announcing;
	private volatile boolean accept = true;
	private volatile CountDownLatch gate = new CountDownLatch(0);
	private TransferServer server;
	private volatile TransferConnection conn;

	public PeerPhone(String ip, int port, File inbox) {
		this.ip = ip;
		this.port = port;
		this.inbox = inbox;
		// The listener is static. Because Peer loads this class in a class loader of its own, this
		// sets the peer's copy of TransferConnection and leaves the app's listener as it is.
		TransferConnection.setListener(this);
	}

	public String poll() {
		return events.poll();
	}

	public void announce(boolean on) {
		announcing = on;
		if (on) {
			new Thread() {
				public void run() {
					try {
						DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(ip));
						// The announcement uses '@' between fields and carries the port that
						// serve() listens on. It sends the same "peer" and "3" that sendLogin
						// sends.
						byte[] user = ("USER@3@peer@" + ip + "@" + port).getBytes();
						while (announcing) {
							socket.send(new DatagramPacket(user, user.length,
									InetAddress.getByName(System.getProperty("transfer.broadcast")), 8081));
							// The peer announces once a second. After announce(false) the loop
							// ends within a second, and the app then drops the silent peer from
							// its list.
							Thread.sleep(1000);
						}
						socket.close();
					} catch (Exception e) {
						events.add("announce failed " + e);
					}
				}
			}.start();
		}
	}

	/** Waits for one login on the port it announces and answers it; then reads commands until the socket closes. */
	public void serve(boolean accept) throws IOException {
		this.accept = accept;
		server = TransferServer.create(port, new ServerLogger());
		server.start();
		new Thread() {
			public void run() {
				try {
					conn = server.acceptClient();
				} catch (IOException e) {
					events.add("closed");
					return;
				}
				readCommands();
			}
		}.start();
	}

	/** Logs in to the app's server (port 9090), trying again while it is not listening yet, and reads its answers. */
	public void login(final String host) {
		new Thread() {
			public void run() {
				try {
					// This tries to connect up to 41 times, 250 ms apart, for about 10 s in all,
					// before the last IOException goes to "login failed".
					for (int i = 0; conn == null; i++) {
						try {
							conn = TransferConnection.connect(host, 9090, PeerPhone.this);
						} catch (IOException e) {
							if (i == 40) {
								throw e;
							}
							sleep(250);
						}
					}
					conn.sendLogin("peer", "3");
				} catch (Exception e) {
					events.add("login failed " + e);
					return;
				}
				readCommands();
			}
		}.start();
	}

	/** Until the socket closes; then the connection is closed on this side too ("closed"). */
	private void readCommands() {
		try {
			while (true) {
				// Each call handles one command. The loop ends only through an IOException.
				conn.handleCommand("peer");
			}
		} catch (IOException e) {
			try {
				conn.close();
			} catch (IOException ignored) {
			}
			// Setting conn to null stops close() from closing this connection again, and lets a
			// later login() connect afresh.
			conn = null;
			events.add("closed");
		}
	}

	/** Sends the files as the app does: STOU, wait for "200", the file, wait for "201". */
	public void send(final File... files) {
		new Thread() {
			public void run() {
				try {
					long total = 0;
					for (File f : files) {
						total += f.length();
					}
					for (int i = 0; i < files.length; i++) {
						// The header is name@count@index@total, where total is the sum of all the
						// files' lengths. For 200000 and 5 bytes it is "c.bin@2@0@200005", then
						// "d.txt@2@1@200005".
						conn.requestUpload(files[i].getName() + "@" + files.length + "@" + i + "@" + total);
						expect("200");
						conn.sendFile(files[i]);
						expect("201");
					}
					events.add("sent");
				} catch (Exception e) {
					events.add("send failed " + e);
				}
			}
		}.start();
	}

	private void expect(String reply) throws Exception {
		// poll gives null after 30 s, so a reply that never comes fails as "got null".
		String got = replies.poll(30, TimeUnit.SECONDS);
		if (!reply.equals(got)) {
			throw new IOException("expected " + reply + ", got " + got);
		}
	}

	/** Holds the next file after "200" until release(), so the app's sender fills the socket and waits. */
	public void hold() {
		// A fresh latch holds only the next file. The default latch has count 0, so await()
		// returns at once when hold() was not called.
		gate = new CountDownLatch(1);
	}

	public void release() {
		gate.countDown();
	}

	public void close() throws IOException {
		announcing = false;
		if (conn != null) {
			conn.close();
		}
		if (server != null) {
			server.stop();
		}
	}

	@Override
	public void onLogin(String name, String pic) {
		events.add("login " + name + "@" + pic);
		answer(accept ? "150" : "151");
	}

	@Override
	public void onRecv(String name, int count, int index, long total) {
		try {
			// "200" goes out before the wait, so the app starts sending while this side reads
			// nothing.
			conn.sendString("200");
			gate.await();
			conn.receiveFile(inbox.getPath());
		} catch (Exception e) {
			events.add("receive failed " + e);
		}
	}

	@Override
	public void onProgress(long progress, boolean send) {
		// When receiving, -100 and -101 report that the MD5 matched or did not.
		if (!send && progress == -100) {
			events.add("md5 ok");
			answer("201");
		} else if (!send && progress == -101) {
			events.add("md5 bad");
			answer("202");
		}
	}

	@Override
	public void onCancelSend(String name) {
		events.add("cancelled " + name);
		answer("203");
	}

	@Override
	public void onReturn(String cmd) {
		// Only "200" and "201" go to replies, where expect() takes them. Every other answer, such
		// as "150" or "151", goes to events for await().
		if (cmd.equals("200") || cmd.equals("201")) {
			replies.add(cmd);
		} else {
			events.add(cmd);
		}
	}

	private void answer(String cmd) {
		try {
			conn.sendString(cmd);
		} catch (IOException e) {
			events.add("answer failed " + e);
		}
	}
}
