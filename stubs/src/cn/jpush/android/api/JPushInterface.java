// Stand-in for the JPush SDK (not on Maven Central): there is no push service here, so the device
// never registers and its registration id is empty.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static String getRegistrationID(Context context) {
		return "";
	}
}
