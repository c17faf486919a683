/*
 * Holds a chat history answer as a Smack IQ and writes it back out as a query element, with one
 * item element per message and an optional reason element.
 */
package org.sytavik.wbpalmstar.plugin.uexim.im;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * A chat history answer: its messages (items with sender, recipient if any, and body) and the
 * reason the server gives, as ChatHistoryMessageProvider parses them.
 */
public class ChatHistoryMessage extends IQ {

	/**
	 * Kept in the order items were added; getItems returns this same list, not a copy.
	 */
	private final List<Item> items = new ArrayList<Item>();
	private String reason;

	public void addItem(Item item) {
		items.add(item);
	}

	public List<Item> getItems() {
		return items;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}

	@Override
	public String getChildElementXML() {
		// For example, one item from "a@x" with no recipient and the body "hi", and no reason,
		// gives <query><item from="a@x">hi</item></query>. Every attribute value and text is
		// XML-escaped, so "&" is written as "&amp;".
		StringBuilder xml = new StringBuilder("<query>");
		for (Item item : items) {
			xml.append("<item from=\"").append(StringUtils.escapeForXML(item.getFrom()));
			// The to attribute is written only when a recipient is set, so group items, which have
			// only a sender, produce no empty to="" attribute.
			if (item.getTo() != null) {
				xml.append("\" to=\"").append(StringUtils.escapeForXML(item.getTo()));
			}
			xml.append("\">").append(StringUtils.escapeForXML(item.getBody())).append("</item>");
		}
		if (reason != null) {
			xml.append("<reason>").append(StringUtils.escapeForXML(reason)).append("</reason>");
		}
		return xml.append("</query>").toString();
	}

	public static class Item {
		private String from;
		private String to;
		private String body;

		public String getFrom() {
			return from;
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public String getTo() {
			return to;
		}

		public void setTo(String to) {
			this.to = to;
		}

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}
	}
}
