/*
 * Configures the client coverage list for shop inspection: the work name, distribution type "5"
 * and the "/patrol/patrol/cover" URL, plus opening the inspection record screen for a tapped
 * client.
 */
package com.garbenor.waiqing.ui.shopinspection;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkCoverListConfigurationCreator;
import com.garbenor.waiqing.ui.common_module.R;

public class ShopInspectionClientCoverListConfigurationCreator extends ClientWorkCoverListConfigurationCreator{

	@Override
	public String getWorkName() {
		return mActivity.getString(R.string.shopinspection);
	}

	@Override
	protected void onLaunchWorkRecordActivity(IdAndName client) {
		// The history count is passed as 0 because IdAndName carries only an id and a name.
		SystemUtils.launchActivity(mActivity, ShopInspectionRecordClientActivity.class, 
				ShopInspectionUtils.buildClientBundle(client.getId(), 
						client.getName(), 0));
	}

	@Override
	public String getDistributionTypeId() {
		return "5";
	}

	@Override
	public String getUrl() {
		return "/patrol/patrol/cover";
	}
}
