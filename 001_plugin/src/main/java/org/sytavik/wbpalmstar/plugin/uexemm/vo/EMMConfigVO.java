/*
 * Holds config values in public fields: the location key starts empty and the three switches start
 * on.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.vo;

/** The plugin's EMM config (EMMConfigManager reads it); these defaults stand for a missing entry. */
public class EMMConfigVO {
	public String baiduLocationAK = "";
	public boolean isExitApp = true;
	public boolean isShowUpgradeAuto = true;
	public boolean isShowUpgradeManual = true;
}
