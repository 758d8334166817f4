/*
 * Configures the attendance-abnormality approval function with id "108". A static block registers
 * it with the app, along with its icons and remote UI title. The constructor hooks the instance up
 * as an app plugin, a function-id plugin and three chat message plugins. The class supplies the
 * filter bar for the abnormality list, a function-card button that opens that list, and message
 * handlers that turn chat JSON into apply items. The apply and modify message plugins share the
 * body type "presence_abnormal_link". The detail and modify codes point at the same
 * "/approve/abnormal/edit" endpoint the fill form uses.
 */
package com.garbenor.waiqing.ui.approval.abnormal;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.AddChatSendPlugin;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.main.FunctionCardButtonInfo;
import com.garbenor.waiqing.activity.main.FunctionCardProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.im.MessageApplyItem;
import com.garbenor.waiqing.im.MessageTypeJsonProcessor;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.im.ui.ModifyMessagePluginConfig;
import com.garbenor.waiqing.ui.a.filteritem.CustomFieldsFilterItemDataLoader;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SearchFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.StaffFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;
import com.garbenor.waiqing.ui.approval.ApplyMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.ApprovalFunctionConfiguration;
import com.garbenor.waiqing.ui.approval.ApprovalMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.ApprovalSearchActivity;
import com.garbenor.waiqing.ui.approval.ApprovalStatusFilterItem;
import com.garbenor.waiqing.ui.approval.ViewRangLookFilterItem;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class AbnormalFunctionConfiguration extends ApprovalFunctionConfiguration implements AddChatSendPlugin,FunctionCardProvider{

	static{
		// Runs once when the class is loaded, so registration depends on this class being loaded.
		WQApplication.registerFunctionInfo(R.string.fun_abnormal, R.drawable.main2_icon_108, R.drawable.main_floder_4, 
				new AbnormalFunctionConfiguration("108", AbnormalActivity.class)
				.setReflectPrefix(Abnormal.class.getName())
				.setUseSimpleRemoteUI(true, R.string.attendance_abnormal));
	}
	
	/**
	 * Registers the instance under the app and under its function id. It then wraps one config per
	 * message type, 260, 261 and 262, in a MessagePlugin.
	 */
	public AbnormalFunctionConfiguration(String pFunId, Class<?> pClass) {
		super(pFunId, pClass);
		manageAppPlugin(this);
		manageFunIdPlugin(pFunId, this);
		new MessagePlugin(new AbnormalMessagePlugin(pFunId));
		new MessagePlugin(new AbnormalApprovalMessagePluginConfig(pFunId));
		new MessagePlugin(new AbnormalModifyMessagePluginConfig(pFunId));
	}
	
	@Override
	public String getFunName() {
		return null;
	}
	
	@Override
	public Class<?> getFillActivityClass() {
		return null;
	}
	
	@Override
	public SendPlugin onCreateChatSendPlugin(ChatActivity pActivity) {
		return null;
	}
	
	@Override
	public void onCreateFilterItems(BaseActivity pActivity, List<FilterItem> pList) {
		// Filters are added in display order: search, visibility range, status, three time ranges,
		// abnormality type, applicant and approver.
		pList.add(createSearchFilterItem(pActivity));
		pList.add(new ViewRangLookFilterItem());
		pList.add(new ApprovalStatusFilterItem());
		
		// The submit-time and approval-time filters start with the "this month" label; the
		// clock-in date filter is labelled custom instead.
		String selectItemName = WUtils.getString(R.string.this_month);
		pList.add(new TimeFilterItem("time", WUtils.getString(R.string.abnormal_approval_apply_time))
		.setTimeQuickOptionDataContextCreator().addQuickOptionToday().addQuickOptionYesterday().addQuickOptionCurWeek().addQuickOptionCurMonth()
		.setTimeHttpKey("submit_time_start", "submit_time_end")
		.setSelectItemName(selectItemName));
		
		// Same quick options as the submit-time filter, but it sends approval_time_start and
		// approval_time_end.
		pList.add(new TimeFilterItem("approve_time", WUtils.getString(R.string.approval_apply_pass_time))
		.setTimeQuickOptionDataContextCreator().addQuickOptionToday().addQuickOptionYesterday().addQuickOptionCurWeek().addQuickOptionCurMonth()
		.setTimeHttpKey("approval_time_start", "approval_time_end")
		.setSelectItemName(selectItemName));
		
		// The clock-in date filter hides the all option, is limited to one year, and sets its
		// default other index to 3.
		pList.add(new TimeFilterItem("presence_day", WUtils.getString(R.string.attendance_clock_in_date))
		.setTimeQuickOptionDataContextCreator().setShowAll(false).setOneYear(true).addQuickOptionToday().addQuickOptionYesterday()
		.addQuickOptionCurWeek().addQuickOptionCurMonth().setDefaultOtherIndex(3)
		.setTimeHttpKey("presence_day_start", "presence_day_end")
		.setSelectItemName(WUtils.getString(R.string.custom)));
		
		// The getType path goes in as pData_name and "abnormal_type" as pApi_name. false means no
		// extra "not chosen" row is added.
		buildSimpleFilterItem(pActivity, pList,"abnormal_type",R.string.attendance_abnormal_style,"/approve/abnormal/getType","abnormal_type",false,"abnormal_type");
		pList.add(new StaffFilterItem("submit_id").setUserHttpKey("submit_id").setName(R.string.approval_apply_person));
		// Only the approver filter picks staff through OrgActivity.
		pList.add(new StaffFilterItem("approval_id").setUserHttpKey("approval_id").setLaunchClass(OrgActivity.class).setName(R.string.approval_approver));
	}
	
	/**
	 * The same string serves as the bundle's title and as the filter label; type 1 is passed to
	 * the search item.
	 */
	protected FilterItem createSearchFilterItem(BaseActivity pActivity){
		Bundle bundle = new Bundle();
		bundle.putString("title", pActivity.getString(R.string.abnormal_approval_search));
		return new SearchFilterItem(pActivity.getString(R.string.abnormal_approval_search), ApprovalSearchActivity.class)
		.setSearchBundle(bundle).setType(1);
	}
	
	/**
	 * Overload chain: this one adds to the list, the next one resolves the string resource, and
	 * the last one builds the item.
	 */
	public void buildSimpleFilterItem(BaseActivity pActivity, List<FilterItem> pList,String pFilterKey,int pFilterNameId,
			String pData_name,String pApi_name,boolean isNoChoose,String fieldsId){
		pList.add(buildSimpleFilterItem(pActivity, pFilterKey, pFilterNameId, pData_name, pApi_name, isNoChoose, fieldsId));
	}
	
	public FilterItem buildSimpleFilterItem(BaseActivity pActivity,String pFilterKey,int pFilterNameId,
			String pData_name,String pApi_name,boolean isNoChoose,String fieldsId){
		return buildSimpleFilterItem(pActivity, pFilterKey, pActivity.getString(pFilterNameId),pData_name, pApi_name, isNoChoose, fieldsId);
	}
	
	public FilterItem buildSimpleFilterItem(BaseActivity pActivity,String pFilterKey,String pFilterName,
			String pData_name,String pApi_name,boolean isNoChoose,String fieldsId){
		// Packs the data name and API name into the bundle handed to the multi-level picker.
		final Bundle bundle = ClientManageUtils.buildMultiLevelActivityParams(pData_name, pApi_name);
		SimpleFilterItem filterItem = new SimpleFilterItem(pFilterKey, pFilterName);
		// When requested, adds an extra row with id "0" carrying the no-choose label.
		if(isNoChoose){
			InfoItemAdapter.InfoItem infoItem = InfoItemAdapter.InfoItem.build("0", pActivity.getString(com.garbenor.waiqing.ui.common_module.R.string.no_choose));
			filterItem.addOtherInfoItem(infoItem);
		}
		// Options are loaded from custom fields with the given fields id, and choosing one opens
		// AbnormalMultilevelActivity with the bundle.
		filterItem.setFilterItemDataLoader(new CustomFieldsFilterItemDataLoader(pActivity).setFieldsId(fieldsId));
		return filterItem.setLaunchClass(AbnormalMultilevelActivity.class).setBundle(bundle);
	}
	
	@Override
	public void onCreateFunctionCardButtonInfo(String pFunId, BaseActivity pActivity, List<FunctionCardButtonInfo> pList) {
		// Adds a single button that opens the abnormality list with no extras.
		pList.add(new FunctionCardButtonInfo(
				pActivity.getString(R.string.attendance_abnormal_look_apply), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchActivity(pActivity, AbnormalActivity.class, null);
			}
		}));
	}
	
	static class AbnormalMessageProcessor extends MessageTypeJsonProcessor{
		@Override
		public void onHandleJson(JSONObject pJsonObject, XMessage pMessage, Message pPacket) {
			// Reads the JSON keys id, status, applyinfo, typename and explain into a
			// MessageApplyItem, with an empty string in the third position. The item is then
			// attached to the chat message.
			MessageApplyItem messageApplyItem = new MessageApplyItem(WUtils.safeGetString(pJsonObject, "id"),
					WUtils.safeGetString(pJsonObject, "status"), "", WUtils.safeGetString(pJsonObject, "applyinfo"),
					WUtils.safeGetString(pJsonObject, "typename"), WUtils.safeGetString(pJsonObject, "explain"));
			WQMessageUtils.setMessageApplyItem(pMessage, messageApplyItem);
		}
	}
	
	/**
	 * Config for apply messages, type 260, covering their detail loading, JSON handling and action
	 * endpoints.
	 */
	private static class AbnormalMessagePlugin extends ApplyMessagePluginConfig{
		public AbnormalMessagePlugin(String pFunId) {
			super(260, pFunId);
		}

		@Override
		public XHttpRunner getDetailRunner() {
			// Detail loading reuses the runner built by AbnormalDetailActivity.
			return AbnormalDetailActivity.createGetDetailRunner();
		}

		@Override
		public MessageTypeProcessor createMessageTypeProcessor() {
			return new AbnormalMessageProcessor();
		}

		@Override
		public String getBodyType() {
			return "presence_abnormal_link";
		}

		@Override
		public String getApprovalCode() {
			return "/approve/abnormal/approve";
		}

		@Override
		public String getDetailCode() {
			// Detail and modify share the edit endpoint that the fill form loads and submits
			// through.
			return "/approve/abnormal/edit";
		}

		@Override
		public String getModifyCode() {
			return "/approve/abnormal/edit";
		}

		@Override
		public String getDeleteCode() {
			return "/approve/abnormal/del";
		}
		
	}
	
	/**
	 * Config for approval messages, type 261, identified by their own body type.
	 */
	private static class AbnormalApprovalMessagePluginConfig extends ApprovalMessagePluginConfig{

		public AbnormalApprovalMessagePluginConfig(String pFunId) {
			super(261, pFunId);
		}

		@Override
		public String getBodyType() {
			return "abnormal_approve_link";
		}
	}
	
	/**
	 * Config for modify messages, type 262; it reuses the apply plugin's body type.
	 */
	private static class AbnormalModifyMessagePluginConfig extends ModifyMessagePluginConfig{

		public AbnormalModifyMessagePluginConfig(String pFunId) {
			super(262, pFunId);
		}

		@Override
		public String getBodyType() {
			return "presence_abnormal_link";
		}
	}
}
