/*
 * Fill-in screen for a daily report that tracks today's date and a separate date for the next
 * plan, both in milliseconds. onCreate seeds both dates from a saved report or draft, and a submit
 * interceptor rejects a plan date that is on or before today. Picking a new plan date sends a data
 * request flagged only_cur_plan=1. The reply to that request fills the next-plan field, and the
 * plan field's label then shows the chosen date. Outgoing requests carry both dates converted to
 * seconds.
 */
package com.garbenor.waiqing.ui.workreport.daily;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.SimpleViewAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.ChooseTimeInfoItemLaunchProvider;
import com.garbenor.waiqing.ui.workreport.R;
import com.garbenor.waiqing.ui.workreport.ReportData;
import com.garbenor.waiqing.ui.workreport.WorkReportFillActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class DailyFillActivity extends WorkReportFillActivity implements View.OnClickListener{
	
	/**
	 * Plan date in milliseconds, defaulting to the day after mTodayDate. A value of 0 turns off
	 * the submit date check and the date suffix on the label.
	 */
	private long mTomorrowDate;
	
	private SimpleViewAdapter mNextPlanTipAdapter;
	
	/**
	 * Remembers the most recent plan-refresh request so that onEventRunEnd reacts only to that
	 * reply.
	 */
	private Event mRefreshDataEvent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTomorrowDate = DateUtils.getTimeNextDay(mTodayDate);
		Daily daily = (Daily) getModifyDataOrDraft();
		if(daily != null){
			// The stored value, when present, takes priority over today_date. Both are in seconds.
			if(TextUtils.isEmpty(daily.value)){
				mTodayDate = daily.today_date * 1000;
			}else{
				mTodayDate = Long.valueOf(daily.value) * 1000;
			}
			mCurPlanAdapter.setText(daily.today_plan);
			// A saved tomorrow_date of 0 leaves mTomorrowDate at 0, which disables the date checks
			// below.
			mTomorrowDate = daily.tomorrow_date * 1000;
			mTempletId = daily.templet_id;
		}
		registerPluginAtHead(new SubmitPreIntercepter() {
			
			@Override
			public boolean onPreInterceptSubmit() {
				// Returning true stops the submit and shows an error dialog. An equal date and an
				// earlier date each get their own message.
				if(mTomorrowDate != 0){
					if(mTodayDate == mTomorrowDate){
						showYesNoDialog(R.string.ok
	        				, 0 
	        				, R.string.daily_dialog_time_error_e
	        				, null);
						return true;
					}
					if(mTodayDate > mTomorrowDate){
						showYesNoDialog(R.string.ok
	        				, 0 
	        				, R.string.daily_dialog_time_error
	        				, null);
						return true;
					}
				}
				return false;
			}
		});
	}
	
	@Override
	public void onAddDateFieldsItem() {
		new SimpleFieldsItem("today_date",R.string.date)
		.setCanFill(!isModify())
		.setFillInfoBuilder(new FillInfoBuilder()
				.canEmpty(true)
				.idPlugin(new DateChangeHandler() {
					@Override
					public void onHandleFindResult(String id,DataContext dataContext) {
						// The picked id is in seconds. Changing today resets the plan date to the
						// following day, discarding any plan date chosen earlier.
						mTodayDate = SystemUtils.safeParseLong(dataContext.getId()) * 1000;
						mTomorrowDate = DateUtils.getTimeNextDay(mTodayDate);
						super.onHandleFindResult(id, dataContext);
					}
				})
				.launchProvider(getTimeLaunchProvider())
				).addToBuild(this);
		
		mNextPlanTipAdapter = new SimpleViewAdapter(R.layout.daily_adapter_filltomorrow){
			
			@Override
			protected void onViewCreated(View view) {
				super.onViewCreated(view);
				view.findViewById(R.id.btnChange).setOnClickListener(DailyFillActivity.this);
			}
		};
		// Stays hidden until setUpDetailAdapter finds next-day data.
		mNextPlanTipAdapter.setIsShow(false);
		new FieldsItem("next_tip") {
			
			@Override
			public void onBuildFillItem(FillActivity activity, InfoItemAdapter baseAdapter) {
				activity.addAdapterToSection(mNextPlanTipAdapter);
			}
		}.addToBuild(this);
		
		// Links the next-plan field to the tip row.
		getCustomFieldsHandler().addRelationIds(getNextPlanHttpKey(), "next_tip");
	}
	
	public ChooseTimeInfoItemLaunchProvider getTimeLaunchProvider(){
		return new ChooseTimeInfoItemLaunchProvider(DateFormatUtils.getBarsYMd(),false)
			.setMaxTime(XApplication.getFixSystemTime());
	}
	
	@Override
	protected void onInitValue() {
		super.onInitValue();
		// The launch provider expects seconds, so the millisecond date is divided by 1000.
		setDataContextUpdateUI("today_date", getTimeLaunchProvider().buildDataContext(mTodayDate / 1000));
	}
	
	@Override
	protected void setUpDetailAdapter(ReportData reportData) {
		super.setUpDetailAdapter(reportData);
		if(reportData.is_next_data == true){
			mNextPlanTipAdapter.setIsShow(true);
			if(!TextUtils.isEmpty(reportData.next_plan)){
				setDataContextUpdateUI(getNextPlanHttpKey(), new DataContext(reportData.next_plan, reportData.next_plan));
				showYesNoDialog(R.string.ok
        				, 0 
        				, R.string.daily_dialog_has_tomorrow_plan
        				, null);
			}
			// The server's tomorrow_date replaces the local plan date only when it is positive.
			if(reportData.report_data != null && reportData.report_data.tomorrow_date > 0){
				mTomorrowDate = reportData.report_data.tomorrow_date * 1000;
			}
			updateTomorrowDate();
		}else{
			mNextPlanTipAdapter.setIsShow(false);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnChange){
			Calendar calendar = DateUtils.ThreadLocalCalendar.get();
			calendar.setTimeInMillis(mTomorrowDate);
			// Opens the picker on the current plan date. The next day after today is also passed
			// to the picker.
			showDatePicker(calendar.getTimeInMillis(), 0, DateUtils.getTimeNextDay(mTodayDate));
		}
	}
	
	@Override
	protected void onDateChooseResult(Calendar calendar) {
		// Stores the choice, then reloads the plan for that day and refreshes the plan field's
		// label.
		mTomorrowDate = calendar.getTimeInMillis();
		pushPlanDateChange();
		updateTomorrowDate();
	}
	
	protected void pushPlanDateChange(){
		HashMap<String, String> values = new HashMap<String, String>();
		buildCommonHttpValues(values);
		values.put("only_cur_plan", "1");
		// For a plan refresh, both date and tomorrow_date hold the plan day in seconds.
		values.put("date", String.valueOf(mTomorrowDate / 1000));
		values.put("tomorrow_date", String.valueOf(mTomorrowDate / 1000));
		pushGetDataEvent(values);
	}
	
	protected void pushGetDataEvent(HashMap<String, String> values){
		Event e = pushEventNoProgress(mDataCode, values);
		mRefreshDataEvent = e;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.equals(mRefreshDataEvent)){
			if(event.isSuccess()){
				JSONObject jsonObject = event.findReturnParam(JSONObject.class);
				String cur_plan = jsonObject.optString("cur_plan");
				// An empty cur_plan leaves whatever the next-plan field already shows.
				if(!TextUtils.isEmpty(cur_plan)){
					DataContext dataContext = new DataContext(cur_plan, cur_plan);
					setDataContextUpdateUI(mNextPlanFields.getId(), dataContext);
				}
			}
		}
	}
	
	@Override
	protected HashMap<String, String> buildDataValues() {
		HashMap<String, String> values = super.buildDataValues();
		values.put("date", String.valueOf(mTodayDate / 1000));
		// A value of 0 marks a full data load, as opposed to the plan-only refresh that sends 1.
		values.put("only_cur_plan", "0");
		return values;
	}
	
	@Override
	public InfoItemAdapter.InfoItemDisplayer onCreateNextPlanInfoItemDisplayer() {
		return new InfoItemAdapter.InfoItemDisplayer() {
			@Override
			public boolean displayInfo(TextView tvInfo, CharSequence cs,
					InfoItemAdapter.InfoItem infoItem) {
				if(mTomorrowDate != 0){
					// A suffix is added only when the plan date is not the day after today. For
					// example, a Friday report with a plan for the following Monday shows the plan
					// text followed by "[Monday's date plan]". Returning false leaves the default
					// display unchanged.
					if(!DateUtils.isDateDayEqual(mTomorrowDate, DateUtils.getTimeNextDay(mTodayDate))){
						StringBuilder sb = new StringBuilder(cs);
						sb.append("[")
							.append(DateFormatUtils.format(mTomorrowDate / 1000, DateFormatUtils.getDateFormat("y-M-d(E)")))
							.append(" "+getString(R.string.plan))
							.append("]");
						tvInfo.setText(sb);
						return true;
					}
				}
				return false;
			}
		};
	}
	
	private void updateTomorrowDate(){
		notifyInfoItemChanged(getNextPlanHttpKey());
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		buildDateValues(values);
	}
	
	protected HashMap<String, String> buildDateValues(){
		return buildDateValues(null);
	}
	
	/**
	 * Creates a new map when given null. It writes date and today_date from today and
	 * tomorrow_date from the plan date, all in seconds. A plan date of 0 is sent as "0".
	 */
	protected HashMap<String, String> buildDateValues(HashMap<String, String> values){
		if(values == null){
			values = new HashMap<String, String>();
		}
		values.put("date", String.valueOf(mTodayDate / 1000));
		values.put("today_date", String.valueOf(mTodayDate / 1000));
		values.put("tomorrow_date", String.valueOf(mTomorrowDate / 1000));
		return values;
	}
	
	@Override
	public void onBuildOfflineHttpValues(HashMap<String, String> values) {
		super.onBuildOfflineHttpValues(values);
		// Offline saves also keep the current plan text, so it can be restored when the draft is
		// reopened.
		values.put("today_plan", mCurPlanAdapter.getText());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
