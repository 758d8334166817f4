package com.garbenor.waiqing.settings;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.activity.main.MainActivity;

/**
 * Once the tabs are loaded, loads the local user's card so the Me tab shows the current name,
 * department and avatar.
 */
public class MoreTabLoadPlugin implements MainActivity.MainTabLoadFinishPlugin{

	@Override
	public void onMainTabLoadFinish(MainActivity activity) {
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), true);
			}
		});
	}
}
