/*
 * Lists custom approval records, lets the user narrow them by template through a title menu, and
 * renders each row with its custom display fields. onCreate registers the list runner and a
 * refresh on add, then asks the template interface which templates exist for this function id.
 * More than one template builds a menu, exactly one fixes the template context, and none shows the
 * generic title. Any change of template context calls startRefresh, and onBuildHttpValues adds the
 * template id from WUtils to each list request. The private adapter fills row views from
 * ApprovalCommon items.
 */
package com.garbenor.waiqing.ui.approval.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.Listener;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.function.template.TemplateActivityInterface;
import com.garbenor.waiqing.function.template.TemplateContextChangePlugin;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.menu.TitleMenuAdapter;
import com.garbenor.waiqing.ui.a.menu.TitleMenuHelper;
import com.garbenor.waiqing.ui.approval.ApprovalListActivity;
import com.garbenor.waiqing.ui.approval.ApprovalSetAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

public class ApprovalCommonActivity extends ApprovalListActivity<ApprovalCommon>{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Binds the code returned by onGetLoadEventCode to a GET runner that parses ApprovalCommon
		// items; the two strings must match.
		mEventManager.registerEventRunner("/approve/diyapprove/list",new SimpleGetListRunner("/approve/diyapprove/list", ApprovalCommon.class));
		// After an add event finishes, the pull-to-refresh list reloads so the new record can
		// appear.
		registerActivityEventHandlerEx(getAddEventCode(),
				new RefreshActivityEventHandler(mPullToRefreshPlugin));
		// Registered before any setTemplateContext call below, so changes made there can reach
		// this refresh.
		registerPlugin(new TemplateContextChangePlugin(){
			@Override
			public void onTemplateContextChanged(String context) {
				startRefresh();
			}
		});
		// Starts from the empty context, the same value the "all" menu entry maps to.
		getInterface(TemplateActivityInterface.class).setTemplateContext(this, "");
		// The callback calls size() at once, so it relies on a non-null template list.
		getInterface(TemplateActivityInterface.class).checkHasTemplate(this,WUtils.getFunId(this),new Listener<List<IdAndName>>(){
			@Override
			public void onListenCallback(final List<IdAndName> temps) {
				if(temps.size() > 1){
					// Cached under the "tmh" tag so a repeated callback reuses one menu instead of
					// creating another on the title view.
					TitleMenuHelper titleMenuHelper = (TitleMenuHelper)getIdTag("tmh");
			        if(titleMenuHelper == null){
			        	titleMenuHelper = new TitleMenuHelper();
			        	setIdTag("tmh", titleMenuHelper);
			        	titleMenuHelper.create(ApprovalCommonActivity.this, mTextViewTitle, new TitleMenuHelper.OnMenuSelectListener(){
							@Override
							public void OnMenuSelected(String value) {
								// The "all" entry is keyed by its display text, so picking it maps
								// back to the empty context; any other value is a template id.
								if(getString(R.string.all).equals(value)){
									getInterface(TemplateActivityInterface.class).setTemplateContext(ApprovalCommonActivity.this, "");
								}else{
									getInterface(TemplateActivityInterface.class).setTemplateContext(ApprovalCommonActivity.this, value);
								}
								resetFilterItems();
							}
			        	});
			        }
			        // Cleared first so a repeated callback rebuilds the menu rather than appending
			        // duplicate entries.
			        titleMenuHelper.getAdapter().clear();
			        titleMenuHelper.getAdapter().addItem(getString(R.string.all));
			        // Keys are template ids and each displayer shows the name instead, e.g. id "5"
			        // named "Trip" is keyed "5" but reads "Trip".
			        for(final IdAndName it:temps){
			        	titleMenuHelper.getAdapter().addItem(it.getId());
			        	titleMenuHelper.getAdapter().registerMenuDisplayer(it.getId(), new TitleMenuAdapter.MenuDisplayer(){
							@Override
							public void onDisplay(String key, TextView tv) {
								tv.setText(it.getName());
							}
			        	});
			        }
			        titleMenuHelper.updateTitle(false);
				}else if(temps.size() == 1){
					// A single template gets no menu; the context is fixed to its id.
					getInterface(TemplateActivityInterface.class).setTemplateContext(ApprovalCommonActivity.this, temps.get(0).getId());
				}else{
					// No templates: the generic title is shown and the context stays empty.
					mTextViewTitle.setText(R.string.approval_common);
				}
			}
		});
	}
	
	@Override
	public Class<ApprovalCommon> getItemClass() {
		return ApprovalCommon.class;
	}

	@Override
	protected SetBaseAdapter<ApprovalCommon> onCreateSetAdapter() {
		return new ApprovalCommonAdapter();
	}

	@Override
	protected String getAddText() {
		return getString(R.string.approval_common_apply);
	}

	@Override
	public String getAddEventCode() {
		return "/approve/diyapprove/add";
	}

	@Override
	public String getApprovalEventCode() {
		return "/approve/diyapprove/approve";
	}

	@Override
	public String getDeleteEventCode() {
		return null;
	}

	@Override
	public String getModifyEventCode() {
		// Modify reuses the add code, so edits go to the same endpoint as new records.
		return "/approve/diyapprove/add";
	}

	@Override
	public String onGetLoadEventCode() {
		return "/approve/diyapprove/list";
	}

	@Override
	public void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		// A uid of "-1" left in the base values is removed, so no uid parameter is sent.
		if("-1".equals(values.get("uid"))){
			values.remove("uid");
		}
		// Put after the base values, so it replaces any templet_id already there.
		values.put("templet_id", WUtils.getTemplateId(this));
	}
	
	@Override
	protected void onInitLaunchFillActivityBundle(Bundle bundle) {
		super.onInitLaunchFillActivityBundle(bundle);
		bundle.putBoolean("check_use", true);
	}
	
	/**
	 * Row adapter: base approval rendering, then the applicant/template label and one text row per
	 * custom field.
	 */
	private static class ApprovalCommonAdapter extends ApprovalSetAdapter<ApprovalCommon>{
		@Override
		protected void onUpdateView(ApprovalCommon item,ViewHolder vh,View v) {
			super.onUpdateView(item, vh, v);
			// Example: uname "sales1" with template "Trip" shows "sales1-Trip"; an empty template
			// name shows "sales1" alone.
			String name = TextUtils.isEmpty(item.templet_name) ? item.uname : item.uname+"-"+item.templet_name;
			vh.mTextViewInfo.setText(name);
			vh.mTextViewType.setVisibility(View.GONE);
			
			LinearLayout layout = vh.mLayoutCustom;
			layout.setVisibility(item.diy_show_list.size()>0?View.VISIBLE:View.GONE);
			// Row views are recycled, so children from the previous item are removed before this
			// item's are added.
			layout.removeAllViews();
			for(ApprovalCustom custom : item.diy_show_list){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// getChildCount is read before each add, so the first field gets no margin and
				// every later one 10dp.
				lp.topMargin = layout.getChildCount() > 0 ? SystemUtils.dipToPixel(layout.getContext(), 10):0;
				// convertView is passed as null, so each field row is inflated fresh.
				layout.addView(getCustomView(vh.mLayoutCustom,null,custom),lp);
			}
		}
		
		public View getCustomView(View parent, View convertView,ApprovalCustom item) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.approval_custom_text);
			}
	        SimpleViewHolder holder = SimpleViewHolder.get(convertView);
	        // Null data shows as an empty value, e.g. title "Days" gives "Days : ".
	        String value = item.data == null ? "" : item.data;
	        holder.setText(R.id.tvText, item.title+" : "+value);
	        return convertView;
		}
	}
}
