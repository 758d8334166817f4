package com.garbenor.waiqing.ui.a.fieldsitem.time;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.TimeDescProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A time field (seconds): the id is the seconds, the text the formatted time; 0 means unset
 */
public class TimeValuesDataContextCreator implements ValuesDataContextCreator{
	
	private String mKey;
	private SimpleDateFormat mDateFormat;
	private TimeDescProvider mTimeDescProvider;
	
	public TimeValuesDataContextCreator(String key){
		mKey = key;
	}
	
	public TimeValuesDataContextCreator setDateFormat(SimpleDateFormat df){
		mDateFormat = df;
		return this;
	}
	
	public TimeValuesDataContextCreator setTimeDescProvider(TimeDescProvider provider){
		mTimeDescProvider = provider;
		return this;
	}
	
	public String getKey(){
		return mKey;
	}

	@Override
	public DataContext createDataContext(Propertys p) {
		return buildDataContext(p.getLongValue(mKey));
	}
	
	/**
	 * @param time in seconds
	 */
	public DataContext buildDataContext(long time){
		if(time <= 0){
			return new DataContext("", "").setTime(0);
		}
		return new DataContext(String.valueOf(time), buildTimeDesc(time)).setTime(time);
	}
	
	public String buildTimeDesc(long time){
		if(mTimeDescProvider != null){
			return mTimeDescProvider.buildTimeDesc(time);
		}
		SimpleDateFormat df = mDateFormat == null ? DateFormatUtils.getBarsYMdHm() : mDateFormat;
		return df.format(new Date(time * 1000));
	}
}
