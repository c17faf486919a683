/*
 * Holds one public switch, off by default.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.vo;

/** Options of a login property query: whether the cached answer is wanted. */
public class LoginPropertyOptionVO {
	public boolean isGetOfflineData = false;
}
