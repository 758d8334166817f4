/*
 * Holds one approval application parsed from JSON, plus display values derived once parsing ends.
 * onJsonParseEnd turns the second-based start, end, create and modify timestamps into a day count,
 * a date-range text and a modification-time text, which the getters then return. A SubItem list
 * carries per-entry type, cost, pictures and custom fields. isMeApproved and setStatus keep this
 * item and its process detail in step.
 */
package com.garbenor.waiqing.ui.approval;

import android.text.TextUtils;

import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ApplyItem extends BaseItem implements ApprovalItemBase{

	/**
	 * One sub-entry of an application; it exposes its custom fields through SubDataProtocol so
	 * grouped field views can read them.
	 */
	public static class SubItem implements Serializable,InfoItemGroupFieldsItem.SubDataProtocol{
		
		private static final long serialVersionUID = 1L;
		
		@JsonAnnotation(jsonKey="type,type_id")
		public String type;
		public String typename;
		public String explain;
		public String cost;
		@JsonAnnotation(listItem=String.class)
		public List<String> pics = new ArrayList<String>();
		@JsonAnnotation(listItem=CustomFields.class)
		public List<CustomFields> ext_field = Collections.emptyList();
		
		@Override
		public List<CustomFields> getCustomFields() {
			return ext_field;
		}
	}
	
    private static final long serialVersionUID = 1L;
    
	public String typename;
	public String explain;
	public String applyinfo;
	public String uname;
	public String uid;
	public String status;
	public String code;
	public String approve_remark;
	public long time_modified;
	public long time_create;
	public long start_time;
	public long end_time;
	
	// 完成时自审批(我申请的)
	public boolean self_is_approved;
	// 完成时间
	public long time_approval;
	@JsonAnnotation(buildItem=true,listItem=ApprovalProcessDetail.class)
	public ApprovalProcessDetail process_detail;
	
	@JsonAnnotation(listItem=String.class)
	public List<String> pics = new ArrayList<String>();
	@JsonAnnotation(listItem=SubItem.class)
	public List<SubItem> data = new ArrayList<ApplyItem.SubItem>();
	
	protected String mApplyInfo;
	
	/**
	 * Inclusive day count, set only in onJsonParseEnd; it stays 0 when either timestamp is 0.
	 */
	private int mLastDays;
	private String mModifyTime;
	
	public ApplyItem(String id) {
		super(id);
	}
	
	/**
	 * The flag set when the item is finished wins; otherwise the process detail decides, and
	 * without one the answer is false.
	 */
	public boolean isMeApproved(){
		if (self_is_approved) {
			return true;
		}
		if (process_detail != null) {
			return process_detail.isSelfApproved();
		}
		return false;
	}
	
	@Override
	public void onJsonParseEnd(JSONObject jsonObject) {
		super.onJsonParseEnd(jsonObject);
		if (start_time != 0 && end_time != 0) {
			// Timestamps are seconds, so the difference is divided into whole days and 1 is added:
			// start 1700000000 and end 1700086400 give 86400/3600/24 + 1 = 2, and equal times give
			// 1.
			mLastDays = (int) (((end_time - start_time)/3600/24)+1);
		}
		// With no usable range, both ends are shown as month-day joined by "-".
		if(mLastDays == 0){
			mApplyInfo = DateFormatUtils.formatMd(start_time) + "-" + 
					DateFormatUtils.format(end_time, DateFormatUtils.getMd());
		}else{
			// Seconds become milliseconds for DateUtils; the year is left out only when both ends
			// fall in the current year, and is shown for a past year or a range crossing years.
			if (DateUtils.isInSameYear(start_time * 1000, end_time * 1000)) {
				if (DateUtils.isInCurrentYear(start_time * 1000) == false) {
					mApplyInfo = formatBarsYMdX(start_time) + "~" + formatBarsYMdX(end_time); 
				}else{
					mApplyInfo = formatBarsMdX(start_time) + "~" + formatBarsMdX(end_time);
				}
			}else{
				mApplyInfo = formatBarsYMdX(start_time) + "~" + formatBarsYMdX(end_time);
			}
		}
		// An unmodified item has time_modified 0, so the creation time is shown instead.
		if (time_modified == 0) {
			mModifyTime = DateFormatUtils.formatBarsYMdHm(time_create);
		}else{
			mModifyTime = DateFormatUtils.formatBarsYMdHm(time_modified);
		}
	}
	/**
	 * Converts seconds to milliseconds and formats with the year-month-day pattern; any Throwable
	 * while formatting yields an empty string.
	 */
	private static String formatBarsYMdX(long second){
		String ret = "";
		long l = second*1000;
		try {
			ret = TextUtils.concat(
					DateFormatUtils.getYMd().format(new Date(l))).toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Same as formatBarsYMdX but with the month-day pattern.
	 */
	private static String formatBarsMdX(long second){
		String ret = "";
		long l = second*1000;
		try {
			ret = TextUtils.concat(
					DateFormatUtils.getMd().format(new Date(l))).toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public String getShowDescribeStr(){
		return getTypeContent()+"  "+getApplyInfo();
	}
	
	public String getTypeContent(){
		return typename;
	}
	
	public String getApplyInfo(){
		// The range computed at parse time comes first, then the server's applyinfo; if both are
		// empty, the empty computed value is returned.
		if (!TextUtils.isEmpty(mApplyInfo)) {
			return mApplyInfo;
		}
		if (!TextUtils.isEmpty(applyinfo)) {
			return applyinfo;
		}
		return mApplyInfo;
	}
	
	public int getLastDays(){
		return mLastDays;
	}
	
	public String getInfo(){
		if (TextUtils.isEmpty(explain)) {
			return uname;
		}
		return uname+":" + explain;
	}
	
	public String getModifyTimeShow(){
		return mModifyTime;
	}

	@Override
	public ApprovalProcessDetail getProcessDetail() {
		return process_detail;
	}

	@Override
	public void setStatus(String status) {
		// The new status is written both here and in the process detail, so process_detail is
		// expected to be present.
		this.status = status;
		process_detail.status = status;
	}
}
