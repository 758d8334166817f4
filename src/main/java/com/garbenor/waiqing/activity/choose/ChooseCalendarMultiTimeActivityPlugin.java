package com.garbenor.waiqing.activity.choose;

import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.view.CalendarMonthWeekView;
import com.garbenor.waiqing.view.CalendarWeekView;
import com.garbenor.waiqing.view.XMonthView;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Chooses several days on the screen's calendar (R.id.mv): a tap on a day chooses it or not; with
 * weeks, a weekday (0 Monday ... 6 Sunday) chooses every such day, and a day of it tapped off
 * is an unneeded day. The choice goes into the screen's requests as "week" (1 Monday ... 7 Sunday,
 * as CalendarWeekView.addAll reads them back), "choose_day" and "unneed_day" (days in seconds,
 * comma-joined). A chosen day's cell is framed.
 */
public class ChooseCalendarMultiTimeActivityPlugin extends ActivityPlugin<BaseActivity> implements 
		HttpParamActivityPlugin,XMonthView.OnDayViewUpdater,XMonthView.OnDayClickListener{
	
	private boolean mCanSelectWeek;
	private final Set<Integer> mWeeks = new TreeSet<Integer>();
	private final Set<Long> mChooseDays = new TreeSet<Long>();
	private final Set<Long> mUnneedDays = new TreeSet<Long>();
	private CalendarMonthWeekView mCalendarView;
	private CalendarWeekView mWeekView;
	
	public ChooseCalendarMultiTimeActivityPlugin setCanSelectWeek(boolean canSelectWeek){
		mCanSelectWeek = canSelectWeek;
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		View v = activity.findViewById(R.id.mv);
		if(v instanceof CalendarMonthWeekView){
			mCalendarView = (CalendarMonthWeekView)v;
			mCalendarView.addOnDayViewUpdater(this);
			mCalendarView.setOnDayClickListener(this);
		}
		v = activity.findViewById(R.id.weekView);
		if(v instanceof CalendarWeekView){
			mWeekView = (CalendarWeekView)v;
		}
	}
	
	private static long dayStart(long time){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
	
	/**
	 * 0 for Monday ... 6 for Sunday.
	 */
	private static int weekIndex(long time){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}
	
	private static void addDays(Set<Long> set,Collection<Long> days){
		set.clear();
		if(days != null){
			for(Long d : days){
				set.add(dayStart(d));
			}
		}
	}
	
	/**
	 * The chosen days and weekdays, and the unneeded days (times in milliseconds).
	 */
	public void set(Collection<Long> chooseDays,Collection<Integer> weeks,Collection<Long> unneedDays){
		addDays(mChooseDays, chooseDays);
		mWeeks.clear();
		if(weeks != null){
			mWeeks.addAll(weeks);
		}else if(mWeekView != null){
			// the weekdays that the screen's week row shows checked
			for(int i = 0; i < 7; ++i){
				if(mWeekView.isChecked(i)){
					mWeeks.add(i);
				}
			}
		}
		addDays(mUnneedDays, unneedDays);
		refresh();
	}
	
	public boolean isChoosed(long time){
		long day = dayStart(time);
		if(mChooseDays.contains(day)){
			return true;
		}
		return mWeeks.contains(weekIndex(day)) && !mUnneedDays.contains(day);
	}
	
	public void onWeekClicked(View view,int position){
		if(!mCanSelectWeek){
			return;
		}
		if(mWeeks.contains(position)){
			mWeeks.remove(position);
		}else{
			mWeeks.add(position);
		}
		Set<Long> keep = new HashSet<Long>();
		for(Long d : mUnneedDays){
			if(weekIndex(d) != position){
				keep.add(d);
			}
		}
		mUnneedDays.retainAll(keep);
		refresh();
	}

	@Override
	public void onDayClicked(long time) {
		long day = dayStart(time);
		if(mWeeks.contains(weekIndex(day))){
			if(mUnneedDays.contains(day) && !mChooseDays.contains(day)){
				mUnneedDays.remove(day);
			}else{
				mChooseDays.remove(day);
				mUnneedDays.add(day);
			}
		}else if(mChooseDays.contains(day)){
			mChooseDays.remove(day);
		}else{
			mChooseDays.add(day);
		}
		refresh();
	}

	@Override
	public void onUpdateDayView(long time, View contentView) {
		contentView.setSelected(isChoosed(time));
		contentView.setBackgroundResource(isChoosed(time) ? R.drawable.calendar_day_chosen : 0);
	}
	
	private void refresh(){
		if(mCalendarView != null){
			mCalendarView.updateXMonthView();
		}
	}
	
	private static String join(Collection<?> items,boolean seconds){
		StringBuilder sb = new StringBuilder();
		for(Object o : items){
			if(sb.length() > 0){
				sb.append(",");
			}
			sb.append(seconds ? String.valueOf(((Long)o) / 1000) : String.valueOf(o));
		}
		return sb.toString();
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		Set<Integer> weeks = new TreeSet<Integer>();
		for(Integer w : mWeeks){
			weeks.add(w + 1);
		}
		params.put("week", join(weeks, false));
		params.put("choose_day", join(mChooseDays, true));
		params.put("unneed_day", join(mUnneedDays, true));
	}
}
