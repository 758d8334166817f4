package com.garbenor.utils;

import java.lang.reflect.Field;

/**
 * Drops static references that keep destroyed views alive.
 */
public class LeakHelper {

	/**
	 * Clears the WebView's static config callback, which holds the last WebView's context.
	 */
	public static void releaseAllWebViewCallback() {
		try {
			Field f = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");
			f.setAccessible(true);
			f.set(null, null);
		} catch (Throwable e) {
			// Not present on this system version.
		}
	}
}
