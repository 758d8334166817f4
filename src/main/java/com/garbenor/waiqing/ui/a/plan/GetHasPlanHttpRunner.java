/*
 * Requests /Patrol/HasPlan and reads the detail response into a HasPlan.
 */
package com.garbenor.waiqing.ui.a.plan;

import com.garbenor.core.http.impl.SimpleGetDetailRunner;

public class GetHasPlanHttpRunner extends SimpleGetDetailRunner{

	public GetHasPlanHttpRunner() {
		super("/Patrol/HasPlan", HasPlan.class);
	}

}
