/*
 * Builds the plan-time row of a fill form: it picks the initial day or range from the launching
 * intent, then registers a row that shows the range and opens a chooser activity when tapped. The
 * setters configure the chooser class, its extra Bundle, a minimum time and whether a new plan
 * moves late-week days to next week; they must run before onBuildFillItem reads them. The nested
 * updater turns the row's DataContext start and end times into display text.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.choose.ChooseCalendarStartAndEndTimeActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.StartAndEndTimeEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.time.StartAndEndTimeValuesDataContextCreator;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Calendar;

public class ChoosePlanTimeFields extends FieldsItem{

	private Bundle mChooseTimeActivityBundle;
	private Class<? extends Activity> mChooseTimeClass = ChooseCalendarStartAndEndTimeActivity.class;
	private long mMinTime;
	private boolean mAutoNextWeek = false;
	
	public ChoosePlanTimeFields(String idHttpKey) {
		super(idHttpKey);
	}
	
	public ChoosePlanTimeFields setChooseTimeClass(Class<? extends Activity> cls){
		mChooseTimeClass = cls;
		return this;
	}
	
	public ChoosePlanTimeFields setChooseTimeActivityBundle(Bundle bundle){
		mChooseTimeActivityBundle = bundle;
		return this;
	}
	
	public ChoosePlanTimeFields setMinTime(long minTime){
		mMinTime = minTime;
		return this;
	}
	
	public ChoosePlanTimeFields setAutoNextWeek(boolean autoNextWeek){
		mAutoNextWeek = autoNextWeek;
		return this;
	}
	
	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		// Missing start or end extras read as 0, so the range branch below runs only when the
		// intent carries both; a missing "time" falls back to the current system time.
		long planStartTime = activity.getIntent().getLongExtra("start_time", 0);
		long planEndTime = activity.getIntent().getLongExtra("end_time", 0);	
		long selectedTime = activity.getIntent().getLongExtra("time", XApplication.getFixSystemTime());
		// The clamp matters only after setMinTime, since mMinTime starts at 0 and real times are
		// positive.
		if(selectedTime < mMinTime){
			selectedTime = mMinTime;
		}
		
		Propertys propertys = new Propertys();
		// With both ends known the creator reads "start_time" and "end_time"; otherwise it reads
		// "time" as both start and end, giving a one-day range.
		if(planStartTime > 0 && planEndTime > 0){
			propertys.put("start_time", planStartTime);
			propertys.put("end_time", planEndTime);
			if(getValuesDataContextCreator() == null){
				setValuesDataContextCreator(new StartAndEndTimeValuesDataContextCreator());
			}
		}else{
			if(getValuesDataContextCreator() == null){
				setValuesDataContextCreator(new StartAndEndTimeValuesDataContextCreator().setStartAndEndKey("time", "time"));
			}
		}
		
		// On a new plan within the current week, weekend days (Sunday counted as 8) move to next week
		if(mAutoNextWeek 
				&& activity.isModify() == false
				&& DateUtils.isInCurrentWeek(selectedTime)){
			Calendar calendar = DateUtils.ThreadLocalCalendar.get();
			calendar.setTimeInMillis(selectedTime);
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK gives Sunday as 1, Monday as 2 and so on up to Saturday as 7, so after
			// remapping Sunday to 8, Friday (6), Saturday (7) and Sunday (8) pass the > 5 test,
			// while Monday (2) through Thursday (5) stay.
			dayOfWeek = dayOfWeek == 1 ? 8 : dayOfWeek;
			if(dayOfWeek > 5){
				selectedTime = DateUtils.getNextWeek(selectedTime);
			}
		}
		
		// The helper's result is scaled by 1000 so "time" is in milliseconds, matching the http
		// provider set with setIsMillSeconds(true).
		propertys.put("time", WUtils.getDayZeroClockSecond(selectedTime) * 1000);
		new FillActivity.FillItemBuilder(	
				InfoItemAdapter.InfoItem.build(
						getId(),
						WUtils.getString(R.string.visit_plantime))
						.setCanFill()
						.infoItemUpdater(new StartAndEndTimeUpdater()))
				.httpProvider(new FillActivity.TimeFillDataContextHttpValueProvider()
					.setIsMillSeconds(true))
				.changeColorByCanEmpty(false)
				.launchProvider(new FillActivity.LaunchActivityInfoItemLaunchProvider(mChooseTimeClass)
							.setBundle(new BundleBuilder(mChooseTimeActivityBundle == null ? 
									new Bundle() : mChooseTimeActivityBundle)
											.putString("tip", activity.getString(R.string.plan_choose_time_tip))
											.putString("title", activity.getString(R.string.visit_selectplantime))  
											.putLong("min_time", mMinTime)
											.build()))
				.idPlugin(new StartAndEndTimeEmptyChecker())
				.defaultFindResult(buildDataContext(propertys))
				.canEmpty(false)
				.build(adapter, activity);
		activity.addIgoneDraftId(getId());
		// The null checks above only set a creator when none exists, so clearing it here lets the
		// next build choose again from that intent's extras.
		setValuesDataContextCreator(null);
	}
	
	private static class StartAndEndTimeUpdater implements InfoItemAdapter.InfoItemUpdater{
		@Override
		public boolean onUpdateInfoItem(InfoItemAdapter.InfoItem infoItem, DataContext dc) {
			String timeString;
			// DataContext times are milliseconds, divided by 1000 for the formatter; a same-day
			// range shows one date, any other shows "start~end".
			if(DateUtils.isDateDayEqual(dc.getStartTime(), dc.getEndTime())){
				timeString = DateFormatUtils.format(dc.getStartTime() / 1000, 
						DateFormatUtils.getDotYMd());
			}else{
				timeString = DateFormatUtils.format(dc.getStartTime() / 1000, 
						DateFormatUtils.getDotYMd()) 
							+ "~" + DateFormatUtils.format(dc.getEndTime() / 1000, 
									DateFormatUtils.getDotYMd());
			}
			infoItem.info(timeString);
			return true;
		}
		
	}
}
