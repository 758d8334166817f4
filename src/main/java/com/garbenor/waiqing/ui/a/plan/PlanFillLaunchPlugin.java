/*
 * Lets a function plugin fill the launch bundle for a plan fill screen from the plan context and
 * its property map.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.os.Bundle;

import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.function.FunIdBasePlugin;

import java.util.HashMap;

public interface PlanFillLaunchPlugin extends FunIdBasePlugin{
	public void onInitPlanFillBundle(Bundle bundle,PlanDataContext context,HashMap<String, Propertys> mapPropertys);
}
