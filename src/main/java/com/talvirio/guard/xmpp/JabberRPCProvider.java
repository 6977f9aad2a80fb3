/*
 * Rebuilds the inner XML of an incoming query element from pull-parser events and returns it as a
 * JabberRPC packet. Start tags, attributes and text are re-emitted, with attribute values and text
 * escaped. Nested query elements are counted, so only the closing tag of the outer one ends
 * parsing.
 */
package com.talvirio.guard.xmpp;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 传输层序列化工具
 */
public class JabberRPCProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		StringBuffer buf = new StringBuffer();
		// Counts query elements opened inside the payload; a closing query while this is zero
		// belongs to the wrapper itself.
		int subTags = 0;
		for (int eventType = parser.next(); true; eventType = parser.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (JabberRPC.NAME.equals(parser.getName())) {
					subTags++;
				}
				// Handle empty tags
				if (parser.isEmptyElementTag()) {
					String name = parser.getName();
					// Tags with an empty or "null" name are dropped, but their content is still
					// copied.
					if (name != null && name.length() > 0 && !name.equals("null")) {
						buf.append("<" + name);

						for (int ai = 0; ai < parser.getAttributeCount(); ai++) {
							buf.append(" " + parser.getAttributeName(ai));
							buf.append("=\"" + StringUtils.escapeForXML(parser.getAttributeValue(ai)) + "\"");
						}

						buf.append("/>");
					}

					// This next() plus the loop's own next() skip the empty element's END_TAG, so
					// no closing tag follows the self-closing form.
					eventType = parser.next();
				} else {
					String name = parser.getName();
					if (name != null && name.length() > 0 && !name.equals("null")) {
						buf.append("<" + name);

						for (int ai = 0; ai < parser.getAttributeCount(); ai++) {
							buf.append(" " + parser.getAttributeName(ai));
							buf.append("=\"" + StringUtils.escapeForXML(parser.getAttributeValue(ai)) + "\"");
						}

						buf.append(">");
					}
				}

				continue;
			case XmlPullParser.TEXT:
				buf.append(StringUtils.escapeForXML(parser.getText()));
				continue;
			case XmlPullParser.END_TAG:
				if (JabberRPC.NAME.equals(parser.getName())) {
					if (subTags > 0) {
						subTags--;
					} else {
						// Trimming removes whitespace between the wrapper and the payload.
						return new JabberRPC(buf.toString().trim());
					}
				}
				buf.append("</" + parser.getName() + ">");
			}

		}
	}
}
