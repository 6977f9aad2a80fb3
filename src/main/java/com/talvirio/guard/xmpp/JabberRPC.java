/*
 * Wraps an RPC Envelope as an XMPP IQ packet whose child element holds the XStream XML of the
 * envelope inside a query element in the service namespace. The Envelope constructors serialize
 * the envelope and strip any XML declaration, toEnvelope reverses this, and getChildElementXML
 * emits the wrapper. The session id is static, so setting it through any constructor or instance
 * changes the sid attribute that every later packet carries.
 */
package com.talvirio.guard.xmpp;

import com.thoughtworks.xstream.XStream;
import com.talvirio.guard.rpc.Envelope;

import org.jivesoftware.smack.packet.IQ;

/**
 * RPC传输层
 */
public class JabberRPC extends IQ {
	public static final String NAME = "query";
	public static final String NAMESPACE = "jabber:iq:17fox:guard";
	public static String sid = "";

	public static XStream xs = new XStream();

	static {
		XStream.setupDefaultSecurity(xs);
		// XStream security only deserializes types under com.talvirio.guard, so a reply holding any
		// other class fails in fromXML.
		xs.allowTypesByWildcard(new String[] { "com.talvirio.guard.**" });
	}

	private final String xml;

	public JabberRPC(String xml) {
		this.xml = xml;
	}

	public JabberRPC(Envelope envelope) {
		String xmlTemp = null;
		if (envelope != null) {
			xmlTemp = xs.toXML(envelope);
		}

		// The declaration is cut through its closing "?>" so the payload can sit inside the query
		// element.
		if (xmlTemp != null && xmlTemp.startsWith("<?")) {
			xml = xmlTemp.substring(xmlTemp.indexOf("?>") + 2);
		} else {
			xml = xmlTemp;
		}
	}

	public JabberRPC(Envelope envelope,String sid) {
		String xmlTemp = null;
		if (envelope != null) {
			xmlTemp = xs.toXML(envelope);
		}

		if (xmlTemp != null && xmlTemp.startsWith("<?")) {
			xml = xmlTemp.substring(xmlTemp.indexOf("?>") + 2);
		} else {
			xml = xmlTemp;
		}
		JabberRPC.sid = sid;
	}

	public Envelope toEnvelope() {
		// A null payload, as built from a null envelope, yields null rather than a parse.
		return xml != null ? (Envelope) xs.fromXML(xml) : null;
	}

	private boolean sidCheck(String sid){
		return !sid.equals("");
	}
	@Override
	public String getChildElementXML() {
		// An empty sid leaves the attribute out entirely.
		return sidCheck(sid)
		? "<" + NAME + " xmlns='" + NAMESPACE + "' sid='"+sid+"'>" + xml + "</" + NAME
		+ ">":"<" + NAME + " xmlns='" + NAMESPACE + "'>" + xml + "</" + NAME
		+ ">";
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		JabberRPC.sid = sid;
	}
}
