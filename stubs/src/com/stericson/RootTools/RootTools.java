// Stand-in for RootTools (not on Maven Central): there is no device to check, so root is never available.
package com.stericson.RootTools;

public class RootTools {
	public static boolean isRootAvailable(boolean debug) {
		return false;
	}
}
