package com.garbenor.waiqing.ui.a.fieldsitem.time;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.ui.attendance.R;

/**
 * A start and end time chosen by half days: a date plus morning ("1") or afternoon ("2")
 */
public class AMPMStartAndEndTimeFieldsItem extends StartAndEndTimeFieldsItem{
	
	public static final String Type_AM = "1";
	public static final String Type_PM = "2";
	
	private String mStartTypeHttpKey = "start_time_type";
	private String mEndTypeHttpKey = "end_time_type";

	public AMPMStartAndEndTimeFieldsItem(String id) {
		super(id);
		setHasTime(false);
	}
	
	public AMPMStartAndEndTimeFieldsItem setHttpKey(String startKey,String endKey,String startTypeKey,String endTypeKey){
		setHttpKey(startKey, endKey);
		mStartTypeHttpKey = startTypeKey;
		mEndTypeHttpKey = endTypeKey;
		return this;
	}
	
	@Override
	public AMPMStartAndEndTimeFieldsItem setFillValuesDataContextCreator() {
		setValuesDataContextCreator(new ValuesDataContextCreator() {
			@Override
			public DataContext createDataContext(Propertys p) {
				return buildAMPMDataContext(p, false);
			}
		});
		return this;
	}
	
	@Override
	public AMPMStartAndEndTimeFieldsItem setDetailValuesDataContextCreator() {
		setValuesDataContextCreator(new ValuesDataContextCreator() {
			@Override
			public DataContext createDataContext(Propertys p) {
				return buildAMPMDataContext(p, true);
			}
		});
		return this;
	}
	
	private DataContext buildAMPMDataContext(Propertys p,boolean detail){
		long start = p.getLongValue(getStartHttpKey());
		long end = p.getLongValue(getEndHttpKey());
		DataContext dc = detail ? buildDetailDataContext(start, end) : buildFillDataContext(start, end);
		setTypes(dc, p.getStringValue(mStartTypeHttpKey), p.getStringValue(mEndTypeHttpKey));
		dc.id = dc.showString = formatTime(start, getType(dc, true)) + "~" + formatTime(end, getType(dc, false));
		return dc;
	}
	
	private static void setTypes(DataContext dc,String startType,String endType){
		dc.setValue("start_type", startType);
		dc.setValue("end_type", endType);
	}
	
	private static String getType(DataContext dc,boolean isStart){
		return dc == null ? null : (String)dc.getValue(isStart ? "start_type" : "end_type");
	}
	
	private String formatTime(long time,String type){
		if(time <= 0){
			return "";
		}
		return formatTime(time) + WUtils.getString(Type_AM.equals(type) ? R.string.am_string : R.string.pm_string);
	}
	
	@Override
	protected void onBuildHttpValue(DataContext dc, Propertys dest) {
		super.onBuildHttpValue(dc, dest);
		dest.put(mStartTypeHttpKey, getType(dc, true));
		dest.put(mEndTypeHttpKey, getType(dc, false));
	}
	
	@Override
	protected void onTimeChoosedEx(final FillActivity activity,final boolean isStart,final long start,final long end) {
		new AlertDialog.Builder(activity)
			.setItems(new CharSequence[]{WUtils.getString(R.string.am_string),WUtils.getString(R.string.pm_string)}, 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DataContext old = activity.getDataContext(getId());
					String startType = getType(old, true);
					String endType = getType(old, false);
					String type = which == 0 ? Type_AM : Type_PM;
					if(isStart){
						startType = type;
					}else{
						endType = type;
					}
					DataContext dc = buildFillDataContext(start, end);
					setTypes(dc, startType, endType);
					dc.id = dc.showString = formatTime(start, startType) + "~" + formatTime(end, endType);
					activity.setDataContextFromChoose(getId(), dc);
				}
			}).show();
	}
	
	@Override
	protected DataContext buildRowDataContext(DataContext dc, boolean isStart) {
		DataContext row = super.buildRowDataContext(dc, isStart);
		if(row != null){
			String type = getType(dc, isStart);
			row.showString = formatTime(isStart ? dc.getStartTime() : dc.getEndTime(), type);
			row.setValue("time_type", Type_AM.equals(type));
		}
		return row;
	}
}
