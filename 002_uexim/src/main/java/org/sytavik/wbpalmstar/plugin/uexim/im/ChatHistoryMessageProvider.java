/*
 * A Smack IQ provider that turns a history-query reply into a ChatHistoryMessage. It reads parser
 * events until the closing </query> tag. Each <item> becomes an Item holding the from and to
 * attributes and the body text. The text of a <reason> element is stored as the reason. The result
 * is returned when </query> is reached.
 */
package org.sytavik.wbpalmstar.plugin.uexim.im;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChatHistoryMessageProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ChatHistoryMessage history = new ChatHistoryMessage();
        boolean done = false;
        while (!done) {
            // The parser starts inside the IQ's child element. The loop ends only at an END_TAG
            // named "query", so a reply without one keeps reading.
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("item")) {
                    history.addItem(parseItem(parser));
                }
                if (parser.getName().equals("reason")) {
                    history.setReason(parser.nextText());
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("query")) {
                    done = true;
                }
            }
        }

        return history;
	}
	
	
	 private ChatHistoryMessage.Item parseItem(XmlPullParser parser) throws Exception {
	        boolean done = false;
	        ChatHistoryMessage.Item item = new ChatHistoryMessage.Item();
	        // getAttributeValue returns null when the attribute is absent, so from and to may be
	        // null.
	        item.setFrom(parser.getAttributeValue("", "from"));
	        item.setTo(parser.getAttributeValue("", "to"));
	        // nextText reads the item's text and leaves the parser on the item's END_TAG. An item
	        // that contains child elements makes nextText throw instead.
	        item.setBody(parser.nextText());
	        if (parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals("item")) {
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
