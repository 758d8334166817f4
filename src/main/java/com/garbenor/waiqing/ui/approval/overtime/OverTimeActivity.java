/*
 * Shows the overtime approval list on top of ApprovalListActivity, supplying the overtime server
 * paths for loading, adding, editing, approving and deleting. onCreate registers a list runner
 * that parses /approve/overtime/list responses into OverTime items. onGetLoadEventCode returns
 * that same path, so loads reach this runner. OverTimeAdapter draws each row, extending the shared
 * approval row with the time range, an optional remark and the duration.
 */
package com.garbenor.waiqing.ui.approval.overtime;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.approval.ApprovalListActivity;
import com.garbenor.waiqing.ui.approval.ApprovalSetAdapter;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Date;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;

public class OverTimeActivity extends ApprovalListActivity<OverTime> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The event code and the URL are the same string, matching onGetLoadEventCode.
		mEventManager.registerEventRunner("/approve/overtime/list", new SimpleGetListRunner("/approve/overtime/list", OverTime.class));
	}

	@Override
	public void onBuildHttpValues(HashMap<String, String> map) {
		super.onBuildHttpValues(map);
		// a uid of "-1" is not sent to the server
		String uid = map.get("uid");
		if("-1".equals(uid)){
			map.remove("uid");
		}
	}

	@Override
	public Class<OverTime> getItemClass() {
		return OverTime.class;
	}

	@Override
	protected SetBaseAdapter<OverTime> onCreateSetAdapter() {
		return new OverTimeAdapter();
	}
	
	private static class OverTimeAdapter extends ApprovalSetAdapter<OverTime>{
		@Override
		protected void onUpdateView(OverTime t,ViewHolder vh,View view){
			super.onUpdateView(t, vh, view);
			vh.mTextViewType.setText(WUtils.getString(R.string.overtime_time)+showTimeStartAndEnd(t.start_time, t.end_time));
			
			// A null or empty remark hides its text view; otherwise the view is shown again, since
			// recycled rows may have hidden it, and the text gets the remark label prefix.
			if(TextUtils.isEmpty(t.remark))
				vh.mTextViewRemark.setVisibility(View.GONE);
			else{
				vh.mTextViewRemark.setVisibility(View.VISIBLE);
				vh.mTextViewRemark.setText(WUtils.getString(R.string.overtime_remark)+t.remark);
			}
			
			vh.mTextViewDuration.setText(WUtils.getString(R.string.overtime_duration)+t.duration);
		}
		
		/**
		 * Branches like OverTime: a range inside one past year goes through the local helper,
		 * which converts seconds to milliseconds first. Every other case calls
		 * DateFormatUtils.formatBarsYMdHm with the seconds value as passed.
		 */
		private String showTimeStartAndEnd(long s_time, long e_time){
			StringBuilder sb = new StringBuilder();
			boolean inSameYear = DateUtils.isInSameYear(s_time * 1000L, e_time * 1000L);
			if (inSameYear) {
				if (!DateUtils.isInCurrentYear(s_time * 1000L)) {
					sb.append(formatBarsYMdHm(s_time) + "~" + formatBarsYMdHm(e_time));
				}else {
					sb.append(DateFormatUtils.formatBarsYMdHm(s_time) + "~" + DateFormatUtils.formatBarsYMdHm(e_time));
				}
			} else {
				sb.append(DateFormatUtils.formatBarsYMdHm(s_time) + "~" + DateFormatUtils.formatBarsYMdHm(e_time));
			}
			return sb.toString();
		}
		
		private String formatBarsYMdHm(long time){
			// Converts seconds to milliseconds and formats with getBarsYMdHm; any Throwable is
			// printed and yields an empty string.
			long t = time * 1000;
			try{
				Date date = new Date(t);
				java.text.DateFormat df = DateFormatUtils.getBarsYMdHm();
				return df.format(date);
			}catch(Throwable e){
				e.printStackTrace();
			}
			return "";
		}
		@Override
		public View getView(int position, View view_local, ViewGroup parent) {
			View view = null;
			ViewHolder vh = null;
			
			// A new row is inflated, its annotated views are injected into a fresh ViewHolder, and
			// the holder is stored as the view's tag. A recycled row brings its holder back
			// through that tag, so the tag read below works in both cases.
			if(view_local==null){
				Context context = parent.getContext();
				view = SystemUtils.inflate(context, R.layout.approval_adapter_overtime);
				vh = new ViewHolder();
				FinalActivity.initInjectedView(vh, view);
				view.setTag(vh);
			}else
				view = view_local;
			
			vh = (ViewHolder) view.getTag();
			onUpdateView((OverTime) getItem(position), vh, view);
			
			return view;
		}
	}

	@Override
	public String getAddEventCode() {
		return "/approve/overtime/add";
	}

	@Override
	public String getApprovalEventCode() {
		return "/approve/overtime/approve";
	}

	@Override
	public String getDeleteEventCode() {
		return "/approve/overtime/del";
	}

	@Override
	public String getModifyEventCode() {
		// Edits reuse the add path, so add and modify go to the same endpoint.
		return "/approve/overtime/add";
	}

	@Override
	public String onGetLoadEventCode() {
		return "/approve/overtime/list";
	}
}
