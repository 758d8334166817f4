// Stand-in for the old Aliyun OSS Android SDK (not on Maven Central): dates as HTTP wants them.
package com.aliyun.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Helper {
	/** RFC 1123, e.g. "Mon, 14 Dec 2026 20:01:35 GMT"; null for null. */
	public static String getGMTDate(Date date) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}
}
