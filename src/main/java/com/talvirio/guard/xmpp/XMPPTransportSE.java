/*
 * Opens an anonymous XMPP session and makes blocking remote calls over it. The constructor
 * registers JabberRPCProvider so that incoming query elements in the RPC namespace are parsed into
 * JabberRPC. It then configures the truststore, connects and logs in. After that, call sends each
 * request as a JabberRPC and waits for the packet that answers it.
 */
package com.talvirio.guard.xmpp;

import android.os.Build;

import com.thoughtworks.xstream.XStream;
import com.talvirio.guard.rpc.Envelope;
import com.talvirio.guard.rpc.ServerException;

import java.io.File;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * XMPP传输层
 * 
 */
public class XMPPTransportSE {

	private static final int SERVER_PORT = 5222;

	/**
	 * 20 * 1000 = 20000 ms, the longest a call waits for its reply.
	 */
	private static long SERVER_CALL_TIMEOUT = 20 * 1000;

	public static XStream xs = new XStream();

	private ConnectionConfiguration config;
	private Connection conn;

	public XMPPTransportSE() throws XMPPException {
		// Must run before connecting, so that replies are parsed as JabberRPC rather than as a
		// generic IQ.
		ProviderManager.getInstance().addIQProvider(JabberRPC.NAME, JabberRPC.NAMESPACE, new JabberRPCProvider());
		// The host comes from the guard.xmpp.host system property, with a default name as
		// fallback.
		config = new ConnectionConfiguration(System.getProperty("guard.xmpp.host", "xmpp.service.example"), SERVER_PORT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {//if sdk version >= 4.0.3
			config.setTruststoreType("AndroidCAStore");
			config.setTruststorePassword(null);
			config.setTruststorePath(null);
		} else {
			config.setTruststoreType("BKS");

			// Older devices use a BKS file named by javax.net.ssl.trustStore, or else cacerts.bks
			// under java.home.
			String path = System.getProperty("javax.net.ssl.trustStore");
			if (path == null) {
				path = System.getProperty("java.home") + File.separator + "etc" + File.separator + "security"
						+ File.separator + "cacerts.bks";
			}
			config.setTruststorePath(path);
		}
		conn = new XMPPConnection(config);
		conn.connect();
		System.out.println("XMPPTransportSE " + conn.getConnectionID());
		conn.loginAnonymously();
	}

	public Object call(String methodName, Object[] args) {
		Envelope req = new Envelope(methodName, args);
		JabberRPC iq = new JabberRPC(req);
		// Matching on the request's packet id picks out the reply to this call alone.
		PacketIDFilter filter = new PacketIDFilter(iq.getPacketID());
		PacketCollector pc = conn.createPacketCollector(filter);

		conn.sendPacket(iq);

		Packet result = pc.nextResult(SERVER_CALL_TIMEOUT);
		// Cancelling releases the collector whether or not a reply arrived.
		pc.cancel();
		if (result instanceof JabberRPC) {
			Envelope resMsg = ((JabberRPC) result).toEnvelope();

			if (resMsg != null) {
				// A server error is returned as its Integer error code. A timeout, a non-RPC reply
				// or an empty payload falls through to null.
				return resMsg.result instanceof ServerException ? Integer.valueOf(((ServerException) resMsg.result).getErrCode()) : resMsg.result;
			}
		}
		return null;
	}

	public boolean isConnected() {
		return conn.isConnected();
	}

	public String getJid() {
		return conn.getUser();
	}
}
