/*
 * Extends the JPush JPushMessageReceiver unchanged, as an app-local receiver class.
 */
package com.garbenor.jpush;

import cn.jpush.android.service.JPushMessageReceiver;

public class LocalJPushMessageReceiver extends JPushMessageReceiver {

}
