package com.garbenor.waiqing.ui.shopinspection;

import android.os.Bundle;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.text.SimpleDateFormat;

/**
 * Keeps an item at the current time, each second: the time in seconds as its value, shown in the
 * date format (hours and minutes by default).
 */
public class InfoItemTimeUpdatePlugin extends ActivityPlugin<FillActivity> implements Runnable{
	
	private final String mItemId;
	private SimpleDateFormat mDateFormat = DateFormatUtils.getHm();
	
	public InfoItemTimeUpdatePlugin(String itemId){
		mItemId = itemId;
	}
	
	public InfoItemTimeUpdatePlugin setDateFormat(SimpleDateFormat format){
		mDateFormat = format;
		return this;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		run();
	}

	@Override
	public void run() {
		long now = XApplication.getFixSystemTime();
		mActivity.setDataContextUpdateUI(mItemId, 
				new DataContext(String.valueOf(now / 1000), mDateFormat.format(now)));
		mActivity.postDelayed(this, 1000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivity.removeCallbacks(this);
	}
}
