/*
 * Lists approval records of type Rest. The load event fetches the list from the server and parses
 * each entry into a Rest. Approve, modify and add events all trigger a pull-to-refresh reload, so
 * the list reflects changes made in other screens. The nested adapter fills a recycled row layout
 * for each record, including a block of custom fields.
 */
package com.garbenor.waiqing.ui.approval.rest;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.approval.ApprovalListActivity;
import com.garbenor.waiqing.ui.approval.ApprovalSetAdapter;
import com.garbenor.waiqing.ui.approval.GetVacationInfoPlugin;
import com.garbenor.waiqing.ui.approval.common.ApprovalCustom;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;

public class RestActivity extends ApprovalListActivity<Rest> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The runner is registered under the same code that onGetLoadEventCode returns, so loads
		// reach this runner.
		mEventManager.registerEventRunner("/approve/otleave/list",
				new SimpleGetListRunner("/approve/otleave/list",Rest.class));
		registerActivityEventHandlerEx(getApprovalEventCode(), new RefreshActivityEventHandler(mPullToRefreshPlugin));
		registerActivityEventHandlerEx(getModifyEventCode(), new RefreshActivityEventHandler(mPullToRefreshPlugin));
		registerActivityEventHandlerEx(getAddEventCode(), new RefreshActivityEventHandler(mPullToRefreshPlugin));
		registerPlugin(new GetVacationInfoPlugin());
	}

	@Override
	protected SetBaseAdapter<Rest> onCreateSetAdapter() {
		return new RestAdapter();
	}
	
	@Override
	public String getApprovalEventCode() {
		return "/approve/otleave/approve";
	}
	
	@Override
	public String onGetLoadEventCode() {
		return "/approve/otleave/list";
	}
	
	@Override
	public String getAddEventCode() {
		return "rest_add";
	}
	
	@Override
	public String getModifyEventCode() {
		return "rest_modify";
	}
	
	@Override
	public String getDeleteEventCode() {
		return null;
	}
	
	public static class RestAdapter extends ApprovalSetAdapter<Rest>{
		
		@Override
		protected void onUpdateView(Rest data, ViewHolder h, View convertView) {
			super.onUpdateView(data, h, convertView);
			h.mTextViewType.setText(WUtils.getString(R.string.attendance_format_time, data.time_text));
			h.mTextViewRemark.setVisibility(View.GONE);
			h.mTextViewDuration.setText(WUtils.getString(R.string.attendance_format_time_length, data.hours_text));
			
			h.mTextViewInfo.setText(data.name);
			
			LinearLayout layout = h.mLayoutCustom;
			// The custom block is hidden when the record has no custom fields, so the row has no
			// empty gap.
			layout.setVisibility(data.diy_show_list.size() > 0 ? View.VISIBLE : View.GONE);
			// Recycled rows keep the children of the record they showed before, so the block is
			// cleared before it is refilled.
			layout.removeAllViews();
			for(ApprovalCustom custom : data.diy_show_list){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only rows after the first get a 10dip top margin; the first child sits flush.
				lp.topMargin = layout.getChildCount() > 0 ? SystemUtils.dipToPixel(layout.getContext(), 10) : 0;
				// A null convertView is passed, so each custom line is inflated fresh.
				layout.addView(getCustomView(layout, null, custom), lp);
			}
		}
			
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			ViewHolder h;
			// A new row is inflated only when no recycled view is offered. Its holder fields are
			// injected once and stored in the tag for reuse.
			if(convertView == null){
				convertView = SystemUtils.inflate(context, R.layout.approval_adapter_overtime);
				h = new ViewHolder();
				FinalActivity.initInjectedView(h, convertView);
				convertView.setTag(h);
			}else{
				h = (ViewHolder) convertView.getTag();
			}
			Rest r = (Rest)getItem(position);
			onUpdateView(r,h, convertView);
			return convertView;
		}
		
		public View getCustomView(View parent,View convertView,ApprovalCustom custom){
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.approval_custom_text);
			}
			
			SimpleViewHolder h = SimpleViewHolder.get(convertView);
			// A null value shows as empty. For example, title "Reason" with null data gives
			// "Reason : ".
			String data = custom.data == null ? "" : custom.data;
			h.setText(com.garbenor.waiqing.ui.common_module.R.id.tvText, custom.title + " : " + data);
			
			return convertView;
		}
	}

	@Override
	public Class<Rest> getItemClass() {
		return Rest.class;
	}
}
