/*
 * Declares the voice time getter and setter that every file-message bean must provide.
 */
package org.sytavik.wbpalmstar.plugin.uexim.bean;

/**
 * Base of the beans of a file sent in a chat; the bean of each kind of file keeps its voice time.
 */
public abstract class FileBaseBean {

	public abstract int getVoiceTime();

	public abstract void setVoiceTime(int voiceTime);
}
