/*
 * Smack IQ provider for a multi-user-chat history reply. It builds a MUCHistoryMessage from each
 * <item>, keeping its from attribute and body text, and from the <reason> text, stopping at
 * </query>. It works the same way as ChatHistoryMessageProvider, except that items here carry no
 * "to".
 */
package org.sytavik.wbpalmstar.plugin.uexim.im;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MUCHistoryMessageProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {

		MUCHistoryMessage mucHistory = new MUCHistoryMessage();
		boolean done = false;
		while (!done) {
			// The loop ends only at an END_TAG named "query".
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("item")) {
					mucHistory.addItem(parseItem(parser));
				}
				if (parser.getName().equals("reason")) {
					mucHistory.setReason(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}

		return mucHistory;
	}

	private MUCHistoryMessage.Item parseItem(XmlPullParser parser)
			throws Exception {
		boolean done = false;
		MUCHistoryMessage.Item item = new MUCHistoryMessage.Item();
		item.setFrom(parser.getAttributeValue("", "from"));
		// nextText leaves the parser on </item>, so the check below normally returns at once. If
		// an item contains child elements, nextText throws.
		item.setBody(parser.nextText());
		if (parser.getEventType() == XmlPullParser.END_TAG
				&& parser.getName().equals("item")) {
			return item;
		}
		// skip ahead to the closing item tag
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("item")) {
					done = true;
				}
			}
		}
		return item;
	}

}
