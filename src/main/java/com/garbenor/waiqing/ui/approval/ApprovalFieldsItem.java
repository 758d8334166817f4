/*
 * Builds the approval field for both the fill screen and the detail screen of a function form. On
 * the fill screen it adds one section adapter for the chosen approvers and a second one holding
 * the add-approver row. That row gets a plugin over both adapters and a launch provider that opens
 * LeaderActivity. On the detail screen it picks a status adapter and a pass/no-pass button
 * provider based on the activity's item UI type, then wraps them in a detail plugin. That plugin
 * is registered both as a plugin and as the handler for the interface's approve event code. The
 * fluent setters must run before the build calls, which read the stored title, status providers,
 * setting provider and interface.
 */
package com.garbenor.waiqing.ui.approval;

import android.view.View;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.choose.LeaderActivity;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.baseui.XScreenView;
import com.garbenor.waiqing.ui.a.fieldsitem.DividerFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.List;

public class ApprovalFieldsItem extends FieldsItem{
	
	public ApprovalFieldsItem(String id){
		super(id);
	}
	
	/**
	 * Maps a status key to the provider that draws that status; it is created on the first
	 * addStatusUIProvider call, so it stays null when none is added, and it is handed by reference
	 * to the detail adapter.
	 */
	private HashMap<String, ApproveStatusUIProvider> mMapStatusToUIProvider;
	private ApprovalFieldsDetailActivityPlugin.ApprovalSettingProvider mSettingProvider;
	/**
	 * The default title comes from resources; the detail build uses it as the divider name in
	 * DetailVersion2 and as the adapter title otherwise.
	 */
	private CharSequence mTitle = WUtils.getString(R.string.approval_status);
	private ApprovalFieldsDetailActivityPlugin.ApprovalInterface mInterface;
	
	public ApprovalFieldsItem setApproverSettingProvider(ApprovalFieldsDetailActivityPlugin.ApprovalSettingProvider provider){
		mSettingProvider = provider;
		return this;
	}
	
	public ApprovalFieldsItem setTitle(CharSequence charSequence){
		mTitle = charSequence;
		return this;
	}
	
	public ApprovalFieldsItem setDetailApprovalInterface(ApprovalFieldsDetailActivityPlugin.ApprovalInterface i){
		mInterface = i;
		return this;
	}
	
	/**
	 * Adding a second provider for a status that is already present replaces the first, because
	 * HashMap.put overwrites the entry.
	 */
	public ApprovalFieldsItem addStatusUIProvider(String status,ApproveStatusUIProvider statusUIProvider){
		if(mMapStatusToUIProvider == null){
			mMapStatusToUIProvider = new HashMap<String, ApproveStatusUIProvider>();
		}
		mMapStatusToUIProvider.put(status, statusUIProvider);
		return this;
	}
	
	@Override
	public void onBuildFillItem(FillActivity fillActivity,
			InfoItemAdapter adapter) {
		InfoItemAdapter approverInfoItemAdapter = fillActivity.createInfoItemAdapter();
		// In FillVersion2 a non-collapsible divider is built into the outer adapter before the
		// approver section is added, so the divider sits above it; the approver adapter also gets
		// the Version2 row view.
		if(fillActivity.getItemUIType() == ItemUIType.FillVersion2){
			new DividerFieldsItem(getId()+"_divider")
				.setFillCanCollapse(false)
				.setName(R.string.approval_process)
				.buildFillItem(fillActivity, adapter);
			approverInfoItemAdapter.setDefaultViewProvider(new ApprovalFieldsFillItemVersion2ViewProvider());
		}
		// Sections are added in order: approvers first, then the adapter holding the add-approver
		// row.
		fillActivity.addAdapterToSection(approverInfoItemAdapter);
		
		InfoItemAdapter addApproverItemAdapter = new InfoItemAdapter();
		fillActivity.addAdapterToSection(addApproverItemAdapter);
		fillActivity.addIgoneDraftId(getId());
	
		// The plugin receives the field id and both adapters and is attached to the add-approver
		// row through idPlugin.
		ApprovalFieldsFillActivityPlugin domPlugin = new ApprovalFieldsFillActivityPlugin(getId(), approverInfoItemAdapter, addApproverItemAdapter);
		// The add-approver row follows the same UI-type check for its view provider (the Version2
		// one is given the approver adapter) and is built into addApproverItemAdapter rather than
		// the outer adapter.
		new FillActivity.FillItemBuilder(buildFillInfoItem(fillActivity.getItemUIType()).viewProvider(fillActivity.getItemUIType() == ItemUIType.FillVersion2 ?
					new ApprovalFieldsFillActivityPlugin.AddApproverInfoItemViewProviderVersion2(approverInfoItemAdapter):
					new ApprovalFieldsFillActivityPlugin.AddApproverInfoItemViewProvider()), getFillInfoBuilder())
			.launchProvider(new ApprovalFieldsFillActivityPlugin.AddApproverLaunchProvider(LeaderActivity.class, true))
			.idPlugin(domPlugin)
			.build(addApproverItemAdapter, fillActivity);
	}

	@Override
	public void onBuildDetailItems(DetailActivity detailActivity,
			List<InfoItemAdapter.InfoItem> infoItemList) {
		String key_approver_status = getId();
		
		ApprovalStatusAdapter adapter;
		ApprovalFieldsDetailActivityPlugin.ApprovalButtonProvider approvalButtonProvider;
		ApprovalFieldsDetailActivityPlugin.SuggestionEditTextProvider suggestionEditTextProvider;
		// In DetailVersion2 a divider named by the title is built into getInfoItemAdapter(), and
		// the Version2 status adapter that wraps it also serves as the suggestion edit-text
		// provider; otherwise the Version1 button provider serves that role and the title is set
		// on the adapter instead.
		if(detailActivity.getItemUIType() == ItemUIType.DetailVersion2){
			DividerFieldsItem item = new DividerFieldsItem(key_approver_status + "_divider");
			item.setName(String.valueOf(mTitle));
			item.buildDetailItems(detailActivity, getInfoItemAdapter());
			ApprovalStatusAdapterVersion2 approvalStatusAdapterVersion2 = new ApprovalStatusAdapterVersion2(detailActivity, item);
			adapter = approvalStatusAdapterVersion2;
			approvalButtonProvider = new ApprovalButtonProviderVersion2(detailActivity);
			suggestionEditTextProvider = approvalStatusAdapterVersion2;
		}else{
			adapter = new ApprovalStatusAdapterVersion1(detailActivity);
			approvalButtonProvider = new ApprovalButtonProviderVersion1(detailActivity);
			// The cast holds because the object was just created as
			// ApprovalButtonProviderVersion1, which implements both interfaces.
			suggestionEditTextProvider = (ApprovalButtonProviderVersion1)approvalButtonProvider;
			adapter.setTitle(mTitle);
		}
		// The map is shared by reference, so providers added after this call are still seen; it is
		// null when none were added.
		adapter.mMapStatusToApproveStatusUIProvider = mMapStatusToUIProvider;
		detailActivity.addAdapterToSection(adapter);
		
		ApprovalFieldsDetailActivityPlugin plugin = new ApprovalFieldsDetailActivityPlugin(mInterface, mSettingProvider, adapter);
		plugin.setApprovalButtonprovider(approvalButtonProvider)
			.setSuggestionEditTextProvider(suggestionEditTextProvider);
		// The handler is keyed by the interface's event code, so setDetailApprovalInterface must
		// be called before the detail items are built.
		detailActivity.registerActivityEventHandlerEx(mInterface.getApproveEventCode(), plugin);
		detailActivity.registerPlugin(plugin);
	}
	
	public interface ApproveStatusUIProvider{
		public View onBuildStatusUI(ApprovalStatusAdapter adapter, ApprovalInfo approverInfo);
	}
	
	/**
	 * Inflates, on first use, a layout holding yes/no buttons and a suggestion edit text, and
	 * attaches it to the bottom of the screen's XScreenView.
	 */
	private static class ApprovalButtonProviderVersion1 
			implements ApprovalFieldsDetailActivityPlugin.ApprovalButtonProvider,ApprovalFieldsDetailActivityPlugin.SuggestionEditTextProvider{
		
		BaseActivity mActivity;
		View mSuggestionView;
		
		public ApprovalButtonProviderVersion1(BaseActivity a){
			mActivity = a;
		}

		@Override
		public void setIsShow(boolean isShow) {
			// Until a listener setter or getSuggestionEditText runs init, there is no view, so
			// show/hide requests are ignored.
			if(mSuggestionView == null){
				return;
			}
			if(isShow){
				// Showing also hides the view with id hlv; hiding does not bring that view back.
				WUtils.hideView(mActivity, R.id.hlv);
				mSuggestionView.setVisibility(View.VISIBLE);
			}else{
				mSuggestionView.setVisibility(View.GONE);
			}
		}

		@Override
		public boolean isShow() {
			return mSuggestionView.getVisibility() == View.VISIBLE;
		}

		@Override
		public void setPassButtonClickListener(View.OnClickListener v) {
			init();
			mSuggestionView.findViewById(R.id.approvalYes).setOnClickListener(v);
		}

		@Override
		public void setNoPassButtonClickListener(View.OnClickListener v) {
			init();
			mSuggestionView.findViewById(R.id.approvalNo).setOnClickListener(v);
		}

		@Override
		public void setButtonEnable(boolean isEnable) {
			// Before init has run, enabling or disabling the buttons does nothing.
			if(mSuggestionView != null){
				View btnYes = mSuggestionView.findViewById(R.id.approvalYes);
	        	View btnNo = mSuggestionView.findViewById(R.id.approvalNo);
	        	WUtils.setViewEnable(btnYes, isEnable);
	        	WUtils.setViewEnable(btnNo, isEnable);
			}
		}
		
		// Lazily inflates the suggestion view and attaches it to the bottom of the screen view
		private void init(){
			if(mSuggestionView == null){
				// mSuggestionView is null at this point, so getApprovalSuggestionView always
				// inflates a new layout here.
				mSuggestionView = getApprovalSuggestionView(mSuggestionView);
				if(mSuggestionView.getParent() == null){
					XScreenView xScreenView = (XScreenView) mActivity.findViewById(R.id.xscreen_view);
					// Without an xscreen_view the view stays detached but still holds listeners
					// and the edit text.
					if(xScreenView != null){
						xScreenView.addBottomView(mSuggestionView,0, new XScreenView.XScreenLayoutParams(XScreenView.XScreenLayoutParams.MATCH_PARENT, XScreenView.XScreenLayoutParams.WRAP_CONTENT));
					}
				}
			}
		}
		
		/**
		 * Returns the given view unchanged, or a freshly inflated approval_button_version1 layout
		 * when it is null.
		 */
		public View getApprovalSuggestionView(View view){
			if(view == null){
				view = SystemUtils.inflate(mActivity, R.layout.approval_button_version1);
			}
			return view;
		}

		@Override
		public EditText getSuggestionEditText() {
			init();
			return (EditText) mSuggestionView.findViewById(R.id.etSuggestion);
		}

	}
	
	/**
	 * Uses two bottom tab buttons with ids "pass" and "no_pass"; they are added hidden and appear
	 * only after setIsShow(true).
	 */
	private static class ApprovalButtonProviderVersion2 implements ApprovalFieldsDetailActivityPlugin.ApprovalButtonProvider{
		
		String mPassId = "pass";
		String mNoPassId = "no_pass";
		TabButtonAdapter mTabButtonAdapter;
		
		public ApprovalButtonProviderVersion2(BaseActivity a){
			mTabButtonAdapter = WUtils.initBottomTabUI(a);
			mTabButtonAdapter.addItem(mPassId, R.string.approval_pass, R.drawable.tab2_btn_agree);
			mTabButtonAdapter.addItem(mNoPassId, R.string.approval_nopass, R.drawable.tab2_btn_disagree);
			mTabButtonAdapter.hideItem(mPassId);
			mTabButtonAdapter.hideItem(mNoPassId);
		}

		@Override
		public void setIsShow(boolean isShow) {
			mTabButtonAdapter.showItem(mPassId, isShow);
			mTabButtonAdapter.showItem(mNoPassId, isShow);
		}

		@Override
		public boolean isShow() {
			// Reports true whether or not the tab buttons are currently shown.
			return true;
		}

		@Override
		public void setPassButtonClickListener(View.OnClickListener v) {
			TabButtonAdapter.TabButtonInfo tabButtonInfo = mTabButtonAdapter.findTabButtonInfo(mPassId);
			// If the tab button cannot be found, the listener is silently dropped.
			if(tabButtonInfo != null){
				tabButtonInfo.setClickListener(v);
			}
		}

		@Override
		public void setNoPassButtonClickListener(View.OnClickListener v) {
			TabButtonAdapter.TabButtonInfo tabButtonInfo = mTabButtonAdapter.findTabButtonInfo(mNoPassId);
			if(tabButtonInfo != null){
				tabButtonInfo.setClickListener(v);
			}
		}

		@Override
		public void setButtonEnable(boolean isEnable) {
			mTabButtonAdapter.setEnableItem(mPassId, isEnable);
			mTabButtonAdapter.setEnableItem(mNoPassId, isEnable);
		}
		
	}
}
