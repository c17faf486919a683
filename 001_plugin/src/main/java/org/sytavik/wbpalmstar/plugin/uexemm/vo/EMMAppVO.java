/*
 * Holds one public field, null until set.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.vo;

/** What a page gives for a start report: the tenant account. */
public class EMMAppVO {
	public String tenantAccount;
}
