/*
 * Models one overtime application, turning the parsed start and end times into a display range and
 * copying duration and remark into the shared ApplyItem fields.
 */
package com.garbenor.waiqing.ui.approval.overtime;

import android.text.TextUtils;

import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.ui.approval.ApplyItem;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.util.Date;

import org.json.JSONObject;

public class OverTime extends ApplyItem{

	private static final long serialVersionUID = 1L;

	public String remark;
	public String duration;
	
	public OverTime(String id) {
		super(id);
	}

	@Override
	public void onJsonParseEnd(JSONObject jobj) {
		super.onJsonParseEnd(jobj);
		StringBuilder sb = new StringBuilder();
		// Times are in seconds, so each is multiplied by 1000L. A range inside one past year shows
		// the year. A range inside the current year, or one spanning two years, uses
		// month-day-hour-minute.
		boolean inSameYear = DateUtils.isInSameYear(start_time * 1000L, end_time * 1000L);
		if (inSameYear) {
			if (!DateUtils.isInCurrentYear(start_time * 1000L)) {
				sb.append(formatBarsYMdHm(start_time) + "~" + formatBarsYMdHm(end_time));
			}else {
				sb.append(DateFormatUtils.formatMdHm(start_time) + "~" + DateFormatUtils.formatMdHm(end_time));
			}
		} else {
			sb.append(DateFormatUtils.formatMdHm(start_time) + "~" + DateFormatUtils.formatMdHm(end_time));
		}
		// typename takes the duration, so getTypeContent shows the duration; explain takes the
		// remark.
		this.typename = duration;
		this.mApplyInfo = sb.toString();
		this.explain = remark;
	}
	
	private String formatBarsYMdHm(long time){
		// Converts seconds to milliseconds and formats with getYMdHm; any Throwable is printed and
		// yields an empty string.
		long t = time * 1000;
		try{
			Date date = new Date(t);
			java.text.DateFormat df = DateFormatUtils.getYMdHm();
			return df.format(date);
		}catch(Throwable e){
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public String getTypeContent() {
		// A null or empty typename gives an empty string, never null.
		return TextUtils.isEmpty(typename)?"":typename;
	}

}
