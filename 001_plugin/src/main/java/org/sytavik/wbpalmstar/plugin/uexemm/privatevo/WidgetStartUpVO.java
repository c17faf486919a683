/*
 * Carries a start report's outcome from the parser to its caller: errorCode stays -1 and result ""
 * until they are set.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.privatevo;

/** A start report's answer: the server's ret code and its data or message. */
public class WidgetStartUpVO {
	private int errorCode = -1;
	private String result = "";

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
