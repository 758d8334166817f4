package com.garbenor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.garbenor.library.R;

import java.io.File;
import java.util.List;

/**
 * A Uri for a file that another app opens: from Android 7 a content Uri of the app's file provider
 * (authority: the library string account_file_authority), granted to every app that can take the
 * intent; before, a file Uri.
 */
public class FileUriPermissionCompat {

	public static Uri adaptUriAndGrantPermission(Context context, Intent intent, File file) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return Uri.fromFile(file);
		}
		Uri uri;
		try {
			uri = FileProvider.getUriForFile(context, context.getString(R.string.account_file_authority), file);
		} catch (Exception e) {
			return Uri.fromFile(file);
		}
		List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : infos) {
			context.grantUriPermission(ri.activityInfo.packageName, uri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return uri;
	}
}
