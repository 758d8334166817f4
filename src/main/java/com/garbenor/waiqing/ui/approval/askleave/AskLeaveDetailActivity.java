/*
 * Detail screen for one leave application. onCreate binds the detail, delete and approve codes to
 * runners, and onAddFieldsItem lays out rows keyed by field name. onUpdateUI later rewrites the
 * type and hours rows, and for annual leave the start and end rows, by those same keys. A
 * pull-down first requests the user's vacation info and then runs the base refresh.
 */
package com.garbenor.waiqing.ui.approval.askleave;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleDeleteRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.StartAndEndTimeFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.TimeValuesDataContextCreator;
import com.garbenor.waiqing.ui.approval.ApplyItem;
import com.garbenor.waiqing.ui.approval.ApprovalDetailActivity;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsDetailActivityPlugin;
import com.garbenor.waiqing.ui.approval.GetVacationInfoPlugin;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

@SuppressLint("ResourceAsColor")
public class AskLeaveDetailActivity extends ApprovalDetailActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An update event reloads this screen through the pull-to-refresh plugin.
		registerActivityEventHandlerEx("/leave/update", new RefreshActivityEventHandler(mPullToRefreshPlugin));
		mEventManager.registerEventRunner("/leave/detail", createGetDetailRunner());
		// The delete and approve runners are registered under the codes the getters below return,
		// so changing a getter moves the binding with it.
		mEventManager.registerEventRunner(getDeleteEventCode(), new SimpleDeleteRunner("/leave/del"));
		mEventManager.registerEventRunner(getApproveEventCode(), new ApprovalFieldsDetailActivityPlugin.AgreeRunner("/leave/approve"));
		registerPlugin(new GetVacationInfoPlugin());

	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attr) {
		super.onInitAttribute(attr);
	}
	@Override
	protected void onAddFieldsItem() {
		// These keys are the ones onUpdateUI looks up; leave_time is addressed there with -start
		// and -end suffixes.
		setUseCustomFields();
		new SimpleFieldsItem("type_id", R.string.ask_leave_type).addToBuild(this);

		new StartAndEndTimeFieldsItem("leave_time")
		.setHasTime(true).setDetailValuesDataContextCreator()
		.setName(R.string.ask_leave_date).addToBuild(this);
		
		new SimpleFieldsItem("hours", R.string.ask_leave_time_legnth)
		.setSimpleValuesDataContextCreator().addToBuild(this);
		
		new SimpleFieldsItem("time_create", R.string.ask_leave_apply_time)
			.setValuesDataContextCreator(new TimeValuesDataContextCreator("time_create"))
			.addToBuild(this);
		
		new SimpleFieldsItem("explain", R.string.ask_leave_explain)
			.setSimpleValuesDataContextCreator().addToBuild(this);
		addCommonAdapter();
	}
	/**
	 * Static and package-visible so the leave message config can build the same detail runner
	 * without an activity.
	 */
	static XHttpRunner createGetDetailRunner(){
		return new SimpleGetDetailRunner("/leave/detail", AskLeave.class);
	}
	
	@Override
	public void onPullDownToRefresh() {
		// Pushed without a progress indicator and before the base refresh, so the vacation info
		// request goes out first.
		pushEventNoProgress("/vacation/manage/userInfo", new Object[]{});
		super.onPullDownToRefresh();
	}
	
	@Override
	public void onUpdateUI(ApplyItem item) {
		super.onUpdateUI(item);
		// The type row shows the applicant's name, a full-width comma, and the approval_qing text
		// filled with the type name.
		InfoItemAdapter.updateInfoItem(mSectionAdapter, "type_id", 
				item.uname+"，"+getString(R.string.approval_qing, item.typename)
				);
		AskLeave askleave = (AskLeave) item;
		InfoItemAdapter.updateInfoItem(mSectionAdapter, "hours", 
				askleave.hours_text);
		
		// Only for annual leave are the dates replaced by a date plus a morning or afternoon
		// label, taken from the type fields parsed with the item.
		if( WUtils.getString(R.string.attendance_annual).equals(item.typename) ){ //year leave  
			InfoItemAdapter.updateInfoItem(mSectionAdapter, "leave_time"+"-start", 
					this.getAMPMTime(item.start_time, askleave.start_time_type) );
			InfoItemAdapter.updateInfoItem(mSectionAdapter, "leave_time"+"-end", 
					this.getAMPMTime(item.end_time, askleave.end_time_type) );
		}
	}
	
	/**
	 * 1- am 、上午    2-pm 、 下午
	 */
	private String getAMPMTime(long timemillis, String type){
		// Formats the date with the Y-M-d pattern and appends the morning string when type is "1"
		// and the afternoon string for anything else, including null. Any exception yields an
		// empty string.
		String time = "";
		try {
			time = DateFormatUtils.format(timemillis, DateFormatUtils.getBarsYMd());
			time += WUtils.getString("1".equals(type)?R.string.am_string:R.string.pm_string);
		} catch (Exception e) {
			e.printStackTrace();
			time = "";
		}
		return time;
	}
	@Override
	public String getApproveEventCode() {
		return "/leave/approve";
	}
	@Override
	public String getDeleteEventCode() {
		return "/leave/del";
	}
	@Override
	public String getDetailEventCode() {
		return "/leave/detail";
	}
	@Override
	public String getModifyEventCode() {
		return null;
	}
}
