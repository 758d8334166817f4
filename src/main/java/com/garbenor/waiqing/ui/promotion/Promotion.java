/*
 * Models a promotion read from JSON, with a nested PromotionSummary, and builds a display string
 * for its date range once parsing ends. The summary's getters give "0" in place of empty prices.
 * start_time and end_time hold seconds; they are multiplied by 1000 only for the same-year check.
 */
package com.garbenor.waiqing.ui.promotion;

import android.text.TextUtils;

import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Promotion extends BaseItem{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Summary figures for one promotion; promotion_price and sale_price are kept as strings.
	 */
	public static class PromotionSummary extends BaseItem{
		private static final long serialVersionUID = 1L;
		public String summary;
		public boolean summary_edit;
		@JsonAnnotation(listItem=String.class)
		public List<String> summary_pics = new ArrayList<String>();
		public boolean has_fill;
		public String promotion_price;
		public String sale_info;
		public String largess_info;
		public String sale_price;
		
		public PromotionSummary(String id) {
			super(id);
		}
		
		/**
		 * Returns "0" when sale_price is null or empty, so callers always get a non-empty value;
		 * getPromotion_price below works the same way.
		 */
		public String getSale_price(){
			if (TextUtils.isEmpty(sale_price)) {
				return "0";
			}
			return sale_price;
		}
		
		public String getPromotion_price(){
			if (TextUtils.isEmpty(promotion_price)) {
				return "0";
			}
			return promotion_price;
		}
	}
	
	public String name;
	public String uid;
	public String uname;
	public String charge_uid;
	public String charge_uname;
	public long start_time;
	public long end_time;
	public String explain;
	@JsonAnnotation(listItem=String.class)
	public List<String> pics = new ArrayList<String>();
	/**
	 * Compared against the stored read id in the inspection list and at login to decide whether
	 * the promotion shows as new.
	 */
	public long max_id;
	public int status;
	public String budget;
	public boolean promotion_edit;
	
	@JsonAnnotation(buildItem=true,listItem=PromotionSummary.class)
	public PromotionSummary mSummary;
	
	/**
	 * Inspection count shown in the list; PromotionInspectionActivity also increments it locally
	 * after a successful add.
	 */
	public int check_num;
	
	/**
	 * Stays null until onJsonParseEnd runs, so getShowTime returns null before parsing.
	 */
	public String mTimeShow;

	public Promotion(String id) {
		super(id);
	}

	@Override
	public void onJsonParseEnd(JSONObject jsonObject) {
		super.onJsonParseEnd(jsonObject);
		// When both ends fall in the same year, the end date uses the month-day pattern and drops
		// the year; otherwise both ends use the year-month-day pattern, joined by "~".
		if (DateUtils.isInSameYear(start_time * 1000L, end_time * 1000L)) {
			mTimeShow = DateFormatUtils.format(start_time, DateFormatUtils.getDotYMd())
					+ "~"
					+ DateFormatUtils.format(end_time, DateFormatUtils.getDotMd());
		}else{
			mTimeShow = DateFormatUtils.format(start_time, DateFormatUtils.getDotYMd())
					+ "~"
					+ DateFormatUtils.format(end_time, DateFormatUtils.getDotYMd());
		}
	}
	
	public String getShowTime(){
		return mTimeShow;
	}
}
