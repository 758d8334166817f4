/*
 * Holds one planned client visit as a serializable record keyed by its id. It exposes its fields
 * through PlanClientProtocol, so plan lists can treat it like any other plan entry.
 */
package com.garbenor.waiqing.ui.a.plan;

import com.garbenor.core.IDObject;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class PlanClient extends IDObject implements PlanClientProtocol{
	
	private static final long serialVersionUID = 1L;
	
	public long alert_time;
	public String cli_id;
	public boolean is_important;
	public double lat;
	public double lng;
	public String location;
	public String name;
	public String remark;
	public int status;
	public String visit_id;
	
	public PlanClient(String id) {
		super(id);
	}

	@Override
	public String getClientId() {
		return cli_id;
	}

	@Override
	public double getLat() {
		return lat;
	}

	@Override
	public double getLng() {
		return lng;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public String getClientName() {
		return name;
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public String getWorkName() {
		// Every plan client returns the same localized visit label, whatever its own fields hold.
		return WUtils.getString(R.string.visit);
	}

	@Override
	public int getPlanType() {
		// This is always PlanType_Plan, which keeps these entries apart from PlanType_PlanOut
		// ones.
		return PlanType_Plan;
	}

}
