package com.garbenor.waiqing.ui.a.fieldsitem.time;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TimePicker;

import com.garbenor.common.DatePickerDialogLauncher;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A click on the fill item chooses a date (and time); the result is a DataContext made by {@link TimeValuesDataContextCreator}
 */
public class ChooseTimeInfoItemLaunchProvider implements FillActivity.InfoItemLaunchProvider{
	
	/**
	 * Provides a time (ms); 0 means none
	 */
	public interface TimeProvider{
		public long getTime();
	}
	
	public interface OnTimeChooseListener{
		public void onTimeChoosed(long millis);
	}
	
	/**
	 * Bounded by the time chosen in another field
	 */
	public static class AnotherFieldsMaxTimeProvider implements TimeProvider{
		
		private String mFieldsId;
		private FillActivity mActivity;
		
		public AnotherFieldsMaxTimeProvider(String fieldsId,FillActivity activity){
			mFieldsId = fieldsId;
			mActivity = activity;
		}

		@Override
		public long getTime() {
			DataContext dc = mActivity.getDataContext(mFieldsId);
			return dc == null ? 0 : getTimeByDataContext(dc) * 1000;
		}
	}
	
	private TimeValuesDataContextCreator mCreator;
	private boolean mHasTime;
	private boolean mNeedChoiceYMD = true;
	private long mMaxTime;
	private long mMinTime;
	private long mDefaultTime;
	private TimeProvider mMinTimeProvider;
	
	public ChooseTimeInfoItemLaunchProvider(SimpleDateFormat df,boolean hasTime){
		this(new TimeValuesDataContextCreator(null).setDateFormat(df), hasTime);
	}
	
	public ChooseTimeInfoItemLaunchProvider(TimeValuesDataContextCreator creator,boolean hasTime){
		mCreator = creator;
		mHasTime = hasTime;
	}
	
	public ChooseTimeInfoItemLaunchProvider setMaxTime(long millis){
		mMaxTime = millis;
		return this;
	}
	
	public ChooseTimeInfoItemLaunchProvider setMinTime(long millis){
		mMinTime = millis;
		return this;
	}
	
	public ChooseTimeInfoItemLaunchProvider setMinTimeProvider(TimeProvider provider){
		mMinTimeProvider = provider;
		return this;
	}
	
	/**
	 * The time (ms) the picker opens at when nothing is chosen
	 */
	public ChooseTimeInfoItemLaunchProvider setDefaultTime(long millis){
		mDefaultTime = millis;
		return this;
	}
	
	/**
	 * false chooses hour and minute only (the date is the default time's date)
	 */
	public ChooseTimeInfoItemLaunchProvider setNeedChoiceYMD(boolean need){
		mNeedChoiceYMD = need;
		return this;
	}
	
	public TimeValuesDataContextCreator getTimeValuesDataContextCreator(){
		return mCreator;
	}
	
	/**
	 * @param time in seconds
	 */
	public DataContext buildDataContext(long time){
		return mCreator.buildDataContext(time);
	}
	
	/**
	 * @return seconds, 0 when none
	 */
	public static long getTimeByDataContext(DataContext dc){
		if(dc.getStartTime() > 0){
			return dc.getStartTime();
		}
		if(!TextUtils.isEmpty(dc.getId())){
			try{
				return Long.parseLong(dc.getId());
			}catch(NumberFormatException e){
			}
		}
		return 0;
	}

	@Override
	public void onLaunch(final FillActivity.InfoItemLaunchInfo launchInfo, InfoItem infoItem, View childView,
			final FillActivity activity) {
		long time = 0;
		if(launchInfo.mFindResult != null){
			time = getTimeByDataContext(launchInfo.mFindResult) * 1000;
		}
		if(time <= 0){
			time = mDefaultTime > 0 ? mDefaultTime : XApplication.getFixSystemTime();
		}
		long minTime = mMinTime;
		if(mMinTimeProvider != null && mMinTimeProvider.getTime() > 0){
			minTime = mMinTimeProvider.getTime();
		}
		chooseTime(activity, time, minTime, mMaxTime, mNeedChoiceYMD, mHasTime, new OnTimeChooseListener() {
			@Override
			public void onTimeChoosed(long millis) {
				activity.setDataContextFromChoose(launchInfo.mId, buildDataContext(millis / 1000));
			}
		});
	}
	
	/**
	 * Chooses the date, then the time
	 * @param time the time (ms) to open at
	 */
	public static void chooseTime(final Activity activity,long time,long minTime,long maxTime,
			boolean chooseDate,final boolean chooseTime,final OnTimeChooseListener listener){
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		if(chooseDate){
			new DatePickerDialogLauncher().setTime(time).setMinTime(minTime).setMaxTime(maxTime)
			.setOnDateChooseListener(new DatePickerDialogLauncher.OnDateChooseListener() {
				@Override
				public void onDateChoosed(Calendar chosen) {
					if(chooseTime){
						chooseHourMinute(activity, chosen, listener);
					}else{
						listener.onTimeChoosed(chosen.getTimeInMillis());
					}
				}
			}).onLaunch(activity);
		}else{
			chooseHourMinute(activity, c, listener);
		}
	}
	
	private static void chooseHourMinute(Activity activity,final Calendar c,final OnTimeChooseListener listener){
		new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				c.set(Calendar.MINUTE, minute);
				c.set(Calendar.SECOND, 0);
				listener.onTimeChoosed(c.getTimeInMillis());
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
	}
}
