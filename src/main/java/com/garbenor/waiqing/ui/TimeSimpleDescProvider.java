/*
 * Formats timestamps with the SimpleDateFormat passed to the constructor, going through
 * DateFormatUtils.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.waiqing.utils.DateFormatUtils;

import java.text.SimpleDateFormat;

public class TimeSimpleDescProvider implements TimeDescProvider{
	
	private SimpleDateFormat mDateFormate;
	
	public TimeSimpleDescProvider(SimpleDateFormat df){
		mDateFormate = df;
	}

	@Override
	public String buildTimeDesc(long time) {
		// Zero counts as "no time" and yields an empty string instead of a formatted epoch date.
		return time == 0 ? "" : DateFormatUtils.format(time, mDateFormate);
	}

}
