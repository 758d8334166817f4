package com.garbenor.compat;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class WindowCompat {

	/**
	 * Lays the activity out behind a light status bar (dark icons) where the system allows it.
	 */
	public static void setSystemUiVisibility(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = activity.getWindow().getDecorView();
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
}
