/*
 * Logs each package-added or package-removed broadcast to the FileLogger named by
 * Constant.FILE_LOGGER_PACKAGE_NAME, as the action followed by the package name. Other actions,
 * and intents without data, are ignored.
 */
package com.garbenor.waiqing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbenor.core.FileLogger;

public class InstallAppBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null){
			if(TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, intent.getAction()) ||
					TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, intent.getAction())){
				if(intent.getData() != null){
					// For a package broadcast, the scheme-specific part of the data URI is the
					// bare package name.
					String packageName = intent.getData().getSchemeSpecificPart();
					FileLogger.getInstance(Constant.FILE_LOGGER_PACKAGE_NAME).log(String.format(intent.getAction()+ ":%s", packageName));
				}
			}
		}
	}

}
