/*
 * Shows, for one function and time range, the people who have not submitted a report under one
 * template, and lets each be reminded. onCreate registers a runner that loads the list into
 * UnSubmit objects under the no-submit URL. onEventRunEnd keeps the loaded list, which the tab
 * activity reads through getUnSubmitList and getNotifyPlugin for a remind-all. Each row's remind
 * button carries its UnSubmit as a tag, so onClick can pass that person to the notify plugin.
 */
package com.garbenor.waiqing.ui.workreport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.activity.fun.SimpleItemAdapter;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class WorkReportUnSubmitListActivity extends ListItemActivity{
	
	/**
	 * Replaced after each successful load; stays empty until the first one.
	 */
	private List<UnSubmit> mUnSubmitList = new ArrayList<WorkReportUnSubmitListActivity.UnSubmit>();
	
	private WorkReportNotifyPlugin mNotifyPlugin;

	static class UnSubmit implements Serializable{
    	private static final long serialVersionUID = 1L;
    	public String uid;
    	public String uname;
    	public String dept_id;
    	public String dept_name;
    	public String avatar;
		public String report_type;//日报,周报等
		public String templet_id;
    	public String type;
    	public String value;//时间
    	public String templet_name;
    	public int user_status;
    	public boolean is_leave;
    	public boolean is_vacation;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getTabButtonAdapter().clear();
		// The load event code doubles as the request URL, so loading, the runner and onEventRunEnd
		// all match on the same string.
		mEventManager.registerEventRunner(onGetLoadEventCode(), new SimpleGetListRunner(onGetLoadEventCode(),UnSubmit.class));
		
		registerPlugin(mNotifyPlugin = new WorkReportNotifyPlugin());
	}
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// When embedded in a parent activity, such as a tab of WorkReportUnSubmitTabActivity, the
		// parent shows the title, so this one hides its own.
		if(getParent() != null){
			ba.mHasTitle = false;
		}
	}
	
	@Override
	protected SetBaseAdapter onCreateSetAdapter() {
		return new UnSubmitAdapter(WUtils.getFunId(this));
	}
	
	@Override
	protected SetBaseAdapter onCreateDraftAdapter() {
		// Only people are listed: a report drafted from a row's fill button is none of its rows.
		return null;
	}
	
	@Override
	public void onItemClick(AdapterView parent, Object view, View clickView) {
	}

	@Override
	public String onGetLoadEventCode() {
		return WorkReportUtils.getNoSubmitUrl(WUtils.getFunId(this));
	}
	
	@Override
	public void onBuildHttpValues(HashMap values) {
		super.onBuildHttpValues(values);
		// The range comes from the extras the tab activity puts on each tab's intent.
		values.put("time_start", getIntent().getStringExtra("time_start"));
		values.put("time_end", getIntent().getStringExtra("time_end"));
		values.put("templet_id", WUtils.getTemplateId(this));
	}
	
	@Override
	public void onEventRunEnd(Event e) {
		super.onEventRunEnd(e);
		// Other events and failed loads leave the previous list in place.
		if(e.getStringCode().equals(onGetLoadEventCode()) && e.isSuccess()){
			mUnSubmitList = e.findReturnParam(List.class);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvRemind:
			Object tag = v.getTag();
			// The tag is the row's UnSubmit, set again on every bind in getView.
			if(tag != null && tag instanceof UnSubmit){
				UnSubmit un = (UnSubmit)tag;
				try {
					String templateId = WUtils.getTemplateId(this);
					String templet_name = un.templet_name;
					// The row's value is parsed as a long timestamp before it is handed to the
					// plugin with the person's id, name and report type.
					mNotifyPlugin.handleClick(un.uid,un.uname,un.report_type,templateId,templet_name,Long.valueOf(un.value));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected CharSequence onBuildNoResultText() {
		return getString(R.string.no_submit_user);
	}

    public class UnSubmitAdapter extends SimpleItemAdapter{
    	
    	String mFunId;
    	
    	public UnSubmitAdapter(String functionId) {
			mFunId = functionId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UnSubmit un = (UnSubmit)getItem(position);
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.workreport_adapter_detailnofinish);
			}
			SimpleViewHolder svh = SimpleViewHolder.get(convertView);
			RoundAngleImageView ivAvatar = (RoundAngleImageView)convertView.findViewById(R.id.ivAvatar);
			TextView tvName = (TextView)svh.findView(R.id.tvName);
			TextView tvDept = (TextView)svh.findView(R.id.tvDept);
			TextView tvStatus = (TextView)svh.findView(R.id.tvStatus);
			TextView tvTime = (TextView)svh.findView(R.id.tvTime);
			
			TextView tvRemind = (TextView)svh.findView(R.id.tvRemind);
			// Recycled rows get the listener and tag rebound each time, so a click always reaches
			// the person now shown.
			tvRemind.setOnClickListener(WorkReportUnSubmitListActivity.this);
			tvRemind.setTag(un);
			//提醒的设置
			WorkReportUtils.setRemind(tvRemind, un.uid,un.type);
			
			// tvLevel follows is_leave and tvOffline follows is_vacation; both are set every bind
			// so a recycled row drops stale badges.
			svh.setVisible(R.id.tvLevel, un.is_leave ? View.VISIBLE: View.GONE);
			svh.setVisible(R.id.tvOffline, un.is_vacation ? View.VISIBLE: View.GONE);
			setTimeTextView(un.value, mFunId, tvTime);
			WQApplication.setThumbBitmap(ivAvatar, un.avatar, R.drawable.avatar_user);
			tvName.setText(un.uname);
			// Empty text is set explicitly so a recycled row does not keep the previous person's
			// department.
			if(!TextUtils.isEmpty(un.dept_name)){
				tvDept.setText(un.dept_name);
			}else{
				tvDept.setText("");
			}
			return convertView;
		}
		
		/**
		 * The time is parsed as a long for every function, so it must be numeric even when the
		 * long value is unused. Function "35" formats it as a date with weekday, "36" as a week
		 * without year, and "37" as characters 0-3, a dash, then 4-5, so "123456" gives "1234-56"
		 * and the value needs at least six characters. Any other function id leaves the text
		 * empty.
		 */
		private void setTimeTextView(String time,String functionId,TextView tv){
			long timeStamp = Long.valueOf(time);
			String timeString = "";
			if("35".equals(functionId)){
				timeString = DateFormatUtils.format(timeStamp, DateFormatUtils.getDateFormat("y-M-d(E)"));
			}else if("36".equals(functionId)){
				timeString = WorkReportUtils.getWeekTimeFormatNoYears(time);
			}else if("37".equals(functionId)){
				timeString = time.substring(0, 4)+"-"+time.substring(4, 6);
			}
			tv.setText(timeString);
		}
    }


	public List<UnSubmit> getUnSubmitList() {
		return mUnSubmitList;
	}


	public WorkReportNotifyPlugin getNotifyPlugin() {
		return mNotifyPlugin;
	}
}
