/*
 * Holds CA login settings in public fields; only isCaAuth has a default, false.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.vo;

/** A CA login's certificate: whether it is used, its server, password, user and file. */
public class AppCanCertVO {
	public boolean isCaAuth = false;
	public String caUrl;
	public String certPwd;
	public String userName;
	public String certPath;
}
