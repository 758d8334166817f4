package com.garbenor.waiqing.ui.a.fieldsitem.time;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;

/**
 * Empty when the start or end time is not set
 */
public class StartAndEndTimeEmptyChecker implements DataContextEmptyChecker{

	@Override
	public boolean onCheckEmpty(DataContext dc) {
		return dc == null || dc.getStartTime() == 0 || dc.getEndTime() == 0;
	}
}
