/*
 * Shows a store-plan report screen whose tabs depend on which report modules the server says are
 * available. Setting the view type stores it and requests the module list from "/patrol/modules".
 * The result turns the known module keys into Module entries, fills the title drop-down and
 * selects the first one. Selecting a module rebuilds the tab, either straight away with the stored
 * view type or after an auth request for self-auth modules. Each child intent gets
 * ListActivityPlugin, which walks up the parent activities to reach this screen's find shower and
 * title-right view.
 */
package com.garbenor.waiqing.ui.shopinspection.reportdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseScreen;
import com.garbenor.core.Creator;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.XActivityGroup;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.activity.fun.FindActivityShower;
import com.garbenor.waiqing.activity.fun.PerspectiveTabActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.a.common_modules.CommonModulesPlugin;
import com.garbenor.waiqing.ui.a.draft.NoDraftListItemActivityPlugin;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.menu.TitleMenuAdapter;
import com.garbenor.waiqing.ui.a.menu.TitleMenuHelper;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.payment.PaymentRecordListActivity;
import com.garbenor.waiqing.ui.report.summary.SummaryActivity;
import com.garbenor.waiqing.ui.shopinspection.GetModulesRunner;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StorePlanReportDetailTabActivity extends PerspectiveTabActivity implements TitleMenuHelper.OnMenuSelectListener {
	
	private TitleMenuHelper mTitleMenuHelper;
	
	private List<Module> mModuleList = new ArrayList<StorePlanReportDetailTabActivity.Module>();
	
	private Module mModule;

	private HashMap<String, String> mMapIds = new HashMap<String, String>(); 
	
	private int mStorePlanReportViewType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		createSlidingActivityHelper(savedInstanceState);
		super.onCreate(savedInstanceState);
		if(getIntent().getBooleanExtra("add_find_btn", true)
				&& getFindActivityShower() != null){
			getFindStyle().addListActivityFindButton(getBaseScreen(), new FindActivityShower() {
				
				@Override
				public void showFindActivity(Bundle bundle) {
					// The shower may be called without a bundle, so an empty one is made for the
					// ids to go into.
					if(bundle == null){
						bundle = new Bundle();
					}
					bundle.putString("fun_id", mModule.funid);
					// The parent function id is only passed for modules that do not fetch their
					// own auth.
					if(mModule.mSelfAuth == false){
						bundle.putString("parent_fun_id", mModule.parentFunId);
					}
					Activity act = getCurrentActivity();
					// When the current tab is a group, the class recorded is that of the activity
					// showing inside it.
					if(act instanceof XActivityGroup){
						act = ((XActivityGroup) act).getCurrentActivity();
						if(act != null){
							bundle.putSerializable("class", act.getClass());
						}
					}
					getFindActivityShower().showFindActivity(bundle);
				}
			});
		}
		// Maps the module keys returned by the server to function ids, for example key "5" to
		// "15". Keys not listed here are dropped when the module list arrives.
		addHandleId("2", "12");
		addHandleId("3", "13");
		addHandleId("4", "14");
		addHandleId("5", "15");
		addHandleId("6", "16");
		addHandleId("7", "17");
		addHandleId("8", "22");
		addHandleId("9", "23");
		addHandleId("10", "18");
		addHandleId("11", "29");
		addHandleId("12", CommonModulesPlugin.FunId_ReportPayment);
		mTitleMenuHelper = new TitleMenuHelper();
		WUtils.setViewLayoutParamsHeight(mTextViewTitle, ViewGroup.LayoutParams.WRAP_CONTENT);
		mTitleMenuHelper.create(this, mTextViewTitle, this);
		mTitleMenuHelper.setDropArrowUpdater(new TitleMenuHelper.BottomDropArrowUpdater()).setDropDownArrowResId(R.drawable.nav2_btn_sort_down).setDropUpArrowResId(R.drawable.nav2_btn_sort_up);
		// The runner has to be registered before requestGetModules pushes this event code.
		AndroidEventManager.getInstance().registerEventRunner("/patrol/modules", new GetModulesRunner());
		// The find button stays hidden until a module this screen knows arrives.
		getFindStyle().hideListActivityFindButton();
	}
	
	private void addHandleId(String key, String funId){
		mMapIds.put(key, funId);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void requestGetModules(){
		showXProgressDialog();
		AndroidEventManager.getInstance().pushEventEx("/patrol/modules", this, getPatType());
	}
	
	@Override
	public void OnMenuSelected(String itemName) {
		// Finds the module whose display name matches the chosen menu item, skipping the module
		// that is already selected.
		for (StorePlanReportDetailTabActivity.Module module : this.mModuleList){
			if ((module.uname.equals(itemName)) && (!module.equals(this.mModule))){
				onModuleSelected(module);
			}
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A refresh rebuilds the current module's tab, and the refresh indicator is completed even
		// when no module has been selected yet.
		if (mModule != null){
			onModuleSelected(mModule);
		}
		completeRefresh();
	}
	
	protected void onModuleSelected(final Module module) {
		// Existing child activities are cleared before the new module's tab is built.
		clearActivitys();
		mModule = module;
		mTextViewTitle.setText(mModule.getTitle());
		if(module.mSelfAuth){
			showXProgressDialog();
			AndroidEventManager.getInstance().pushEventEx(WQEventCode.HTTP_GetAuth, new EventManager.OnEventListener() {
				
				@Override
				public void onEventRunEnd(Event event) {
					// ignore results for a module that is no longer selected
					if(module.funid.equals(mModule.funid)){
						dismissXProgressDialog();
						if(event.isSuccess()){
							// For self-auth modules, the child view type comes from the returned
							// auth, not from the stored view type.
							Auth auth = event.findReturnParam(Auth.class);
							initTab(module.mClass, WQApplication.isLeader());
							loadChildActivity(auth.getViewType());
						}else{
							handleEventFail(event);
						}
					}
				}
			}, module.funid);
		}else{
			dismissXProgressDialog();
			initTab(this.mModule.mClass, WQApplication.isLeader());
			loadChildActivity(mStorePlanReportViewType);
		}
	}
	
	private void loadChildActivity(int viewType){
		// Calls the superclass version directly, because this class's override would store the
		// type and request the module list again.
		super.handleViewType(viewType);
	}

	@Override
	public void handleViewType(int viewType) {
		// The view type is stored here so that modules that are not self-auth can use it later in
		// onModuleSelected.
		mStorePlanReportViewType = viewType;
		setViewType(mStorePlanReportViewType);
		requestGetModules();
	}

	@Override
	protected void addPublicExtras(Intent intent) {
		super.addPublicExtras(intent);
		intent.putExtra("fun_id", mModule.funid);
		// The parent function id is this screen's own function id, "26" unless a subclass
		// overrides it.
		intent.putExtra("parent_fun_id", getFunctionId());
		intent.putExtra("get_auth", false);
		// is_self_auth is only added for self-auth modules and is absent otherwise.
		if(mModule.mSelfAuth)
			intent.putExtra("is_self_auth", true);
		intent.putExtra("hide_add_btn", true);
		ActivityValueTransfer.addHttpMapValue(intent, "data_type", getDataType());
		ActivityValueTransfer.addContinueTransValue(intent, "data_type", getDataType());
		SystemUtils.addPluginClassName(intent, InputHttpValueActivityPlugin.class);
		SystemUtils.addPluginClassName(intent, NoDraftListItemActivityPlugin.class);
		// This plugin lets each child list activity find this screen through its parent chain.
		SystemUtils.addPluginClassName(intent, ListActivityPlugin.class);
	}

	protected void onGetModulesSuccess(List<String> modules) {
		mModuleList.clear();
		Module module;
		String funId;
		for(String str : modules){
			funId = mMapIds.get(str);
			// Keys with no entry in mMapIds give no module.
			if(TextUtils.isEmpty(funId)){
				continue;
			}else{
				module = new StorePlanReportDetailTabActivity.Module(str, funId, getFunctionId());
				// Only the payment module fetches its own auth when selected.
				if(funId.equals(CommonModulesPlugin.FunId_ReportPayment)){
					module.setSelfAuth(true);
				}
				mModuleList.add(module);
			}
		}
		
		TitleMenuAdapter adapter = mTitleMenuHelper.getAdapter();
		for (StorePlanReportDetailTabActivity.Module modul : this.mModuleList){
			adapter.addItem(modul.uname);
		}
		// With at least one module, the first one is highlighted and loaded without any user
		// choice.
		if (this.mModuleList.size() > 0){
			Module firstModule = this.mModuleList.get(0);
			adapter.setSelectItem(firstModule.uname);
			onModuleSelected(firstModule);
		}
		mTitleMenuHelper.updateTitle(false);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode("/patrol/modules")){
			dismissXProgressDialog();
			if(event.isSuccess()){
				List<String> modules = event.findReturnParam(List.class);
				// An empty list shows the no-modules view. A list with no known keys leaves
				// mModuleList empty, so the find button stays hidden.
				if(modules.size() > 0){
					onGetModulesSuccess(modules);
					if(mModuleList.size() > 0){
						getFindStyle().showListActivityFindButton();
					}
				}else{
					showNoModules();
				}
			}else{
				handleEventFail(event);
			}
		}
	}
	
	protected void showNoModules(){
		mTextViewTitle.setText(FunUtils.getFunName(getFunctionId()));
		mTextViewTitle.setClickable(false);
		mScreen.showFailView();
		// The failure text is only set while the activity is resumed.
		if(mIsResume){
			mScreen.setFailText(getString(R.string.store_plan_detail_no_modules));
		}
	}
	
	/**
	 * Sent both as an HTTP value and as a continue value on every child intent.
	 */
	protected String getDataType(){
		return "2";
	};
	
	@Override
	protected String getFunctionId() {
		return "26";
	}
	
	/**
	 * Passed as the argument of the "/patrol/modules" request.
	 */
	protected String getPatType(){
		return "1";
	}
	
	/**
	 * A report module: the id is the server key, funid is the mapped function id, and mClass and
	 * mFindClass are the tab and find activities.
	 */
	static class Module extends IDObject{
		
		private static final long serialVersionUID = 1L;

		Class<?> mClass;
		Class<?> mFindClass;
		
		String uname;
		
		String funid;
		
		String parentFunId;
		
		boolean mSelfAuth;
		
		public Module(String id, String funid, String parentFunId){
			super(id);
			this.parentFunId = parentFunId;
			this.funid = funid;
			Context ctx = XApplication.getApplication();
			// Known function ids get fixed classes or names. Anything left unset falls back to
			// FunUtils for the name and to the function configuration for both classes.
			if("16".equals(funid)){ 
				mClass = ReportArrivalTabActivity.class;
				mFindClass = Find2Activity.class;
			} else if ("17".equals(funid)) {
				uname = ctx.getString(R.string.report_tag_date);
			} else if("29".equals(funid)){
				uname = ctx.getString(R.string.report_summary);
				mClass = SummaryActivity.class;
				mFindClass = Find2Activity.class;
			} else if(CommonModulesPlugin.FunId_ReportPayment.equals(funid)){
				mClass = PaymentRecordListActivity.class;
			}
			if(TextUtils.isEmpty(uname)){
				uname = FunUtils.getFunName(funid, null);
			}
			if(mClass == null){
				mClass = FunctionManager.getFunctionConfiguration(funid).getListActivityClass(parentFunId);
			}
			if(mFindClass == null){
				mFindClass = FunctionManager.getFunctionConfiguration(funid).getFindActivityClass();
			}
		}
		
		public void setSelfAuth(boolean selfAuth){
			mSelfAuth = selfAuth;
		}

		public String getTitle() {
			// A parent name "P" and module name "M" give the title "P(M)".
			return FunUtils.getFunName(parentFunId) + "(" + uname + ")";
		}
		
	}
	
	/**
	 * Attached to each child activity so that it can use its StorePlanReportDetailTabActivity
	 * ancestor's find shower and title-right view.
	 */
	private static class ListActivityPlugin extends ActivityPlugin<BaseActivity>
	implements FindStyle.FindActivityShowerCreator , BaseActivity.BaseScreenPreCreatePlugin , Creator<View, Void>{
		
		@Override
		public FindActivityShower onCreateFindActivityShower() {
			Activity act = mActivity.getParent();
			// Walks up through nested parents, such as an activity group, until it reaches this
			// screen, and returns null if there is none.
			while(act != null){
				if(act instanceof StorePlanReportDetailTabActivity){
					return ((StorePlanReportDetailTabActivity)act).getFindActivityShower();
				}
				act = act.getParent();
			}
			return null;
		}

		@Override
		public void onBaseScreenPreCreate(BaseScreen screen) {
			// Registers this plugin as the "FindButton" creator, so the find button is placed in
			// the ancestor's title-right view.
			screen.getInterfaceHelper().setInterface(Creator.class, "FindButton", this);
		}

		@Override
		public View createObject(Void buttonid) {
			Activity act = mActivity.getParent();
			while(act != null){
				if(act instanceof StorePlanReportDetailTabActivity){
					return ((StorePlanReportDetailTabActivity)act).getBaseScreen().getViewTitleRight();
				}
				act = act.getParent();
			}
			return null;
		}

	}

}
