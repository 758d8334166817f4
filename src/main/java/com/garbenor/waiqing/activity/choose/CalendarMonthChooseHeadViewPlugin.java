package com.garbenor.waiqing.activity.choose;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.view.CalendarMonthWeekView;
import com.garbenor.waiqing_core.R;

/**
 * The head of a calendar screen (R.id.viewHead): the month of the chosen day, following the
 * calendar (R.id.mv).
 */
public class CalendarMonthChooseHeadViewPlugin extends ActivityPlugin<BaseActivity> implements CalendarMonthWeekView.OnTimeChooseListener{
	
	private TextView mTextViewMonth;
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		View head = activity.findViewById(R.id.viewHead);
		if(head instanceof TextView){
			mTextViewMonth = (TextView)head;
		}else if(head instanceof ViewGroup){
			mTextViewMonth = new TextView(activity);
			((ViewGroup)head).addView(mTextViewMonth);
		}
		View mv = activity.findViewById(R.id.mv);
		if(mv instanceof CalendarMonthWeekView){
			((CalendarMonthWeekView)mv).addOnTimeChooseListener(this);
		}
	}
	
	public void updateTime(long time){
		if(mTextViewMonth != null){
			mTextViewMonth.setText(DateFormatUtils.format(time / 1000, DateFormatUtils.getYM()));
		}
	}

	@Override
	public void onTimeChoosed(long time) {
		updateTime(time);
	}
}
