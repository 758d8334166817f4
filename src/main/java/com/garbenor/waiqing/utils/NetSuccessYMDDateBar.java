/*
 * A month picker bar built on an activity's tab buttons. create registers it as a plugin, adds
 * choose, previous and next month tabs, and picks a start time. A click or a picked date sets
 * mTemporaryChooseTime and calls every RefreshActivityPlugin. onAddHttpParam sends that pending
 * time under mHttpKey. The caller must then call changeDateSuccess to commit it, which updates the
 * title and the next-month tab, or changeDateFail to drop it.
 */
package com.garbenor.waiqing.utils;

import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;
import java.util.HashMap;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

public class NetSuccessYMDDateBar implements DatePickerDialog.OnDateSetListener,HttpParamActivityPlugin,TabButtonClickActivityPlugin{

	protected BaseActivity mActivity;
	protected TabButtonAdapter mTabAdapter;
	protected String mHttpKey = "month";
	/**
	 * When true, the value comes from TimeUtils.buildHttpValueMonth. When false, it is the decimal
	 * string from WUtils.getDayZeroClockSecond.
	 */
	protected boolean mIsStringHttpValue = true;//是月还是日
	protected boolean mIsHttpKeyStartEnd;
	/**
	 * Zero or less means no upper limit. Otherwise it caps the date picker and decides whether the
	 * next-month tab is enabled.
	 */
	protected long mMaxTime;// 最近的时间
	protected long mChooseTime;// 当前的时间
	/**
	 * The pending time that requests send. It becomes mChooseTime only when changeDateSuccess
	 * confirms it.
	 */
	protected long mTemporaryChooseTime;//临时时间

	/**
	 * -1 means no click yet, 0 previous, 1 next and 2 date picker. changeDateSuccess reads it to
	 * decide how to update the next-month tab.
	 */
	private int mClickType = -1;
	
	public NetSuccessYMDDateBar setHttpKey(String key){
		mHttpKey = key;
		return NetSuccessYMDDateBar.this;
	}
	
	public NetSuccessYMDDateBar setIsHttpKeyStartEnd(boolean start){
		mIsHttpKeyStartEnd = start;
		return NetSuccessYMDDateBar.this;
	}
	
	/**
	 * Sets the same flag as setIsStringHttpValue, so either can be used.
	 */
	public NetSuccessYMDDateBar setIsMonthHttpValue(boolean isMonth){
		mIsStringHttpValue = isMonth;
		return NetSuccessYMDDateBar.this;
	}
	public NetSuccessYMDDateBar setIsStringHttpValue(boolean isMonth){
		mIsStringHttpValue = isMonth;
		return NetSuccessYMDDateBar.this;
	}

	/**
	 * Passing false keeps any max time already set rather than clearing it.
	 */
	public NetSuccessYMDDateBar setIsLimit(boolean isLimit) {
		if (isLimit) {
			setMaxTime(XApplication.getFixSystemTime());
		}
		return NetSuccessYMDDateBar.this;
	}

	/**
	 * Before create there is no adapter, so the tab check is put off until create runs
	 * checkMaxTime.
	 */
	public NetSuccessYMDDateBar setMaxTime(long maxtime) {
		mMaxTime = maxtime;
		if(mTabAdapter!=null){
			checkMaxTime();
		}
		return NetSuccessYMDDateBar.this;
	}
	
	public NetSuccessYMDDateBar setChooseTime(long chooseTime) {
		mChooseTime = chooseTime;
		return NetSuccessYMDDateBar.this;
	}
	
	/**
	 * Setters must run before this, because the start time is read here: an unset choose time
	 * becomes mMaxTime if positive, otherwise the fixed system time.
	 */
	public NetSuccessYMDDateBar create(BaseActivity activity,TabButtonAdapter tabadapter){
		mActivity = activity;
		mTabAdapter = tabadapter;
		
		mActivity.registerPlugin(this);
		
		if(mChooseTime == 0){
			if(mMaxTime>0){
				mChooseTime = mMaxTime;
			}else{
				mChooseTime = XApplication.getFixSystemTime();
			}
		}
		mTemporaryChooseTime = mChooseTime;
		
		onAddTabItem(tabadapter);
		checkMaxTime();
		return NetSuccessYMDDateBar.this;
	}
	
	protected void onAddTabItem(TabButtonAdapter tabadapter){
		tabadapter.addItem(R.string.choose_month, R.drawable.tab_btn_history);
		tabadapter.addItem(R.string.prev_month, R.drawable.tab_btn_before);
		tabadapter.addItem(R.string.next_month, R.drawable.tab_btn_after);
	}
	
	public long getChooseTime(){
		return mChooseTime;
	}
	
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter tabadapter, TabButtonAdapter.TabButtonInfo info) {
		// Drops a pending time left by an unconfirmed or failed request, so each click starts from
		// the committed month.
		if (mTemporaryChooseTime != mChooseTime) {
			mTemporaryChooseTime = mChooseTime;
		}
		if(info.getId().equals(mActivity.getString(R.string.choose_month))){
			mClickType = 2;
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(mTemporaryChooseTime);
			DatePickerDialog dialog = new DatePickerDialog(mActivity, R.style.DatePickerDialog, NetSuccessYMDDateBar.this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			if(mMaxTime>0)
				dialog.getDatePicker().setMaxDate(mMaxTime);
			// The picker shows only year and month, so the day passed to onDateSet is the one it
			// was opened with.
			dialog.getDatePicker().hideDayView();
			dialog.show();
        	return true;
        }else if(info.getId().equals(mActivity.getString(R.string.prev_month))){
        	mClickType = 0;
        	// Computed from the committed time, not the pending one, so repeated failed clicks
        	// don't walk further back.
        	mTemporaryChooseTime = DateUtils.getTimePrevMonth(mChooseTime);
        	refresh();
        	return true;
        }else if(info.getId().equals(mActivity.getString(R.string.next_month))){
        	// The click is reported as handled even when the tab is disabled and nothing happens.
        	if(mTabAdapter.isItemEnable(R.string.next_month)){
        		mClickType = 1;
        		mTemporaryChooseTime = DateUtils.getTimeNextMonth(mChooseTime);
        		refresh();
        	}
        	return true;
        }
		return false;
	}
	
	protected void checkMaxTime(){
		if(mMaxTime>0){
    		// With the max in March, choosing March disables next month and choosing February
    		// enables it.
    		if(DateUtils.isInSameMonth(mChooseTime, mMaxTime))
    			mTabAdapter.setEnableItem(R.string.next_month, false);
    		else
    			mTabAdapter.setEnableItem(R.string.next_month, true);
    	}else{
    		mTabAdapter.setEnableItem(R.string.next_month, true);
    	}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Only the year, month and day are replaced, so the time of day stays that of the current
		// moment.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, monthOfYear);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		mTemporaryChooseTime = c.getTimeInMillis();
		refresh();
	}
	
	protected void onUpdateTabAdapter() {
		checkMaxTime();
	}

	/**
	 * Going back always leaves a later month, so next is enabled. Going forward may reach the max
	 * month, so it is rechecked. A picked date goes through the overridable hook.
	 */
	public void changeDateSuccess(){
		mChooseTime = mTemporaryChooseTime;
		updateTitle(mChooseTime);
		if (mClickType == 0) {
			mTabAdapter.setEnableItem(R.string.next_month, true);
		} else if (mClickType == 1) {
			checkMaxTime();
		} else if (mClickType == 2) {
			onUpdateTabAdapter();
		}
	}
	
	public void changeDateFail(){
		mTemporaryChooseTime =mChooseTime;
	}
	
	private void refresh() {
		for (RefreshActivityPlugin refresh : mActivity.getPlugins(RefreshActivityPlugin.class)) {
			refresh.onRefresh();
		}
	}

	private CharSequence mTitle;
	/**
	 * The first title seen is cached, so repeated calls replace the date suffix instead of adding
	 * another one.
	 */
	public void updateTitle(long chooseTime){
		TextView tv = mActivity.getTextViewTitle();
		if(mTitle==null){
			mTitle = tv.getText();
		}
    	tv.setText(mTitle+"("+DateFormatUtils.format(chooseTime/1000, DateFormatUtils.getYM())+")");
    }
	
	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		// The time is passed in seconds, hence the division by 1000.
		if(mIsStringHttpValue)
			params.put(mHttpKey, TimeUtils.buildHttpValueMonth(mTemporaryChooseTime/1000));
		else{
			String value = String.valueOf(WUtils.getDayZeroClockSecond(mTemporaryChooseTime));
			params.put(mHttpKey, value);
		}
	}
}
