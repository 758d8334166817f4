/*
 * Builds the overtime application form from five fields: start/end time, an editable duration, a
 * remark, photos and an approver. Both new and modified entries are submitted through the
 * "/approve/overtime/add" event runner. Whenever the start or end data context is set, a
 * recalculation is posted to the main thread, and it writes the elapsed time into the duration
 * field unless that field holds the prompt text. Before submission, the duration text, which may
 * carry hour or minute units, is converted to whole seconds.
 */
package com.garbenor.waiqing.ui.approval.overtime;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItemDisplayer;
import com.garbenor.waiqing.ui.EditNumberDecimalTextWatcher;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SubmitInfoDialogSubmitInterpter;
import com.garbenor.waiqing.ui.a.fieldsitem.TimeSimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.StartAndEndTimeFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2InfoItemViewProvider;
import com.garbenor.waiqing.ui.approval.ApprovalAddRunner;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsItem;
import com.garbenor.waiqing.ui.approval.ApprovalFillActivity;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class OverTimeFillActivity extends ApprovalFillActivity{
	/**
	 * One shared Runnable instance lets removeCallbacks cancel a pending recalculation before a
	 * new one is posted.
	 */
	private CalculateOverTimeRunable mCalculateOverTimeRunable=new CalculateOverTimeRunable();
		
	/**
	 * Lets the first recalculation on a modify screen be skipped, so the duration loaded for
	 * editing is not overwritten.
	 */
	private boolean isModifyFirstLoad=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReadDraft=false;
		// Add and modify both go through this one path; see pushAddEvent and pushModifyEvent.
		mEventManager.registerEventRunner("/approve/overtime/add",
				new ApprovalAddRunner("/approve/overtime/add", OverTime.class));
	}
	
	@Override
	protected void onAddFieldsItem() {
		setUseCustomFields();
		
		new StartAndEndTimeFieldsItem("overtime")
		.setHasTime(true)
		.setFillValuesDataContextCreator()
		.setFillInfoBuilder(new FillActivity.FillInfoBuilder().isSubmitInfoDialogItems(true))
		.addToBuild(this);
		
		// The duration takes decimal digits. HourInfoItemDisplayer appends the hour unit when it
		// shows a bare number, and TimeDurationViewProvider clears the field when it gains focus.
		new TimeSimpleFieldsItem("duration", R.string.overtimement_time)
		.setSimpleValuesDataContextCreator()
		.setUseEdit()
		.setInfoItemBuilder(new FieldsItem.InfoItemBuilder()
				.editInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL)
				.infoItemDisplayer(new HourInfoItemDisplayer())
				.addEditTextWatcher(new EditNumberDecimalTextWatcher()))
		.setFillInfoBuilder(new FillActivity.FillInfoBuilder().isSubmitInfoDialogItems(true))
		.setInfoItemViewProvider(new TimeDurationViewProvider())
		.addToBuild(this);
		
		new SimpleFieldsItem("remark", R.string.overtime_explain)
		.setSimpleValuesDataContextCreator()
		.setUseEdit()
		.setCanEmpty(true)
		.addToBuild(this);
		
		new PhotoFieldsItem("pics")
		.setSimplePhotoValuesDataContextCreator()
		.setUIParam(false)
		.addToBuild(this);
		
		new ApprovalFieldsItem("approval_id").addToBuild(this);
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String, String> map) {
		super.onBuildHttpValues(map);
		// Only a non-empty duration is converted; an empty value stays in the map unchanged.
		if(map.containsKey("duration")){
			String duration=map.get("duration");
			if(!TextUtils.isEmpty(duration)){
				map.put("duration", String.valueOf(getTimeSecond(duration)));
			}
		}
	}
	
	/**
	 * A string with neither unit is read as decimal hours, so "2.5" gives 2.5*3600 = 9000 seconds.
	 * With units, the digits before the hour unit are hours, and when both units are present, the
	 * digits between them are minutes. A unit found at index 0 counts as absent, because the
	 * checks require an index greater than zero.
	 */
	private long getTimeSecond(String dayHourMinute){
		if(!TextUtils.isEmpty(dayHourMinute)){
			int hourIndex=dayHourMinute.indexOf(WUtils.getString(R.string.hour));
			int minuteIndex=dayHourMinute.indexOf(WUtils.getString(R.string.fen));
			long second=0;
			if(hourIndex<=0&&minuteIndex<=0){
				float hour=WUtils.safeParseFloat(dayHourMinute);
				second=(long) (hour*60*60);
			} else {
				if (hourIndex>0&&minuteIndex>0) {
					// Integer.parseInt throws NumberFormatException when a part is not a plain
					// integer, and nothing in this method catches it.
					int hour=Integer.parseInt(dayHourMinute.substring(0, hourIndex));
					int miniute=Integer.parseInt(dayHourMinute.substring(hourIndex+"小时".length(), minuteIndex));
					second=hour*60*60+miniute*60;
				} else if(hourIndex>0){					
					int hour=Integer.parseInt(dayHourMinute.substring(0, hourIndex));
					second=hour*60*60;
				} else {
					int miniute=Integer.parseInt(dayHourMinute.substring(0, minuteIndex));
					second=miniute*60;
				}
			}
			return second;
		}
		return 0;
	}
	
	@Override
	public void onSetDataContext(String id, DataContext dc) {
		super.onSetDataContext(id, dc);
		// Only start or end changes trigger a recount, so typing into duration itself never starts
		// one.
		if("overtime-start".equals(id)||"overtime-end".equals(id)){
			calculateOverTime();
		}
	}

	private void calculateOverTime(){
		// Removing before posting means that when start and end are both set in the same
		// main-thread pass, only one recalculation runs.
		XApplication.getApplication().getMainThreadHandler().removeCallbacks(mCalculateOverTimeRunable);
		XApplication.getApplication().getMainThreadHandler().post(mCalculateOverTimeRunable);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		registerPluginAtHead(new SubmitInfoDialogSubmitInterpter());
	}
	
	@Override
	protected void pushAddEvent() {
		pushEventSuccessFinish("/approve/overtime/add", R.string.sumbit_success, new Object[]{buildHttpValuesByFillProvider()});
	}

	@Override
	protected void pushModifyEvent() {
		pushEventSuccessFinish("/approve/overtime/add", R.string.toast_modify_success, new Object[]{buildHttpValuesByFillProvider()});
	}
	
	@Override
	public void onBackPressed() {
		// If the confirmation dialog cannot be shown, the default back behaviour runs instead.
		try {
			showSureCancelFillDialog();
		} catch (Exception e) {
			super.onBackPressed();
		}
	}

	private class CalculateOverTimeRunable implements Runnable {
		
		@Override
		public void run() {
			// 1. 查找开始时间和结束时间，没有就不算
			// 2. 计算加班时间的的时分秒
			// 3. 设置加班时间 duration
			String endStr = getDataContextId("overtime-end");
			String startStr = getDataContextId("overtime-start");
				if (isModify()) { // 如果是编辑界面，编辑界面第一次进入的时候不计算duration
					if (isModifyFirstLoad) {
						isModifyFirstLoad = false;
					} else {
						DataContext dc = getDataContext("duration");
						if (dc == null) { // 编辑页面如果duration没有数据，应该计算出来显示
							updataTime(startStr, endStr);
						} else {
							// The duration is recomputed unless its show string equals the prompt
							// string resource. An existing typed or calculated value is therefore
							// replaced when the times change.
							if (!TextUtils.equals(dc.showString, WUtils.getString(R.string.overtime_please_input_hours))) {
								
								updataTime(startStr, endStr);
							}
						}
					}
				} else {
					DataContext dc = getDataContext("duration");
					if (dc == null) { // 新建页面如果duration没有数据，应该计算出来显示
						updataTime(startStr,endStr);
					} else {
						if (!TextUtils.equals(dc.showString, WUtils.getString(R.string.overtime_please_input_hours))) {
							updataTime(startStr, endStr);
						}
					}
				}
		}
		
		/**
		 * Both ids are parsed as epoch-style longs, and nothing happens if either is empty. If the
		 * end is before the start, the difference is negative and duration is cleared to an empty
		 * context. Otherwise the difference is formatted by TimeUtils.getDisTimeShow and used as
		 * both the id and the show string. A parse failure is caught and logged, and duration is
		 * left as it was.
		 */
		private void updataTime(String startStr, String endStr){
			try {			
				if(!TextUtils.isEmpty(endStr)&&!TextUtils.isEmpty(startStr)){
					long startTime = Long.parseLong(startStr);
					long endTime = Long.parseLong(endStr);
					long timediffence = endTime - startTime;
					if (timediffence < 0) {
						setDataContextUpdateUI("duration", new DataContext("", ""));
					} else {
						String showTime = TimeUtils.getDisTimeShow(timediffence, false, true);
						setDataContextUpdateUI("duration", new DataContext(showTime, showTime));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Customizes the duration row. Focusing the edit text clears both the edit and the display
	 * text, and leaving it empty restores the info the row had when the view was built.
	 */
	static class TimeDurationViewProvider extends Version2InfoItemViewProvider{
		
		@Override
		public View getView(int position, final InfoItem infoItem, final View convertView, ViewGroup parent, final InfoItemAdapter itemAdapter) {
			// The info is captured before super.getView, so a restore uses the value this view was
			// bound with.
			final CharSequence lastChar=infoItem.mInfo;
			final View view = super.getView(position, infoItem, convertView, parent, itemAdapter);
			final EditText et=(EditText) view.findViewById(R.id.etInfo);
			final TextView tv=(TextView) view.findViewById(R.id.tvInfo);
			et.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){//获得焦点时清空输入框和显示文本，失去焦点且未输入时恢复原值
						et.setText("");
						tv.setText("");
					}else{
						if(et.getText().toString().isEmpty()){
							et.setText(lastChar);
						}
					}
				}
			});
			return view;
		}

	}
	
	/**
	 * An empty value is shown in gray, with the prompt text only when the item shows an arrow. A
	 * non-empty value is shown in black, with the hour unit added if it carries no day, hour or
	 * minute unit. The method returns true in both cases.
	 */
	static class HourInfoItemDisplayer implements InfoItemDisplayer{
		
		@Override
		public boolean displayInfo(TextView tv, CharSequence info, InfoItem infoItem) {
			if(TextUtils.isEmpty(info)){
				if (infoItem.mShowArrow) {
					tv.setText(WUtils.getString(R.string.overtime_please_input_hours));
				}
				SystemUtils.setTextColorResId(tv, R.color.gray);
				
			}else{
				SystemUtils.setTextColorResId(tv, R.color.normal_black);
				tv.setText(formatHourShow(info));
			}
			return true;
		}

		public static CharSequence formatHourShow(CharSequence hour) {
			if (TextUtils.isEmpty(hour)) {
				return "";
			} else {
				String str = String.valueOf(hour);
				if (!isContainsTimeUnit(str)) {
					try {
						return str + WUtils.getString(R.string.hour);
					} catch (Exception e) {
					}
				}
				return str;
			}
		}
		
		static boolean isContainsTimeUnit(String str) {
			return str.contains(WUtils.getString(R.string.fen)) || str.contains(WUtils.getString(R.string.hour)) || str.contains(WUtils.getString(R.string.day));
		}
		
	}
}
