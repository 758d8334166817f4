/*
 * Adds plan deletion and duplicate-plan handling to a fill activity. The setters configure the
 * delete and add event codes, the dialog messages, whether finished plans can be deleted and which
 * field ids supply delete parameters. On attach it adds a delete tab button when the screen is
 * modifying a plan. A tap on that button confirms and sends the delete event. A 10001 error from
 * the add event triggers a confirmation that resends the add with is_merge set.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XException;
import com.garbenor.core.http.XHttpException;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlanAddActivityPlugin extends ActivityPlugin<FillActivity> 
	implements TabButtonClickActivityPlugin,BaseActivity.OnHandleXExceptionPlugin{

	private String mDeleteEventCode,mAddEventCode;
	private int mDeleteDialogMsg = R.string.plan_delete_plan_dialog_msg;
	private int mAddPlanRepeatDialogMsg = R.string.visit_plan_add_plan_exists_dialog_msg;
	private boolean mCanDeleteHasFinish;
	private List<String> mDeleteParamsFieldsIds;
	
	public PlanAddActivityPlugin setDeleteDialogMsg(int msgId){
		mDeleteDialogMsg = msgId;
		return this;
	}
	
	public PlanAddActivityPlugin setDeleteEventCode(String eventCode){
		mDeleteEventCode = eventCode;
		return this;
	}
	
	public PlanAddActivityPlugin setAddEventCode(String eventCode){
		mAddEventCode = eventCode;
		return this;
	}
	
	public PlanAddActivityPlugin setAddPlanRepeatDialogMsg(int msgId){
		mAddPlanRepeatDialogMsg = msgId;
		return this;
	}
	
	public PlanAddActivityPlugin setCanDeleteHasFinish(boolean can) {
		mCanDeleteHasFinish = can;
		return this;
	}
	
	public PlanAddActivityPlugin addDeleteParamFieldsId(String fieldsId) {
		if(mDeleteParamsFieldsIds == null) {
			mDeleteParamsFieldsIds = new ArrayList<String>();
		}
		mDeleteParamsFieldsIds.add(fieldsId);
		return this;
	}
	
	@Override
	protected void onAttachActivity(FillActivity activity) {
		super.onAttachActivity(activity);
		
		TabButtonAdapter tabButtonAdapter = activity.getTabButtonAdapter();
		
		// Deletion is offered only when modifying and a delete event code is set.
		if(activity.isModify() && false == TextUtils.isEmpty(mDeleteEventCode)){
			// If finished plans may be deleted, the button is always added; otherwise a loaded
			// item with has_finish true gets no button, and a missing item still gets one.
			if(mCanDeleteHasFinish){
				tabButtonAdapter.addItem(R.string.visit_deleteplan, R.drawable.tab_btn_delete);
			}else{
				BaseItem baseItem = (BaseItem) mActivity.getModifyDataOrDraft();
				if(baseItem != null){
					if(baseItem.mPropertys.getBooleanValue("has_finish") == false){
						tabButtonAdapter.addItem(R.string.visit_deleteplan, R.drawable.tab_btn_delete);
					}
				}else{
					tabButtonAdapter.addItem(R.string.visit_deleteplan, R.drawable.tab_btn_delete);
				}
			}
		}
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter tabButtonAdapter,
			TabButtonAdapter.TabButtonInfo tabButtonInfo) {
		// Tab buttons are matched by an id equal to the delete label's text.
		if(tabButtonInfo.getId().equals(mActivity.getString(R.string.visit_deleteplan))){
			mActivity.showYesNoDialog(R.string.ok, R.string.cancel, mDeleteDialogMsg, 
					new PositveButtonDialogClickListener() {
						@Override
						public void onPositiveButtonClicked(DialogInterface dialog) {
							Propertys propertys = new Propertys();
							// Each configured field id adds its http values to the delete
							// parameters, sent with the intent's "id" extra.
							if(mDeleteParamsFieldsIds != null){
								for(String deleteParamsFieldsId : mDeleteParamsFieldsIds){
									mActivity.buildHttpValues(deleteParamsFieldsId, propertys);
								}
							}
							mActivity.pushEventSuccessFinish(mDeleteEventCode, 
									R.string.toast_delete_success, 
									mActivity.getIntent().getStringExtra("id"),
									propertys.toMap());
						}
			});
			return true;
		}
		return false;
	}

	@Override
	public boolean onHandleXException(Event event, XException e) {
		// Error 10001: a plan already exists; offer to merge into it
		if(TextUtils.isEmpty(mAddEventCode) == false
				&& event.isEventCode(mAddEventCode)){
			if(e instanceof XHttpException){
				if(((XHttpException) e).getErrorId() == 10001){
					mActivity.showYesNoDialog(R.string.ok, R.string.cancel, mAddPlanRepeatDialogMsg, 
							new PositveButtonDialogClickListener() {
						@Override
						public void onPositiveButtonClicked(DialogInterface dialog) {
							// The add is rebuilt from the form's fill providers, then marked with
							// is_merge=1 and stripped of any token entry before being sent again.
							HashMap<String, String> map = mActivity.buildHttpValuesByFillProvider();
							map.put("is_merge", "1");
							map.remove("token");
							mActivity.pushEventSuccessFinish(mAddEventCode, R.string.toast_add_success,map);
						}
			});
					// Returning true marks this exception as handled here; other events or error
					// ids return false.
					return true;
				}
			}
		}
		return false;
	}

	
}
