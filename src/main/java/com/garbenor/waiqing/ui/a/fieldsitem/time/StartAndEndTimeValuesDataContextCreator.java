package com.garbenor.waiqing.ui.a.fieldsitem.time;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;

/**
 * Reads the start and end time from two keys
 */
public class StartAndEndTimeValuesDataContextCreator implements ValuesDataContextCreator{
	
	private String mStartKey = "start_time";
	private String mEndKey = "end_time";
	
	public StartAndEndTimeValuesDataContextCreator setStartAndEndKey(String startKey,String endKey){
		mStartKey = startKey;
		mEndKey = endKey;
		return this;
	}

	@Override
	public DataContext createDataContext(Propertys p) {
		long start = p.getLongValue(mStartKey);
		long end = p.getLongValue(mEndKey);
		return new DataContext("", "").setStartAndEndTime(start, end);
	}
}
