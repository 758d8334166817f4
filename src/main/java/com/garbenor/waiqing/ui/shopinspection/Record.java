package com.garbenor.waiqing.ui.shopinspection;

import com.garbenor.utils.JsonImplementation;
import com.garbenor.waiqing.LocationInterface;

/**
 * One store of a downloaded inspection plan (its id is the plan-client id), located at its
 * client; plan_type is empty for a visit outside the plan.
 */
@JsonImplementation(idJsonKey="pat_cli_id,id")
public class Record extends StoreBaseItem implements LocationInterface{

	private static final long serialVersionUID = 1L;
	
	public String plan_type;

	public Record(String itemId) {
		super(itemId);
	}

	@Override
	public double getLat() {
		return cli_lat;
	}

	@Override
	public double getLng() {
		return cli_lng;
	}

	@Override
	public String getLocation() {
		return cli_location;
	}
}
