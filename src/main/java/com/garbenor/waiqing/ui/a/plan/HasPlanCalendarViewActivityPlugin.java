/*
 * Puts a dot on calendar days that have a plan. Building the plugin registers it as the view's day
 * updater and as a month-change listener. Attaching registers the /Patrol/HasPlan runner and
 * handler and sends the first request. A month change or a user chosen in the plan list sends it
 * again. A matching reply is stored in mHasPlan and the month view is redrawn, so each day view
 * checks it against day_list and time_range.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.CalendarMonthChangeTimeChooseListener;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.CalendarMonthWeekView;
import com.garbenor.waiqing.view.MonthView;

import java.util.HashMap;
import java.util.List;

public class HasPlanCalendarViewActivityPlugin extends ActivityPlugin<BaseActivity> implements MonthView.OnDayViewUpdater, 
	BaseActivity.ActivityEventHandler,PlanListMultiLevelActivityPlugin.OnPlanListUserSelectPlugin{

	private CalendarMonthWeekView mMonthView;
	private HasPlan mHasPlan;
	
	public HasPlanCalendarViewActivityPlugin(CalendarMonthWeekView monthView) {
		mMonthView = monthView;
		mMonthView.addOnDayViewUpdater(this);
		mMonthView.addOnTimeChooseListener(new CalendarMonthChangeTimeChooseListener(XApplication.getFixSystemTime()) {
			
			@Override
			public void onMonthTimeChanged(long time) {
				requestGetHasPlan();
			}
		});
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		
		AndroidEventManager.getInstance().registerEventRunner("/Patrol/HasPlan", new GetHasPlanHttpRunner());
		activity.registerActivityEventHandler("/Patrol/HasPlan", this);
		requestGetHasPlan();
	}
	
	@Override
	public void onPlanListUserSelect(String uid, String customName) {
		requestGetHasPlan();
	}

	public void requestGetHasPlan(){
		if(mActivity != null){
			for(PlanListMultiLevelActivityPlugin plugin : mActivity.getPlugins(PlanListMultiLevelActivityPlugin.class)){
				// If any plan-list plugin says its list is hidden, no request is sent; with no
				// such plugin the request always goes out.
				if(plugin.isPlanListShowing() == false){
					return;
				}
			}
			HashMap<String, String> map = new HashMap<String, String>();
			WUtils.buildHttpValuesByPlugin(mActivity, map);
			long curTime = mMonthView.getCurrentTime();
			// The month bounds are sent in seconds, from the first to the last day of the month
			// shown.
			map.put("start_time", String.valueOf(DateUtils.getMonthFirstDay(curTime) / 1000));
			map.put("end_time", String.valueOf(DateUtils.getMonthLastDay(curTime) / 1000));
			mActivity.pushEventNoProgress("/Patrol/HasPlan", map);
		}
	}
	
	@Override
	public void onUpdateDayView(long day, View convertView) {
		HasPlan hasPlan = mHasPlan;
		View ivDot = convertView.findViewById(R.id.ivDot);
		// Until the first matching reply arrives, every dot stays hidden.
		if(hasPlan == null){
			ivDot.setVisibility(View.GONE);
		}else{
			List<String> dayList = hasPlan.day_list;
			// Days are compared in seconds, so 1700000000000 ms is looked up as "1700000000" in
			// day_list and tested against time_range bounds, both ends inclusive.
			day = day / 1000;
			ivDot.setVisibility(dayList.contains(String.valueOf(day)) 
					|| isInTimeRange(hasPlan, day)
					? View.VISIBLE : View.GONE);
		}
	}
	
	public boolean isInTimeRange(HasPlan hasPlan,long day){
		for(TimeRange timeRange : hasPlan.time_range){
			if(day >= timeRange.start_time && day <= timeRange.end_time){
				return true;
			}
		}
		return false;
	}

	@Override
	public void onHandleEventEnd(Event e, final BaseActivity sender) {
		if(e.isEventCode("/Patrol/HasPlan") && e.isSuccess()){
			HashMap<String, String> map = (HashMap<String, String>) e.findParam(HashMap.class);
			// The uid and start time are read from the request's own parameters before the map is
			// rebuilt below.
			String httpUid = map.get("uid");
			long startTime = SystemUtils.safeParseLong(map.get("start_time"));
			// Only apply the result if the user and month still match the current selection
			WUtils.buildHttpValuesByPlugin(mActivity, map);
			if(httpUid.equals(map.get("uid"))
					&& DateUtils.isInSameMonth(startTime * 1000, mMonthView.getCurrentTime())){
				mHasPlan = e.findReturnParam(HasPlan.class);
				mMonthView.updateMonthView();
			}
		}
	}

}
