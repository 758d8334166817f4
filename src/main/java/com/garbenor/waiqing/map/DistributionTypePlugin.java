/*
 * A function-id plugin that creates the DistributionType for a given activity.
 */
package com.garbenor.waiqing.map;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.function.FunIdBasePlugin;

public interface DistributionTypePlugin extends FunIdBasePlugin{
	public DistributionType onCreateDistributionType(BaseActivity act);
}
