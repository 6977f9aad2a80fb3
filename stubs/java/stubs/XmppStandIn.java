/*
 * Runs one daemon thread that accepts connections on loopback port 5222 and one daemon thread per
 * client, which reads that client's XML with a namespace-aware pull parser and writes replies as
 * stanzas arrive; the calls list is shared by every client thread.
 */
package stubs;

import com.talvirio.guard.bean.v1_5.AppsUpdateInfo;
import com.talvirio.guard.rpc.Envelope;
import com.talvirio.guard.xmpp.JabberRPC;
import com.talvirio.guard.xmpp.JabberRPCProvider;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's XMPP RPC server (XMPPTransportSE, port 5222), on loopback. Just enough XMPP
 * for Smack 3.2.1: stream, SASL ANONYMOUS, resource bind, session; and the jabber:iq:17fox:guard
 * query, whose XStream Envelope is answered for the method checkUpdate from a catalog file
 * (stubs/xmpp/catalog.txt: package, versioncode, versionname, size, download URL): each app sent gets
 * back, in the same position, the catalog entry when its versioncode is newer, else an entry without
 * a download URL. The reply's query element is in the request's namespace, as a server answers.
 * Every method called is recorded.
 */
public class XmppStandIn {

	public static final int PORT = 5222;

	private final ServerSocket server;
	private final File catalog;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	public final List<String> calls = new CopyOnWriteArrayList<String>();
	private int ids;

	public XmppStandIn(File catalog) throws IOException, InterruptedException {
		this.catalog = catalog;
		server = bind();
		Thread t = new Thread(this::accept, "xmpp-stand-in");
		t.setDaemon(true);
		t.start();
	}

	public XmppStandIn() throws IOException, InterruptedException {
		this(new File(System.getProperty("stubs.xmpp.catalog", "stubs/xmpp/catalog.txt")));
	}

	private static ServerSocket bind() throws IOException, InterruptedException {
		for (int i = 0; ; i++) {
			try {
				ServerSocket s = new ServerSocket();
				s.setReuseAddress(true);
				s.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
				return s;
			} catch (BindException e) {
				if (i == 600) throw e;
				Thread.sleep(200);
			}
		}
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Socket s : clients) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				clients.add(s);
				Thread t = new Thread(() -> serve(s), "xmpp-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try {
			OutputStream out = s.getOutputStream();
			XmlPullParser p = new MXParser();
			p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			p.setInput(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			boolean authed = false;
			String jid = "anonymous" + (++ids) + "@127.0.0.1/guard";
			for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
				if (ev == XmlPullParser.END_TAG && "stream".equals(p.getName())) break;
				if (ev != XmlPullParser.START_TAG) continue;
				String name = p.getName();
				if ("stream".equals(name)) {
					write(out, "<?xml version='1.0'?><stream:stream xmlns='jabber:client'"
							+ " xmlns:stream='http://etherx.jabber.org/streams' id='s" + ids
							+ "' from='127.0.0.1' version='1.0'><stream:features>"
							+ (authed ? "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>"
									+ "<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>"
									: "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"
									+ "<mechanism>ANONYMOUS</mechanism></mechanisms>")
							+ "</stream:features>");
				} else if ("auth".equals(name)) {
					skip(p);
					authed = true;
					write(out, "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
				} else if ("iq".equals(name)) {
					String id = p.getAttributeValue(null, "id");
					String reply = "";
					if (p.nextTag() == XmlPullParser.START_TAG) {
						String child = p.getName(), ns = p.getNamespace();
						if ("query".equals(child) && JabberRPC.NAMESPACE.equals(ns)) {
							JabberRPC rpc = (JabberRPC) new JabberRPCProvider().parseIQ(p);
							reply = answer(rpc.toEnvelope());
						} else {
							skip(p);
							if ("bind".equals(child))
								reply = "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + jid + "</jid></bind>";
						}
						p.nextTag();
					}
					// Every iq gets an empty type='result' reply, whatever its type or payload,
					// unlike an XMPP server under RFC 6120, which answers an unrecognised get or
					// set with a service-unavailable error and never replies to a result or error.
					write(out, "<iq type='result' id='" + id + "' to='" + jid + "'>" + reply + "</iq>");
				} else {
					skip(p);
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private String answer(Envelope req) throws IOException {
		calls.add(req.method);
		Envelope res = new Envelope(req.method, (Object) null);
		if ("checkUpdate".equals(req.method)) {
			@SuppressWarnings("unchecked")
			List<AppsUpdateInfo> apps = (List<AppsUpdateInfo>) req.parameters[0];
			List<String[]> rows = readCatalog();
			List<AppsUpdateInfo> result = new ArrayList<AppsUpdateInfo>();
			for (AppsUpdateInfo app : apps) {
				AppsUpdateInfo info = new AppsUpdateInfo();
				info.setPkgname(app.getPkgname());
				info.setName(app.getName());
				info.setVersioncode(app.getVersioncode());
				for (String[] row : rows) {
					long code = Long.parseLong(row[1]);
					if (row[0].equals(app.getPkgname())
							&& (app.getVersioncode() == null || code > app.getVersioncode())) {
						info.setVersioncode(code);
						info.setVersionname(row[2]);
						info.setSize(row[3]);
						info.setDownload(row[4]);
					}
				}
				result.add(info);
			}
			res.result = result;
		}
		String xml = JabberRPC.xs.toXML(res);
		if (xml.startsWith("<?"))
			xml = xml.substring(xml.indexOf("?>") + 2);
		return "<query xmlns='" + JabberRPC.NAMESPACE + "'>" + xml + "</query>";
	}

	private List<String[]> readCatalog() throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(catalog), StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null; ) {
				if (line.trim().isEmpty() || line.startsWith("#")) continue;
				String[] row = line.split("\t");
				if (row.length >= 5) rows.add(row);
			}
		}
		return rows;
	}

	private static void skip(XmlPullParser p) throws Exception {
		for (int depth = 1; depth > 0; ) {
			int ev = p.next();
			if (ev == XmlPullParser.START_TAG) depth++;
			else if (ev == XmlPullParser.END_TAG) depth--;
			else if (ev == XmlPullParser.END_DOCUMENT) return;
		}
	}

	private static synchronized void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
