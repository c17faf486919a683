/*
 * Feeds history answers to ChatHistoryMessageProvider and MUCHistoryMessageProvider and checks the
 * parsed items and reason, then the XML the resulting IQ writes back out.
 */
package org.sytavik.wbpalmstar.plugin.uexim.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Xml;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class HistoryMessageProviderTest {

	/** A parser on the query element, where Smack hands it to an IQ provider. */
	private static XmlPullParser at(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// Namespaces are processed so the query element's xmlns is read as its namespace rather
		// than as a plain attribute.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml));
		// Moves from the document start to the query start tag; without this step the provider
		// would start at the document start.
		parser.nextTag();
		return parser;
	}

	@Test
	public void chatHistoryGivesEachItemWithSenderRecipientAndBody() throws Exception {
		ChatHistoryMessage iq = (ChatHistoryMessage) new ChatHistoryMessageProvider().parseIQ(at(
				"<query xmlns='h'><item from='a@x' to='b@x'>hi</item><item from='b@x' to='a@x'>yo &amp; bye</item></query>"));
		assertEquals(2, iq.getItems().size());
		assertEquals("a@x", iq.getItems().get(0).getFrom());
		assertEquals("b@x", iq.getItems().get(0).getTo());
		// The parser decodes "&amp;" in the body to "&", and getChildElementXML escapes it again
		// on output.
		assertEquals("yo & bye", iq.getItems().get(1).getBody());
		assertNull(iq.getReason());
		// The output uses double quotes and carries no xmlns on the query element, so it differs
		// in form from the input.
		assertEquals("<query><item from=\"a@x\" to=\"b@x\">hi</item><item from=\"b@x\" to=\"a@x\">yo &amp; bye</item></query>",
				iq.getChildElementXML());
	}

	@Test
	public void groupHistoryGivesItemsAndTheReason() throws Exception {
		MUCHistoryMessage iq = (MUCHistoryMessage) new MUCHistoryMessageProvider().parseIQ(at(
				"<query xmlns='h'><item from='room/amy'>hello</item><reason>limit</reason></query>"));
		assertEquals(1, iq.getItems().size());
		assertEquals("room/amy", iq.getItems().get(0).getFrom());
		assertEquals("hello", iq.getItems().get(0).getBody());
		assertEquals("limit", iq.getReason());
		// The item is written with no to attribute, and the reason is written after all items.
		assertEquals("<query><item from=\"room/amy\">hello</item><reason>limit</reason></query>", iq.getChildElementXML());
	}
}
