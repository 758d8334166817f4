/*
 * Holds one leave application parsed from JSON and adapts its text and times for display. After
 * the base parse, onJsonParseEnd adjusts annual leave start and end times through dealWithTime.
 * Later readers of start_time and end_time then see the adjusted values, while temp_start_time and
 * temp_end_time keep the parsed ones.
 */
package com.garbenor.waiqing.ui.approval.askleave;

import android.text.TextUtils;

import com.garbenor.waiqing.ui.approval.ApplyItem;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class AskLeave extends ApplyItem{
	private static final long serialVersionUID = 1L;
	public String leave_info;
	String type;
	String hours;
	public String day_val;
	public String hours_val;
	public String hours_text;
	public String hours_type;
	
	public long temp_start_time;
	public long temp_end_time;
	
	public String start_time_type;
	public String end_time_type;
	
	public AskLeave(String funId) {
		super(funId);
	}

	@Override
	public String getShowDescribeStr() {
		return leave_info;
	}
	
	@Override
	public String getApplyInfo() {
		// Only a non-empty leave_info that contains a space is trimmed; any other value falls back
		// to the base class text.
		if(!TextUtils.isEmpty(leave_info) && leave_info.contains(" ")){
			String[] split = leave_info.split(" ");
			// Drops the leading word and the space after it, e.g. "Annual 2 days" gives "2 days".
			return leave_info.substring(split[0].length() + 1);
		}
		return super.getApplyInfo();
	}
	
	@Override
	public void onJsonParseEnd(JSONObject json) {
		super.onJsonParseEnd(json);
		// Runs only for annual leave. The temp_ fields keep the parsed times, while the JSON
		// entries named temp_start_time and temp_end_time receive the adjusted ones.
		if(WUtils.getString(R.string.attendance_annual).equals(typename)){
			temp_start_time = start_time;
			temp_end_time = end_time;
			try {
				start_time = dealWithTime(start_time);
				end_time = dealWithTime(end_time);
				mPropertys.getJSONObject().put("temp_start_time", start_time);
				mPropertys.getJSONObject().put("temp_end_time", end_time);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses time as seconds and divides it by worktime hours of seconds, then rounds half-up to
	 * one decimal: "36000" with worktime 8 gives 1.25, which becomes 1.3.
	 */
	public float convertSecondToDay(String time,int worktime){
		float newHours = 0f;
		float hours = WUtils.safeParseInteger(time);
		hours = hours / (worktime * 60 * 60f);
		BigDecimal bd = new BigDecimal(hours);
		bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
		newHours = bd.floatValue();
		return newHours;
	}
	
	//normalizes end-of-day and noon boundary times
	private long dealWithTime(long time){
		String timeDisplay = DateFormatUtils.format(time, DateFormatUtils.getHms());
		// Read as seconds, 23:59:59 moves one second forward and then back a day, landing on
		// 00:00:00 of the same date; 12:00:00 moves back to that day's midnight.
		if("23:59:59".equals(timeDisplay)){
			return time+1 - 24*60*60;
		}else if("12:00:00".equals(timeDisplay)){
			return time - 12*60*60;
		}
		return time;
	}
}
