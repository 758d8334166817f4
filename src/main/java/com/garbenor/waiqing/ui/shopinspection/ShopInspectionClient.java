/*
 * Holds one client of a patrol plan as parsed from JSON and exposes its location, plan type,
 * status and name through LocationInterface and PlanClientProtocol. The object id comes from
 * "pat_cli_id" and the client id from "id"; createPatrolParams combines both with a plan time into
 * store plan parameters.
 */
package com.garbenor.waiqing.ui.shopinspection;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.waiqing.LocationInterface;
import com.garbenor.waiqing.ui.a.plan.PlanClientProtocol;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.PatrolParams;
import com.garbenor.waiqing.utils.WUtils;

@JsonImplementation(idJsonKey="pat_cli_id")
public class ShopInspectionClient extends IDObject implements LocationInterface,PlanClientProtocol{
	private static final long serialVersionUID = 1L;
	
	public double lng;
	public double lat;
	public String location;
	
	/**
	 * cli_id is read from the JSON key "id", so it is separate from the object id taken from
	 * "pat_cli_id"; getClientId returns cli_id.
	 */
	@JsonAnnotation(jsonKey="id")
	public String cli_id;
	public String name;
	public long leave_shop_time;
	public long arrive_shop_time;
	public boolean is_important;
	public String order_price;
	public int status;
    public int pat_type;
    public int order_num;
    
	public ShopInspectionClient(String id) {
		super(id);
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
	public String getLocation() {
		return location;
	}

	@Override
	public String getClientId() {
		return cli_id;
	}

	@Override
	public int getPlanType() {
		return pat_type;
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
	public String getWorkName() {
		// The work name is the store sign text for every client, whatever its status or plan type.
		return WUtils.getString(R.string.store_sign);
	}
	
	public PatrolParams createPatrolParams(long planTime){
		// Both the plan-client id from getId() and the client id cli_id are passed, along with the
		// name and plan time.
		return PatrolParams.createStorePlanParams(getId(), planTime, cli_id, name);
	}
	
	@Override
	public boolean equals(Object o) {
		return this == o;
	}
	
}
