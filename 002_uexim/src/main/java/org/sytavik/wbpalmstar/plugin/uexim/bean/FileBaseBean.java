package org.sytavik.wbpalmstar.plugin.uexim.bean;

/**
 * Base of the beans of a file sent in a chat; only a voice file keeps a voice time, so here it is 0
 * and setting it does nothing.
 */
public class FileBaseBean {

	public int getVoiceTime() {
		return 0;
	}

	public void setVoiceTime(int voiceTime) {
	}
}
