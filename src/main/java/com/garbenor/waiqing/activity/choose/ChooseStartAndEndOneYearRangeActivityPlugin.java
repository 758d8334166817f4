/*
 * Limits a start/end range to at most one year, with times in milliseconds and 0 meaning unset.
 * The earliest allowed start is one year before the end. The latest allowed end is one year after
 * the start, capped at the current system time. The same two rules answer the picker-limit queries
 * and fill in a missing bound through the completer callbacks.
 */
package com.garbenor.waiqing.activity.choose;

import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.ui.a.fieldsitem.time.StartAndEndTimeFieldsItem;

import java.util.Calendar;

public class ChooseStartAndEndOneYearRangeActivityPlugin implements StartAndEndTimeFieldsItem.MinTimeProvider,
	StartAndEndTimeFieldsItem.MaxTimeProvider,
	ChooseStartAndEndTime2Activity.StartTimeCompleter,ChooseStartAndEndTime2Activity.EndTimeCompleter{
	
	/**
	 * For example, an end of March 15 gives a minimum start of March 15 one year earlier. With no
	 * end, 0 is returned, meaning there is no lower limit. The thread-local Calendar is shared
	 * within the thread, so its time is overwritten on every call.
	 */
	protected long getMinStartTime(long endTime){
		if(endTime > 0){
			Calendar calendar = DateUtils.ThreadLocalCalendar.get();
			calendar.setTimeInMillis(endTime);
			calendar.add(Calendar.YEAR, -1);
			return calendar.getTimeInMillis();
		}
		return 0;
	}
	
	protected long getMaxEndTime(long startTime){
		if(startTime > 0){
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(startTime);
			calendar.add(Calendar.YEAR, 1);
			long time = calendar.getTimeInMillis();
			long max = getMaxTime();
			// If start plus one year would be later than now, now is the limit instead.
			if(time > max){
				return max;
			}
			return time;
		}
		return getMaxTime();
	}

	public long getMaxTime(){
		return XApplication.getFixSystemTime();
	}

	@Override
	public long getMaxTime(boolean isStartTime, long startTime, long endTime) {
		if(isStartTime){
			return getMaxTime();
		}else{
			return getMaxEndTime(startTime);
		}
	}
	
	@Override
	public long getMinTime(boolean isStartTime, long startTime, long endTime) {
		if(isStartTime){
			return getMinStartTime(endTime);
		}
		// The end has no lower limit here; only the start is held within a year of the end.
		return 0;
	}

	@Override
	public long onCompleteStartTime(long endTime) {
		return getMinStartTime(endTime);
	}

	@Override
	public long onCompleteEndTime(long startTime) {
		return getMaxEndTime(startTime);
	}
}
