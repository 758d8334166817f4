/*
 * Describes a function linked to attendance records: launch rules, the colors used in calendars
 * and tables, and how its per-day detail entries are found and named.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.Activity;

import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.function.FunIdBasePlugin;
import com.garbenor.waiqing.model.IdAndName;

public interface DakaRelationFunctionPlugin extends FunIdBasePlugin{

	String getFunId();
	
	/**
	 * Decides from the given value whether launching the linked function is allowed.
	 */
	boolean canLaunchRelation(int second);
		
	void launchRelationFunctionActivity(Activity activity,String uri,Propertys propertys);
	
	int getCircleItemTypeColor();
	
	DakaTableColorInfo getTableColorInfo();
	
	int getType();
	
	String getDayRecordDetailListKey();
	
	String getDayRecordDetailTypename(IdAndName idAndName);
}
