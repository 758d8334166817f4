package com.garbenor.waiqing.tools;

import android.os.Build;

/**
 * The phone's system.
 */
public class RomUtil {
	
	/**
	 * Xiaomi's MIUI, which has its own auto-start and battery settings.
	 */
	public static boolean isMiui(){
		return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
