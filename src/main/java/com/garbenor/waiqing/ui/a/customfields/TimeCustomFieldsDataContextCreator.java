/*
 * Turns a stored time string into a DataContext carrying an id, a formatted display string and the
 * raw time, using the given format or a default one.
 */
package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.text.SimpleDateFormat;

class TimeCustomFieldsDataContextCreator implements CustomFieldsDataContextCreator{

	private SimpleDateFormat mDateFormat;
	
	public TimeCustomFieldsDataContextCreator(SimpleDateFormat sdf) {
		super();
		mDateFormat = sdf;
	}

	@Override
	public DataContext createDataContext(String val) {
		// The string is parsed with SystemUtils.safeParseLong before formatting.
		return createDataContext(SystemUtils.safeParseLong(val));
	}
	
	public DataContext createDataContext(long time) {
		String show = "";
		// Zero means no time, so the display stays empty; e.g. 0 gives id "", display "" and time
		// 0.
		if(time != 0){
			show = getTimeShow(time);
		}
		// Negative times get display text but an empty id.
		return new DataContext(time <= 0 ? "" : String.valueOf(time),show,time);
	}
	
	public String getTimeShow(long time){
		// With no format given, formatBarsYMdHm is used instead.
		if(mDateFormat != null){
			return DateFormatUtils.format(time, mDateFormat);
		}else{
			return DateFormatUtils.formatBarsYMdHm(time);
		}
	}
}
