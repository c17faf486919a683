/*
 * Formats the current time with a new SimpleDateFormat on each call, in the default time zone and
 * with Locale.US.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemTime {

	/** The time now in that SimpleDateFormat pattern. */
	public static String getSpecialFormatTime(String format) {
		return new SimpleDateFormat(format, Locale.US).format(new Date());
	}
}
