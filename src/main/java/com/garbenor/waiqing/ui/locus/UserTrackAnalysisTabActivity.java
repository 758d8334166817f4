/*
 * Shows two track-analysis tabs for one user, and both tabs share one day selection held by this
 * parent. Each tab's launch intent names TimePlugin, which registers the parent's
 * TimeMenuActivityPlugin on that tab when it attaches, so every tab reads the same 'day_time' HTTP
 * value. Tapping the time label opens the chooser. A choice relabels the label and asks every
 * loaded tab's RefreshActivityPlugin instances to refresh.
 */
package com.garbenor.waiqing.ui.locus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;

public class UserTrackAnalysisTabActivity extends TitleTabViewPagerActivityGroup
		implements TimeMenuActivityPlugin.OnChooseTimeListener{
	
	/**
	 * Added to each tab by class name. On attach it casts the tab's parent to this class and
	 * registers that parent's shared time plugin on the tab, so a tab hosted under any other
	 * parent would fail the cast.
	 */
	private static class TimePlugin extends ActivityPlugin<BaseActivity>{
		@Override
		protected void onAttachActivity(BaseActivity activity) {
			super.onAttachActivity(activity);
			activity.registerPlugin(((UserTrackAnalysisTabActivity)activity.getParent()).mChooseTimeActivityPlugin);
		}
	}
	
	private TextView mTextViewTime;
	private TimeMenuActivityPlugin mChooseTimeActivityPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTextViewTime = (TextView)findViewById(R.id.tvTime);
		mTextViewTime.setOnClickListener(this);
		
		addTab(R.string.locus_track_analysis_mileage, UserTrackWebActivity.class);
		addTab(R.string.locus_track_analysis_status, UserTrackAnalysisActivity.class);
		
		// Offers yesterday, the day before yesterday and a custom day, starts on index 0
		// (yesterday) and puts the result under the key 'day_time'. It is built before
		// initViewPager so the field is already set if tabs attach TimePlugin during that call.
		mChooseTimeActivityPlugin = new TimeMenuActivityPlugin(this)
				.setOneHttpKey("day_time")
				.addChooseTime(R.string.yesterday)
				.addChooseTime(R.string.the_day_before_yesterday)
				.addChooseTime(R.string.custom_date)
				.setCustomTimeLaunchProvider(new TimeMenuActivityPlugin.ChooseDayCustomTimeLaunchProvider() {
					@Override
					public void onDateChoosed(Calendar calendar) {
						long time = calendar.getTimeInMillis();
						mChooseTimeActivityPlugin.setTime(WUtils.getDayZeroClockSecond(time), WUtils.getDayLastSecond(time));
					}
				}.setMaxTime(DateUtils.getTimePrevDay(XApplication.getFixSystemTime())))
				.setDefaultItemIndex(0);
		updateTimeUI(mChooseTimeActivityPlugin.getStartTime());
		
		initViewPager();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);

		baseAttribute.mActivityLayoutId = R.layout.locus_user_track_tab_activity;
		baseAttribute.mTitleTextStringId = R.string.locus_user_track_analysis;
		baseAttribute.mHasTitle = true;
	}

	@Override
	protected void onSetTitleBackground(Drawable drawable) {
		mTabTitle.setBackgroundResource(R.drawable.gen_subnav_bg);
	}

	@Override
	public boolean isDirectLoad() {
		return false;
	}
	
	@Override
	public boolean isAddBackView() {
		return false;
	}
	
	@Override
	protected void onInitTabIntent(String tagString, Intent intent) {
		super.onInitTabIntent(tagString, intent);
		SystemUtils.addPluginClassName(intent, TimePlugin.class);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();

		// The time label opens the chooser and returns, so the base class does not also handle the
		// click.
		if(id == R.id.tvTime){
			mChooseTimeActivityPlugin.showDialog(this);
			return;
		}
		super.onClick(v);
	}

	@Override
	public void onTimeChoosed(long startTime, long endTime) {
		updateTimeUI(startTime);
		for(int i = 0 ; i < getPageCount() ; ++i){
			Activity activity = getActivity(i);
			if(activity != null){
				for(RefreshActivityPlugin plugin : ((BaseActivity)activity).getPlugins(RefreshActivityPlugin.class)){
					plugin.onRefresh();
				}
			}
		}
	}
	
	/**
	 * Takes the start time in seconds and multiplies it by 1000 for the date helpers, so 86400
	 * becomes 86,400,000 ms. It shows 'yesterday', or 'the day before yesterday' when the day
	 * matches two days back from XApplication's time, and otherwise the date formatted with
	 * getBarsMd().
	 */
	public void updateTimeUI(long s){
		long t = s*1000;
		if(DateUtils.isYestoday(t)){
			mTextViewTime.setText(R.string.yesterday);
		}else{
			Calendar calendar = DateUtils.ThreadLocalCalendar.get();
			calendar.setTimeInMillis(XApplication.getFixSystemTime());
			calendar.add(Calendar.DAY_OF_YEAR, -2);
			if(DateUtils.isDateDayEqual(calendar.getTimeInMillis(), t)){
				mTextViewTime.setText(R.string.the_day_before_yesterday);
			}else{
				mTextViewTime.setText(DateFormatUtils.format(s, DateFormatUtils.getBarsMd()));
			}
		}
	}
}
