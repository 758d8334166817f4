/*
 * Lists attendance-exception approvals and opens the detail screen for a record. onCreate
 * registers the list request runner and makes approval, modify and add events refresh the
 * pull-to-refresh list. onBuildHttpValues adds the function id to each request, and
 * AbnormalAdapter draws each row. The event codes returned below are the keys that tie loading and
 * refreshing together.
 */
package com.garbenor.waiqing.ui.approval.abnormal;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.IDObject;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.approval.ApprovalListActivity;
import com.garbenor.waiqing.ui.approval.ApprovalSetAdapter;
import com.garbenor.waiqing.ui.approval.common.ApprovalCustom;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class AbnormalActivity extends ApprovalListActivity<Abnormal>{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The runner is keyed by EventCode_Get, which onGetLoadEventCode also returns, and parses
		// each list item as Abnormal.
		mEventManager.registerEventRunner(EventCode_Get, 
				new SimpleGetListRunner(EventCode_Get, Abnormal.class));
		registerActivityEventHandlerEx(getApprovalEventCode(),
				new RefreshActivityEventHandler(mPullToRefreshPlugin));
		registerActivityEventHandlerEx(getModifyEventCode(),
				new RefreshActivityEventHandler(mPullToRefreshPlugin));
		registerActivityEventHandlerEx(getAddEventCode(),
				new RefreshActivityEventHandler(mPullToRefreshPlugin));
		// Empties the tab button adapter, so this list shows no tab buttons.
		getTabButtonAdapter().clear();
	}

	@Override
	public void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		// Added after the base values, so it replaces any fun_id the base already put.
		values.put("fun_id", WUtils.getFunId(this));
	}

	@Override
	protected SetBaseAdapter<Abnormal> onCreateSetAdapter() {
		return new AbnormalAdapter();
	}

	@Override
	protected void launchDetailActivity(Abnormal t) {
		Bundle bundle = new Bundle();
		// Only records that implement IDObject get an id entry, while the whole record always goes
		// under data.
		if(t instanceof IDObject){
			bundle.putSerializable("id", ((IDObject)t).getId());
		}
		bundle.putSerializable("data", t);
		Class<?> clazz = getDetailActivityClass(bundle);
		// When getDetailActivityClass returns null, no screen is opened.
		if(clazz != null){
			SystemUtils.launchActivity(this, clazz, bundle);
		}
	}

	@Override
	public String getAddEventCode() {
		return "abnormal_add";
	}

	@Override
	public String getModifyEventCode() {
		return "abnormal_modify";
	}

	@Override
	public String onGetLoadEventCode() {
		return EventCode_Get;
	}

	@Override
	public String getApprovalEventCode() {
		return EventCode_Approval;
	}

	@Override
	public String getDeleteEventCode() {
		return null;
	}

	@Override
	public Class<Abnormal> getItemClass() {
		return Abnormal.class;
	}
	
	private static final String EventCode_Get="/approve/abnormal/list";
	public static final String EventCode_Approval="/approve/abnormal/approve";

	public static class AbnormalAdapter extends ApprovalSetAdapter<Abnormal>{

		@Override
		protected void onUpdateView(Abnormal item, ViewHolder holder,
				View convertView) {
			super.onUpdateView(item, holder, convertView);
			String name = item.name;
			holder.mTextViewInfo.setText(name);
			holder.mTextViewType.setText(item.exception_msg);
			holder.mTextViewTime.setText(item.created);
			
			LinearLayout layout = holder.mLayoutCustom;
			// Hides the custom area when diy_show_list is empty, and clears it on every update
			// because row views are reused and would keep an earlier row's children.
			layout.setVisibility(item.diy_show_list.size()>0?View.VISIBLE:View.GONE);
			layout.removeAllViews();
			for(ApprovalCustom custom:item.diy_show_list){
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only the first child gets no top margin, so three entries get margins of 0, 10
				// and 10 dp.
				param.topMargin = layout.getChildCount()>0?
						SystemUtils.dipToPixel(layout.getContext(), 10):0;
				layout.addView(getCustomView(layout, null, custom),param);
			}
		}
		
		private View getCustomView(View parent,View convertView,ApprovalCustom custom){
			// The caller always passes null here, so every entry inflates a new
			// approval_custom_text view.
			if(convertView==null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.approval_custom_text);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			// Null data shows as an empty string, so an entry titled Reason with no data reads
			// "Reason : ".
			String value = custom.data==null?"":custom.data;
			holder.setText(com.garbenor.waiqing.ui.common_module.R.id.tvText, custom.title+" : "+value);
			return convertView;
		}
	}
}
