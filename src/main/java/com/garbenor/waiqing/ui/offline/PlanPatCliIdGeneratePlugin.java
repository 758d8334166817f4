package com.garbenor.waiqing.ui.offline;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Told when a plan fill screen gets its patrol client id.
 */
public interface PlanPatCliIdGeneratePlugin extends ActivityBasePlugin{
	public void onPlanPatCliIdGenerated(String patCliId);
}
