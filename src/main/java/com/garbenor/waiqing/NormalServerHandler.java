/*
 * Applies the default UI settings when a server is installed. It sets static flags on several
 * screens, rebuilds the global list of chat send plugins and points the update checker at the
 * server's update URL. Uninstalling a server changes nothing.
 */
package com.garbenor.waiqing;

import com.garbenor.core.update.UpdateManager;
import com.garbenor.im.message.video.VideoSendPlugin;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.TypeSendPlugin;
import com.garbenor.waiqing.activity.main.FunctionActivity;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksActivity;
import com.garbenor.waiqing.im.ui.LocationSendPlugin;
import com.garbenor.waiqing.ui.locus.LocusActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class NormalServerHandler implements URLUtils.ServerChangeHandler {

	@Override
	public void onServerInstalled(String serverName) {
		InternalAddressBooksActivity.ShowAllGroup = false;
		FunctionActivity.UseHomeNameTitle = true;
		LocusActivity.DefaultListMode = false;
		
		// Cleared first so repeated installs leave exactly these three plugins, in this order,
		// with no duplicates.
		IMGlobalSetting.publicSendPlugins.clear();
		// type 1: photo sending
		IMGlobalSetting.publicSendPlugins.add(new TypeSendPlugin(WUtils.getString(R.string.photo),R.drawable.main2_icon_chat_photo,1));
		IMGlobalSetting.publicSendPlugins.add(new VideoSendPlugin(WUtils.getString(R.string.video),R.drawable.main2_icon_chat_viedo));
		IMGlobalSetting.publicSendPlugins.add(new LocationSendPlugin());
		
		// Resolved at install time, so the checker uses the URL built for the server current at
		// this call.
		UpdateManager.getInstance().setCheckUrl(URLUtils.getCompleteUrl(URLUtils.CheckUpdate));
	}

	@Override
	public void onServerUnInstalled() {
		
	}

}
