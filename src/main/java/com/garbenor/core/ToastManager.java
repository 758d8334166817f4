package com.garbenor.core;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * One toast at a time: a new text replaces the one showing. May be called from any thread.
 */
public class ToastManager {

	private static ToastManager sInstance;

	public static ToastManager getInstance() {
		return getInstance(XApplication.getApplication());
	}

	public static synchronized ToastManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ToastManager(context);
		}
		return sInstance;
	}

	private final Context mContext;
	private Toast mToast;

	private ToastManager(Context context) {
		mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public void show(int stringId) {
		show(mContext.getString(stringId));
	}

	public void show(int stringId, Object... formatArgs) {
		show(mContext.getString(stringId, formatArgs));
	}

	public void show(final CharSequence text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			XApplication.mainHandler().post(new Runnable() {
				@Override
				public void run() {
					show(text);
				}
			});
			return;
		}
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		mToast.show();
	}
}
