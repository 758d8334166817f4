package com.garbenor.core.multidex;

import android.content.Context;

/**
 * Loads the app's secondary dex files. The runtimes this app runs on (ART, Android 5 and later)
 * load every classesN.dex of the apk themselves, so there is nothing left to do.
 */
public class MultiDex {

	public static void install(Context context) {
	}
}
