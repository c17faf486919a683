package org.sytavik.wbpalmstar.plugin.uexim.im;

/**
 * A group chat history answer: its messages (items with sender and body) and the reason the
 * server gives, as MUCHistoryMessageProvider parses them.
 */
public class MUCHistoryMessage extends ChatHistoryMessage {
}
