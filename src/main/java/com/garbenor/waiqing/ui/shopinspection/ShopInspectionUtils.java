/*
 * Static helpers for the shop-inspection screens. They fill Bundles that launch the fill and
 * client screens, turn patrol filter settings into request parameters, and set up and label the
 * time-filter menu. They also format a record's arrival, departure, offset and order lines. The
 * Bundle builders create a new Bundle when given null, so their results can be chained.
 */
package com.garbenor.waiqing.ui.shopinspection;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.ui.a.plan.PlanClientProtocol;
import com.garbenor.waiqing.ui.a.plan.PlanUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.PatrolParams;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class ShopInspectionUtils {

	public static final String ClientDistributionTypeId = "5";
	
	public static Bundle buildFillBundle(String id,long planTime,String client_id,String staff_id){
		return buildFillBundle(null,id,planTime,client_id,staff_id);
	}
	
	/**
	 * Unlike the builders below, this writes into the given bundle without creating one, so it
	 * needs a non-null bundle.
	 */
	public static Bundle setLaunchSignExtra(Bundle bundle){
		bundle.putString("fill_launch_fields_id", "sign");
		return bundle;
	}
	
	/**
	 * Puts id, day_time, cli_id and uid, replacing any values already under those keys. planTime
	 * is stored as "day_time".
	 */
	public static Bundle buildFillBundle(Bundle bundle,String id,long planTime,String client_id,String staff_id){
	
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putString("id", id);
		bundle.putLong("day_time", planTime);
		bundle.putString("cli_id", client_id);
		bundle.putString("uid", staff_id);
		return bundle;
	}
	
	public static Bundle buildFillPlanType(Bundle bundle,int type){
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putInt("plan_type", type);
		return bundle;
	}
	
	public static Bundle buildFillPlanOutBundle(Bundle bundle){
		if(bundle == null){
			bundle = new Bundle();
		}
		// Defaults are filled in only when absent, so a day or user set earlier by buildFillBundle
		// is kept. The default day is the fixed system time divided by 1000.
		if(!bundle.containsKey("day_time")){
			bundle.putLong("day_time", XApplication.getFixSystemTime()/1000);
		}
		if(!bundle.containsKey("uid")){
			bundle.putString("uid", IMKernel.getLocalUser());
		}
		buildFillPlanType(bundle, PlanClientProtocol.PlanType_PlanOut);
		return bundle;
	}
	
	public static String getDraftGroupId(String uid,long dayTime){
		return PlanUtils.getDraftGroupId(uid, dayTime);
	}
	
	public static HashMap<String,String> patrolParamsToHashMap(PatrolParams patrol,HashMap<String,String> hashMap){
		if(hashMap == null){
			hashMap = new HashMap<String,String>();
		}
		// With no patrol settings, only data_type "1" is added, and any other keys already in the
		// map stay as they were.
		if(patrol == null){
			hashMap.put("data_type", "1");
			return hashMap;
		}
		hashMap.put("add_patrol", String.valueOf(patrol.add_patrol));
		hashMap.put("data_type", String.valueOf(patrol.data_type));
		hashMap.put("pat_type", String.valueOf(patrol.plan_type));
		// A day_time longer than ten digits is taken as milliseconds and cut to that day's
		// zero-clock second. A 13-digit value is normalised this way, while a 10-digit value is
		// sent unchanged rather than rounded to the day start.
		if((String.valueOf(patrol.day_time)).length() > 10)
			hashMap.put("day_time", "" + WUtils.getDayZeroClockSecond(patrol.day_time));
		else
			hashMap.put("day_time", "" + patrol.day_time);
		
		hashMap.put("pat_cli_id", patrol.patrol_cli_id);
		hashMap.put("no_plan_add", patrol.no_plan_add);
		hashMap.put("is_again", patrol.is_again ? "1" : "0");
		return hashMap;
	}
	
	public static TimeMenuActivityPlugin addChooseTimes(Activity activity,TimeMenuActivityPlugin plugin){
		// This order fixes the indexes read by timeIndexToString: 0 is all, 1 today through 5 this
		// quarter, and 6 custom date.
		plugin.addChooseTime(R.string.all).
		addChooseTime(R.string.today).
		addChooseTime(R.string.yesterday).
		addChooseTime(R.string.this_week).
		addChooseTime(R.string.this_month).
		addChooseTime(R.string.this_quarter).
		addChooseTime(R.string.custom_date);
		plugin.setDefaultItemIndex(0);
		return plugin;
	}
	
	public static String timeIndexToString(TimeMenuActivityPlugin plugin){
		int index = plugin.getSelectIndex();
		if(index == 1){
			return WUtils.getString(R.string.today);
		}else if (index == 2) {
			return WUtils.getString(R.string.yesterday);
		}else if (index == 3) {
			return WUtils.getString(R.string.this_week);
		}else if(index == 4){
			return WUtils.getString(R.string.this_month);
		}else if(index == 5){
			return WUtils.getString(R.string.this_quarter);
		}else if(index == 6){
			return DateFormatUtils.format(plugin.getStartTime(), DateFormatUtils.getBarsYMd()) +
				"~" + DateFormatUtils.format(plugin.getEndTime(), DateFormatUtils.getBarsYMd());
		}else{
			return "";
		}
	}
	
	/**
	 * 更新巡查界面到店、离店时间、到店偏差、离店偏差、订单数量、订单金额
	 */
	public static void updateShopInspectionBottom(View view,ShopInspectionRecord record){
		SimpleViewHolder vh = SimpleViewHolder.get(view);
		vh.setText(R.id.tvTimeTable,ShopInspectionUtils.buildTimeTableShowString(record.arrive_shop_time, record.leave_shop_time));
		// Offsets are shown only from 500 upward, so the line is hidden when both are under 500.
		// For example, arrive 600 and leave 200 shows only the arrival part.
		if(record.arrive_shop_offset < 500 && record.leave_shop_offset < 500){
			vh.hide(R.id.tvDeviation);
		}else{
			vh.show(R.id.tvDeviation);
			StringBuffer deviationStr = new StringBuffer();
			if(record.arrive_shop_offset >= 500){
				deviationStr.append(WUtils.getString(R.string.shopinspection_record_arrive_offset) + " " + ShopInspectionUtils.buildDeviationShowString(record.arrive_shop_offset));
			}
			// The four-space gap follows the arrival part whenever it was added, before checking
			// whether a leave part follows.
			if(!TextUtils.isEmpty(deviationStr)){
				deviationStr.append("    ");
			}
			if(record.leave_shop_offset >= 500){
				deviationStr.append(WUtils.getString(R.string.shopinspection_record_leave_offset) + " " + ShopInspectionUtils.buildDeviationShowString(record.leave_shop_offset));
			}
			vh.setText(R.id.tvDeviation,deviationStr);
		}
		if(record.order_num > 0){
			vh.show(R.id.tvMoney);
			StringBuffer sb = new StringBuffer()
			.append(WUtils.getString(R.string.shopinspection_record_order_num, record.order_num))
			.append(", ").append(WUtils.getString(R.string.shopinspection_record_order_money) + " "
					+ record.order_price + WUtils.getString(R.string.yuan));
			vh.setText(R.id.tvMoney, sb);
		}else{
			vh.hide(R.id.tvMoney);
		}
	}
	
	/**
	 * 计算并显示巡查偏差
	 */
	public static String buildDeviationShowString(long offset){
		// Only values above 1000 switch to km, cut by integer division, so 1000 stays "1000m" and
		// 1999 becomes "1km".
		if(offset > 1000){
			return (offset / 1000) + "km";
		}
		return offset + "m";
	}
	
	public static SpannableStringBuilder buildTimeTableShowString(long arrive,long leave){
		SpannableStringBuilder showBuilder = new SpannableStringBuilder();
		showBuilder.append(WUtils.getString(R.string.shopinspection_arrive_store) + " " + DateFormatUtils.format(arrive, DateFormatUtils.getHm())).append(" ~ ");
		// A leave time of zero is treated as no departure, shown as red text in place of a time
		// and duration.
		if(leave == 0){
			int start = showBuilder.length();
			String str = WUtils.getString(R.string.shopinspection_no_leave);
			showBuilder.append(str);
			int end = start + str.length();
			showBuilder.setSpan(
					new ForegroundColorSpan(WUtils.getColor(R.color.red)),
					start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			String leaveTimeShow = DateFormatUtils.format(leave, DateFormatUtils.getHm());
			showBuilder.append(WUtils.getString(R.string.shopinspection_leave_store) + " " + leaveTimeShow);
			// Times are seconds, hence the multiply by 1000. When arrival and departure fall on
			// different days, only the departure time turns red; its span is found by counting
			// back from the end before the duration is appended.
			if(!DateUtils.isDateDayEqual(arrive * 1000, leave * 1000)){
				int end = showBuilder.length();
				int start = end - leaveTimeShow.length();
				showBuilder.setSpan(
						new ForegroundColorSpan(WUtils.getColor(R.color.red)),
						start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			showBuilder.append(WUtils.getString(R.string.shopinsepction_record_timex,getUserTimeShow(leave - arrive)));
		}
		return showBuilder;
	}
	
	public static String getUserTimeShow(long sec){
		long minute = sec / 60; 
		
		// Durations up to 24 whole hours, including those under an hour, go through the same
		// TimeUtils format. For example, 86400 s is hour 24 and still takes it.
		if(minute < 60){
			return TimeUtils.getDisTimeShow(sec, false, true);
		}
		long hour = minute / 60;
		if(hour <= 24){
			return TimeUtils.getDisTimeShow(sec, false, true);
		}
		// For example, 90000 s is 25 h, shown as 1 day 1 hour.
		long days = hour / 24;
		long remainHour = hour % 24; 
		// Minutes and seconds are dropped: 100000 s gives hour 27, shown as 1 day and 3 hours.
		return days + WUtils.getString(R.string.day) + remainHour + WUtils.getString(R.string.hour);
	}
	
	public static Bundle buildClientBundle(String client_id,String client_name,int record_num){
		return buildClientBundle(null,client_id,client_name,record_num);
	}
	
	/**
	 * The record count is stored under the key "num".
	 */
	public static Bundle buildClientBundle(Bundle bundle,String client_id,String client_name,int record_num){
		
		if(bundle == null){
			bundle = new Bundle();
		}
		
		bundle.putString("id", client_id);
		bundle.putString("name", client_name);
		bundle.putInt("num", record_num);
		
		return bundle;
	}
}
