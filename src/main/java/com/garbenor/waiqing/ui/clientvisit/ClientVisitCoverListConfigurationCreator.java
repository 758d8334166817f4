/*
 * Fills in the client-visit details for the shared client-work coverage list: the visit label,
 * this function's ClientVisitCover URL and distribution type id "4". When an entry is chosen, it
 * opens that client's visit record using the entry's id and name.
 */
package com.garbenor.waiqing.ui.clientvisit;

import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkCoverListConfigurationCreator;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class ClientVisitCoverListConfigurationCreator extends ClientWorkCoverListConfigurationCreator {

	@Override
	public String getWorkName() {
		return mActivity.getString(R.string.visit);
	}

	@Override
	public String getUrl() {
		return ClientVisitUtils.getUrlProvider(WUtils.getFunId(mActivity)).ClientVisitCover;
	}

	@Override
	protected void onLaunchWorkRecordActivity(IdAndName idAndName) {
		ClientVisitUtils.launchClientVisitRecordActivity(mActivity, getFunId(), idAndName.getId(), idAndName.getName());
	}

	@Override
	public String getDistributionTypeId() {
		return "4";
	}

}
