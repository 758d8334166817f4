/*
 * Form for filling in or editing a monthly report, built on WorkReportFillActivity. The chosen
 * month is held in mTodayDate as milliseconds. onCreate seeds it from an edited report or a draft,
 * the date picker replaces it in onDateSet, and updateDate shows it in the date row and pushes a
 * data event. buildDataValues and onBuildHttpValues then format that value, and the month after
 * it, with DateFormatUtils year-month patterns into the outgoing maps.
 */
package com.garbenor.waiqing.ui.workreport.monthly;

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
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.util.Calendar;
import java.util.HashMap;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

public class MonthlyFillActivity extends WorkReportFillActivity implements DatePickerDialog.OnDateSetListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Holds an existing report being edited or a saved draft; when it is null, mTodayDate and
		// the plan keep their inherited values.
		Monthly m = (Monthly)getModifyDataOrDraft();
		if(m != null){
			// value, when non-empty, takes precedence over month as the source string; both go
			// through getMonthTimeMillis.
			if(TextUtils.isEmpty(m.value)){
				mTodayDate = WorkReportUtils.getMonthTimeMillis(m.month);
			}else{
				mTodayDate = WorkReportUtils.getMonthTimeMillis(m.value);
			}
			mCurPlanAdapter.setText(m.month_plan);
			mTempletId = m.templet_id;
		}
	}

	@Override
	public void onAddDateFieldsItem() {
		// The empty check always returns false, so this row never counts as empty, and
		// setCanFill(!isModify()) locks the month when an existing report is being modified.
		new SimpleFieldsItem(getDateHttpKey(), R.string.date).setFillInfoBuilder(new FillActivity.FillInfoBuilder().idPlugin(new DataContextEmptyChecker() {
			
			@Override
			public boolean onCheckEmpty(DataContext data) {
				return false;
			}
		})).setCanFill(!isModify()).addToBuild(this);
	}

	@Override
	protected void onInitValue() {
		super.onInitValue();
		
		// Shows mTodayDate in the date row once the parent has set its initial values.
		updateDate();
	}
	
	@Override
	protected void setUpDetailAdapter(ReportData data) {
		super.setUpDetailAdapter(data);
		// When the loaded data is next-period data with a non-empty plan, the plan is copied into
		// the next-plan field and a dialog tells the user.
		if(data.is_next_data && !TextUtils.isEmpty(data.next_plan)){
			setDataContextUpdateUI(getNextPlanHttpKey(), new DataContext(data.next_plan, data.next_plan));
			showYesNoDialog(R.string.ok, 0, R.string.monthly_dialog_has_next_plan, null);
		}
	}
	
	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem item, View v) {
		super.onInfoItemClicked(item, v);
		// Opens the picker on the month in mTodayDate, with the corrected system time as its upper
		// limit so future months cannot be picked.
		if(item.getId().equals(getDateHttpKey()) && item.canClick()){
			Calendar cDate = Calendar.getInstance();
			cDate.setTimeInMillis(mTodayDate);
			DatePickerDialog dpd = new DatePickerDialog(this,R.style.DatePickerDialog, this, cDate.get(Calendar.YEAR), cDate.get(Calendar.MONTH), cDate.get(Calendar.DAY_OF_MONTH));
			dpd.getDatePicker().setMaxDate(XApplication.getFixSystemTime());
			// month-only picker
			dpd.getDatePicker().hideDayView();
			dpd.show();
		}
	}
	
	protected void updateDate(){
		// mTodayDate is in milliseconds and format takes seconds, hence the division by 1000.
		InfoItemAdapter.updateInfoItem(mSectionAdapter, getDateHttpKey(), DateFormatUtils.format(mTodayDate / 1000,DateFormatUtils.getBarsYM()));
		pushDataEvent();
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Starts from the current moment and overwrites year, month and day, so the time of day
		// comes from now; monthOfYear is zero-based like Calendar.MONTH, so March arrives as 2.
		final Calendar selected = Calendar.getInstance();
		selected.set(Calendar.YEAR,year);
		selected.set(Calendar.MONTH, monthOfYear);
		selected.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		mTodayDate = selected.getTimeInMillis();
		updateDate();
		
		// Re-checks the rows for empty values now that the date row has changed.
		checkInfoItemEmpty();
	}

	@Override
	protected HashMap<String,String> buildDataValues() {
		HashMap<String, String> values = super.buildDataValues();
		// The same year-month string goes under date here and under month in onBuildHttpValues;
		// only_cur_plan is always sent as "0".
		values.put("date", DateFormatUtils.format(mTodayDate / 1000,DateFormatUtils.getDirectYM()));
		values.put("only_cur_plan", "0");
		return values;
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String,String>values){
		super.onBuildHttpValues(values);
		values.put("month", DateFormatUtils.format(mTodayDate / 1000,DateFormatUtils.getDirectYM()));
		// month_time is mTodayDate in seconds, so after a pick it carries the chosen day and the
		// current time of day rather than a month boundary.
		values.put("month_time", String.valueOf(mTodayDate/1000));
		// The following month is computed in milliseconds and divided by 1000 before formatting.
		values.put("next_month", DateFormatUtils.format(DateUtils.getTimeNextMonth(mTodayDate)/1000,DateFormatUtils.getDirectYM()));
	}
	
	@Override
	public void onBuildOfflineHttpValues(HashMap<String, String> values) {
		super.onBuildOfflineHttpValues(values);
		// Offline saves also keep the plan text, which onCreate restores into mCurPlanAdapter from
		// month_plan.
		values.put("month_plan", mCurPlanAdapter.getText());
	}
}
