/*
 * Base detail screen for a single report record. onCreate takes the record from the intent's
 * "data" extra, or only its "id" with the first view hidden until loading. It lets subclasses set
 * URLs, codes and classes in onInitParams, then registers runners for a settings fetch and for the
 * detail GET and delete, and binds the modify code. Pull-down refresh loads the detail by id, and
 * onUpdateUI keeps the loaded record in mReport. The delete tab asks for confirmation before
 * pushing the delete event, and an OK return from the modify fill screen closes this screen when
 * ifJumpListActivityOnModifySuccess is true.
 */
package com.garbenor.waiqing.ui.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.http.impl.SimpleDeleteRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.common_modules.CommonUtils;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.location.LocationFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.location.LocationValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.time.TimeValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.pulltorefresh.SimplePullDownToRefreshPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ReportDetailActivity extends DetailActivity implements DetailActivity.UpdateUIActivityPlugin<Report>{

	protected Report mReport;
	protected String mId;
	protected String detail_url;
	protected String code_delete;
	protected String code_modify;
	protected Class<? extends ReportFillActivity> toFillClazz;
	protected Class<? extends Report> detailDataClazz;
	/**
	 * Request code for launching the fill screen to modify; onActivityResult matches results
	 * against it.
	 */
	protected final int REQUEST_CODE_MODIFY = 837;
	protected String mInfoItemLocationId = "location";
	protected int mInfoItemUName = R.string.report_uname;
	protected int mInfoItemTime = R.string.report_time;
	/**
	 * When true, an OK result from the modify screen finishes this activity instead of leaving the
	 * detail open.
	 */
	protected boolean ifJumpListActivityOnModifySuccess = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mReport = (Report) getIntent().getSerializableExtra("data");
		if(mReport == null){
			setIsHideViewFirstLoad(true);
			mId = getIntent().getStringExtra("id");
		}else{
			// Resets editmode to 0 on a record passed in before it is displayed.
			mReport.editmode = 0;
			mId = mReport.getId();
		}
		// Runs before super.onCreate so subclass-set fields such as detail_url, code_delete,
		// code_modify and detailDataClazz are in place for the registrations later in this method.
		onInitParams();
		super.onCreate(savedInstanceState);
		
		// Registers the settings request on the shared AndroidEventManager; the pull-down plugin
		// below loads it with the params from buildGoodsPicComSettingParams.
		AndroidEventManager.getInstance().registerEventRunner("/more/setting/get", 
				new SimpleRunner("/more/setting/get"));
		registerPlugin(new SimplePullDownToRefreshPlugin("/more/setting/get", new EventManager.OnEventListener() {
			
			@Override
			public void onEventRunEnd(Event event) {
				if(event.isSuccess()){
					// On success, stores the common setting for key "4" from the returned JSON
					// under the tag show_pic.
					setIdTag("show_pic", CommonUtils.getComSetting(event.findReturnParam(JSONObject.class), "4"));
				}
			}

		}).setParamProvider(new SimplePullToRefreshPlugin.LoadEventParamProvider() {
			
			@Override
			public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
				return CommonUtils.buildGoodsPicComSettingParams();
			}
		}));
		
		// The delete tab that onTabButtonClicked answers; DetailActivity.updateEditTabButton shows it as the record's is_del allows.
		mTabButtonAdapter.addItem(R.string.delete, R.drawable.tab2_btn_del);
		mTabButtonAdapter.hideItem(R.string.delete);
		initDefaultTabButton();
		registerPlugin(this);
		updateBaseItem(mReport);
		
		// The detail runner parses the reply into detailDataClazz; onPullDownToRefresh triggers it
		// with mId.
		mEventManager.registerEventRunner(detail_url, new SimpleGetDetailRunner(detail_url, detailDataClazz));
		mEventManager.registerEventRunner(code_delete, new SimpleDeleteRunner(code_delete));
		bindUpdateEventCode(code_modify);
	}
	
	protected void onInitParams(){}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleText = getTitleText();
	}
	
	public String getTitleText() {
		return FunUtils.getDetailTitle(this);
	}

	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.DetailVersion2;
	}

	@Override
	public void onPullDownToRefresh() {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("fun_id", WUtils.getParentFunId(this));
		// Sends mId along with the parent function id as fun_id to the detail event.
		pushEventRefresh(detail_url, mId,values);
	}

	@Override
	public void onAddFieldsItem() {
		
		// Picks the key for the client name field: the function's ReportInfoItemGroupCreator may
		// supply one, and a missing creator or an empty key falls back to "name".
		String k_name = null;
		ReportInfoItemGroupCreator infoCreator = 
				FunctionManager.getFunctionConfiguration(WUtils.getFunId(this))
					.getInterfaceHelper().getInterface(ReportInfoItemGroupCreator.class);
		if(infoCreator == null){
			k_name = "";
		}else{
			k_name = infoCreator.getClientNameKey();
		}
		if(TextUtils.isEmpty(k_name)){
			k_name = "name";
		}
		
		ClientManageUtils.createClientDetailFieldsItem(getItemUIType(), k_name).addToBuild(this);
		
		// The location field is added unless the function configuration sets has_location_fields
		// to false; when the value is absent, it defaults to true.
		if(FunctionManager.getFunctionConfiguration(WUtils.getFunId(this))
				.getValues().getBooleanValue("has_location_fields", true)){
			new LocationFieldsItem(mInfoItemLocationId)
				.setValuesDataContextCreator(new LocationValuesDataContextCreator())
				.addToBuild(this);
		}		
	}
	
	public void addUnameAndTimeFields(){
		// Overload that uses "uid" as the user key.
		addUnameAndTimeFields("uid");
	}
	
	public void addUnameAndTimeFields(String uidKey){
		// Adds a user field keyed by uidKey whose text comes from uname, then a time field whose
		// value is read from time.
		new SimpleFieldsItem(uidKey,mInfoItemUName)
			.setValuesDataContextCreator(new SimpleValuesDataContextCreator("uname"))
			.addToBuild(this);
		new SimpleFieldsItem("time",mInfoItemTime)
			.setValuesDataContextCreator(new TimeValuesDataContextCreator("time"))
			.addToBuild(this);
	}
	
	@Override
	public void onUpdateUI(Report t) {
		mReport = t;
	}
	
	@Override
	protected void onTabButtonClicked(TabButtonAdapter.TabButtonInfo info) {
		super.onTabButtonClicked(info);
		// Matches the tab whose id equals the localized delete label, the one added in onCreate.
		if(info.getId().equals(getString(R.string.delete))){
			showYesNoDialog(R.string.yes, R.string.no, 
					getString(R.string.dialog_delete_report_msg, getTitleTag()), new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button pushes the delete event for mId; any other choice
					// leaves the record untouched.
					if(which == DialogInterface.BUTTON_POSITIVE){
						pushEventSuccessFinish(code_delete, R.string.toast_delete_success,mId);
					}
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_MODIFY 
				&& resultCode == Activity.RESULT_OK 
				&& ifJumpListActivityOnModifySuccess){
			finish();
		}
	}
	
	protected String getTitleTag(){
		return FunUtils.getFunName(this);
	}
	
	@Override
	protected Class<?> getFillActivityClass(Bundle bundle) {
		// Uses toFillClazz when a subclass set it; otherwise it falls back to the fill screen
		// DetailActivity picks for the bundle.
		if(toFillClazz == null){
			return super.getFillActivityClass(bundle);
		}else{
			return toFillClazz;
		}
	}
	
	@Override
	protected int getLaunchFillActivityRequestCode(){
		// Fill screens launched for modification report back under REQUEST_CODE_MODIFY, which
		// onActivityResult checks.
		return REQUEST_CODE_MODIFY;
	}
	
}
