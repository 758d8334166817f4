/*
 * Form for filling in or editing a weekly report, built on WorkReportFillActivity. The chosen week
 * is held in mTodayDate as milliseconds. onCreate seeds it from an edited report or a draft, the
 * week dialog replaces it through DateSet, and updateDate refreshes the week row and pushes a data
 * event. The outgoing maps then carry this week and the following one as WorkReportUtils year-week
 * strings.
 */
package com.garbenor.waiqing.ui.workreport.weekly;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.workreport.R;
import com.garbenor.waiqing.ui.workreport.ReportData;
import com.garbenor.waiqing.ui.workreport.WorkReportFillActivity;
import com.garbenor.waiqing.ui.workreport.WorkReportUtils;
import com.garbenor.waiqing.utils.WeekDialogProxy;

import java.util.HashMap;

import net.simonvt.datepicker.DatePicker;

public class WeeklyFillActivity extends WorkReportFillActivity implements WeekDialogProxy.OnDateSetListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		Weekly w = (Weekly)getModifyDataOrDraft();
		if(w != null){
			// value, when non-empty, takes precedence over week as the source string; a null
			// report leaves the inherited defaults.
			if(TextUtils.isEmpty(w.value)){
				mTodayDate = WorkReportUtils.getWeekTimeMillis(w.week);
			}else{
				mTodayDate = WorkReportUtils.getWeekTimeMillis(w.value);
			}
			mCurPlanAdapter.setText(w.week_plan);
			mTempletId = w.templet_id;
		}
	}

	@Override
	public void onAddDateFieldsItem() {
		// The row id is the literal "week", which onInfoItemClicked and updateDate must match. Its
		// empty check always returns false, and the row can be filled only when not modifying.
		new SimpleFieldsItem("week", R.string.date).setFillInfoBuilder(new FillActivity.FillInfoBuilder().idPlugin(new DataContextEmptyChecker() {
			
			@Override
			public boolean onCheckEmpty(DataContext data) {
				return false;
			}
		})).setCanFill(!isModify()).addToBuild(this);
	}

	@Override
	protected void onInitValue() {
		super.onInitValue();
		// Shows mTodayDate in the week row once the parent has set its initial values.
		updateDate();
	}
	
	@Override
	protected void setUpDetailAdapter(ReportData data) {
		super.setUpDetailAdapter(data);
		// When the loaded data is next-period data with a non-empty plan, the plan is copied into
		// the next-plan field and a dialog tells the user.
		if(data.is_next_data && !TextUtils.isEmpty(data.next_plan)){
			setDataContextUpdateUI(getNextPlanHttpKey(), new DataContext(data.next_plan, data.next_plan));
			showYesNoDialog(R.string.ok, 0, R.string.weekly_dialog_has_next_plan, null);
		}
	}
	
	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem item, View v) {
		super.onInfoItemClicked(item, v);
		if(item.getId().equals("week") && item.canClick()){
			// Opens the dialog on the week in mTodayDate, capped at the corrected system time.
			WeekDialogProxy proxy = new WeekDialogProxy(this, this, mTodayDate);
			proxy.setMaxDate(XApplication.getFixSystemTime());
			proxy.show();
		}
	}
	
	@Override
	public void DateSet(DatePicker view, int startYear, int startWeek, int endYear, int endWeek) {
		// Only the start of the returned range is used; endYear and endWeek are ignored.
		mTodayDate = WorkReportUtils.getWeekTimeMillis(startYear, startWeek);
		updateDate();
		checkInfoItemEmpty();
	}

	protected void updateDate(){
		InfoItemAdapter.updateInfoItem(mSectionAdapter, "week", WorkReportUtils.getWeekTimeFormat(mTodayDate));
		pushDataEvent();
	}
	
	@Override
	protected HashMap<String,String> buildDataValues(){
		HashMap<String, String> values = super.buildDataValues();
		// date here and week in onBuildHttpValues carry the same year-week string; only_cur_plan
		// is always sent as "0".
		values.put("date", WorkReportUtils.getYearsWeekTime(mTodayDate));
		values.put("only_cur_plan", "0");
		return values;
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String,String>values){
		super.onBuildHttpValues(values);
		values.put("week", WorkReportUtils.getYearsWeekTime(mTodayDate));
		// next_week is the week after mTodayDate, formatted the same way.
		values.put("next_week", WorkReportUtils.getYearsWeekTime(DateUtils.getNextWeek(mTodayDate)));
	}
	
	@Override
	public void onBuildOfflineHttpValues(HashMap<String, String> values) {
		super.onBuildOfflineHttpValues(values);
		// Offline saves also keep the plan text, which onCreate restores into mCurPlanAdapter from
		// week_plan.
		values.put("week_plan", mCurPlanAdapter.getText());
	}

}
