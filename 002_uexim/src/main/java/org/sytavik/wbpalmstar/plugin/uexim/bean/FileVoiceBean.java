/*
 * Stores a voice duration in a field, overriding FileBaseBean's voiceTime getter and setter.
 */
package org.sytavik.wbpalmstar.plugin.uexim.bean;

public class FileVoiceBean extends FileBaseBean {

	private int voiceTime;

	@Override
	public int getVoiceTime() {
		return voiceTime;
	}

	@Override
	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}
}
