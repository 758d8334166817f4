/*
 * Lets the user pick a reminder date and time that lies in the future, using a month calendar for
 * the day and an hour/minute picker for the time. The result goes back to the caller through
 * setResult. The starting time comes from the "time" extra, or from the current fixed system time
 * if that extra is not positive. While today is selected, the picker's minimum follows the current
 * time. The title button joins the chosen day with the picker's hour and minute.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.activity.choose.CalendarMonthChooseHeadViewPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.view.CalendarMonthWeekView;
import com.garbenor.waiqing.view.TimeChooseView;

import java.util.Calendar;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChooseRemindTimeActivity extends BaseActivity implements View.OnClickListener,CalendarMonthWeekView.OnTimeChooseListener
,TimeChooseView.OnTimeChangedListener{

	/**
	 * These fields are filled by FinalActivity.initInjectedView from the named view ids, and they
	 * stay null until onCreate runs that call.
	 */
	@ViewInject(idString="mv")
	CalendarMonthWeekView	mMonthView;
	@ViewInject(idString="tvClear")
	View					mViewClear;
	@ViewInject(idString="timePicker")
	TimeChooseView			mTimePicker;
	private CalendarMonthChooseHeadViewPlugin mHeadPlugin;
	
	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		
		// This layout has to contain the mv, tvClear, timePicker and viewHead ids that onCreate
		// looks up.
		attribute.mActivityLayoutId = R.layout.planvisit_activity_choose_remind_time;
		attribute.mTitleTextStringId = R.string.visit_plan_set_remind;
		attribute.mAddBackButton = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.finish);
		
		// Injection has to run before the fields are touched below, or every injected view is
		// still null.
		FinalActivity.initInjectedView(this);
		
		mMonthView.setMinTime(XApplication.getFixSystemTime());
		mMonthView.addOnTimeChooseListener(this);
		mMonthView.setBackgroundResource(R.drawable.gen_list_withe);
		findViewById(R.id.viewHead).setBackgroundColor(getResources().getColor(R.color.white));
		
		// A missing extra reads as 0, so it takes the else branch. That hides the clear option and
		// starts from the current time.
		long time = getIntent().getLongExtra("time", 0);
		if(time > 0){
			mViewClear.setVisibility(View.VISIBLE);
			mViewClear.setOnClickListener(this);
		}else{
			mViewClear.setVisibility(View.GONE);
			time = XApplication.getFixSystemTime();
		}
		// The calendar is shared per thread, so every use here resets it with setTimeInMillis
		// before reading fields.
		Calendar c = DateUtils.ThreadLocalCalendar.get();
		c.setTimeInMillis(time);
		mTimePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		mTimePicker.setOnTimeChangedListener(this);
		
		// The calendar and the header plugin get the same start time so they show the same day.
		mMonthView.setCurrentTime(time);
		registerPlugin(mHeadPlugin = new CalendarMonthChooseHeadViewPlugin());
		mHeadPlugin.updateTime(time);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvClear) {
			Intent data = new Intent();
			// Clearing returns "clear" with no "result" extra, so the caller has to check that
			// flag to tell it apart from a pick.
			data.putExtra("clear", true);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onTimeChoosed(long time) {
		if(DateUtils.isDateDayEqual(time, XApplication.getFixSystemTime())){
			Calendar c = DateUtils.ThreadLocalCalendar.get();
			c.setTimeInMillis(XApplication.getFixSystemTime());
			mTimePicker.setMinHour(c.get(Calendar.HOUR_OF_DAY));
			mTimePicker.setMinMinute(c.get(Calendar.MINUTE));
		}else{
			mTimePicker.setMinHour(0);
			mTimePicker.setMinMinute(0);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		long time = mMonthView.getCurrentTime();
		Calendar c = DateUtils.ThreadLocalCalendar.get();
		c.setTimeInMillis(time);
		// Only hour and minute are overwritten, so the day and any seconds or milliseconds come
		// from the calendar's current time.
		c.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
		c.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
		time = c.getTimeInMillis();
		// A time that is not after now does nothing, and the screen stays open with no message.
		if(time > XApplication.getFixSystemTime()){
			Intent data = new Intent();
			data.putExtra("result", time);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onTimeChanged(TimeChooseView view, int hourOfDay, int minute) {
		Calendar c = DateUtils.ThreadLocalCalendar.get();
		c.setTimeInMillis(XApplication.getFixSystemTime());
		// If the time is 14:30, picking hour 15 (or another day) allows minutes from 0, while hour
		// 14 keeps the minute minimum at 30.
		if(hourOfDay > c.get(Calendar.HOUR_OF_DAY)
				|| !DateUtils.isDateDayEqual(mMonthView.getCurrentTime(), XApplication.getFixSystemTime())){
			mTimePicker.setMinMinute(0);
		}else{
			mTimePicker.setMinMinute(c.get(Calendar.MINUTE));
		}
	}
	
}
