package com.garbenor.waiqing.utils;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;
import java.util.HashMap;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

/**
 * Month bar of a screen's bottom tabs: choose a month, the previous and the next one (not past the
 * max time). The chosen month goes into the screen's requests under the http key (as "yyyyMM", or
 * as the day's first second) and the listener hears each change.
 */
public class ChooseYMDateBar implements DatePickerDialog.OnDateSetListener,HttpParamActivityPlugin,TabButtonClickActivityPlugin{
	
	public interface OnChooseDateListener{
		public void onDateChanged(long chooseTime);
	}
	
	protected BaseActivity mActivity;
	protected TabButtonAdapter mTabAdapter;
	protected OnChooseDateListener mListener;
	protected String mHttpKey = "month";
	protected boolean mIsStringHttpValue = true;
	protected long mMaxTime;
	protected long mChooseTime;
	
	public ChooseYMDateBar setHttpKey(String key){
		mHttpKey = key;
		return this;
	}
	
	public ChooseYMDateBar setIsMonthHttpValue(boolean isMonth){
		mIsStringHttpValue = isMonth;
		return this;
	}
	
	public ChooseYMDateBar setIsStringHttpValue(boolean isString){
		mIsStringHttpValue = isString;
		return this;
	}
	
	/**
	 * No time after now can be chosen.
	 */
	public ChooseYMDateBar setIsLimit(boolean isLimit){
		if(isLimit){
			setMaxTime(XApplication.getFixSystemTime());
		}
		return this;
	}
	
	public ChooseYMDateBar setMaxTime(long maxTime){
		mMaxTime = maxTime;
		if(mTabAdapter != null){
			checkMaxTime();
		}
		return this;
	}
	
	public ChooseYMDateBar create(BaseActivity activity,TabButtonAdapter tabAdapter,OnChooseDateListener listener){
		mActivity = activity;
		mTabAdapter = tabAdapter;
		mListener = listener;
		activity.registerPlugin(this);
		if(mChooseTime == 0){
			mChooseTime = mMaxTime > 0 ? mMaxTime : XApplication.getFixSystemTime();
		}
		if(tabAdapter != null){
			onAddTabItem(tabAdapter);
			checkMaxTime();
		}
		return this;
	}
	
	protected void onAddTabItem(TabButtonAdapter tabAdapter){
		tabAdapter.addItem(R.string.choose_month, R.drawable.tab_btn_history);
		tabAdapter.addItem(R.string.prev_month, R.drawable.tab_btn_before);
		tabAdapter.addItem(R.string.next_month, R.drawable.tab_btn_after);
	}
	
	/**
	 * The chosen time in milliseconds.
	 */
	public long getChooseTime(){
		return mChooseTime;
	}
	
	protected void checkMaxTime(){
		mTabAdapter.setEnableItem(R.string.next_month, mMaxTime <= 0 || !DateUtils.isInSameMonth(mChooseTime, mMaxTime));
	}
	
	protected void showDatePicker(){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mChooseTime);
		DatePickerDialog dialog = new DatePickerDialog(mActivity, R.style.DatePickerDialog, this, c.get(Calendar.YEAR), 
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		if(mMaxTime > 0){
			dialog.getDatePicker().setMaxDate(mMaxTime);
		}
		dialog.show();
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter, TabButtonAdapter.TabButtonInfo info) {
		if(info.getId().equals(mActivity.getString(R.string.choose_month))){
			showDatePicker();
			return true;
		}else if(info.getId().equals(mActivity.getString(R.string.prev_month))){
			changeTime(DateUtils.getTimePrevMonth(mChooseTime));
			return true;
		}else if(info.getId().equals(mActivity.getString(R.string.next_month))){
			if(mTabAdapter.isItemEnable(R.string.next_month)){
				changeTime(DateUtils.getTimeNextMonth(mChooseTime));
			}
			return true;
		}
		return false;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mChooseTime);
		c.set(year, monthOfYear, dayOfMonth);
		changeTime(c.getTimeInMillis());
	}
	
	protected void changeTime(long time){
		mChooseTime = time;
		if(mTabAdapter != null){
			checkMaxTime();
		}
		if(mListener != null){
			mListener.onDateChanged(mChooseTime);
		}
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		if(mIsStringHttpValue){
			params.put(mHttpKey, TimeUtils.buildHttpValueMonth(mChooseTime / 1000));
		}else{
			params.put(mHttpKey, String.valueOf(WUtils.getDayZeroClockSecond(mChooseTime)));
		}
	}
}
