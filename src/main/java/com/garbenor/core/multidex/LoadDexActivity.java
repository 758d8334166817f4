package com.garbenor.core.multidex;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.core.XApplication;

/**
 * Shown in its own process while the main process waits for the secondary dex files: installs
 * them, records the installed digests (which ends the main process's wait) and finishes.
 */
public class LoadDexActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (XMultiDex.sListener != null) {
			XMultiDex.sListener.onLoadDexActivityCreated(this);
		}
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				MultiDex.install(getApplication());
				XMultiDex.installFinish(getApplication());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		});
	}

	@Override
	public void onBackPressed() {
	}
}
