/*
 * Builds an EMMConfigVO from the app's optional XML resource plugin_uexemm_config by walking its
 * tags once. Tags it doesn't know are skipped, and settings not found keep the VO's defaults.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMConfigVO;
import org.xmlpull.v1.XmlPullParser;

/** Reads the plugin's EMM config, res/xml/plugin_uexemm_config.xml: one element per setting. */
public class EMMConfigManager {

	public static EMMConfigVO getEMMConfigByXML(Context context) {
		EMMConfigVO config = new EMMConfigVO();
		int id = context.getResources().getIdentifier("plugin_uexemm_config", "xml", context.getPackageName());
		// getIdentifier gives 0 when the resource is missing, so the app runs with default
		// settings.
		if (id == 0) {
			return config;
		}
		XmlResourceParser parser = context.getResources().getXml(id);
		try {
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if ("baiduLocationAK".equals(name)) {
					config.baiduLocationAK = parser.nextText().trim();
				} else if ("isExitApp".equals(name)) {
					// Boolean.parseBoolean is true only for "true" in any letter case; other text,
					// such as "yes", gives false.
					config.isExitApp = Boolean.parseBoolean(parser.nextText().trim());
				} else if ("isShowUpgradeAuto".equals(name)) {
					config.isShowUpgradeAuto = Boolean.parseBoolean(parser.nextText().trim());
				} else if ("isShowUpgradeManual".equals(name)) {
					config.isShowUpgradeManual = Boolean.parseBoolean(parser.nextText().trim());
				}
			}
		} catch (Exception e) {
			// A parse error stops the walk, but settings read before it are kept and returned.
			LogUtils.oe("getEMMConfigByXML", e);
		} finally {
			parser.close();
		}
		return config;
	}
}
