/*
 * Turns a FillActivity form into an offline save-and-upload flow. It hides the normal submit
 * button, routes submit through requestSave, and adds delete, save and upload tab buttons whose
 * ids come from buildOfflineTabBtnId. Plan forms (PlanFillActivityProtocol) get upload plus an
 * optional delete, refill their fields when offline upload data changes, and recheck empty info
 * items after pull-to-refresh. Other forms get delete, save and upload, or save only, and then
 * only if every OfflineTabButtonPlugin agrees. Any OfflineSaveIntercepter plugin can veto saving
 * and uploading.
 */
package com.garbenor.waiqing.ui.offline;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class OfflineFillActivityPlugin extends ActivityPlugin<FillActivity> implements TabButtonClickActivityPlugin,HttpParamActivityPlugin
	,PlanPatCliIdGeneratePlugin,BaseActivity.ActivityEventHandler,FillActivity.SubmitExecutor,PullToRefreshPlugin.PullToRefeshStatusListener{

	/**
	 * Ids embed the localized text. For example, if R.string.upload resolves to "Upload", the id
	 * is "offline-Upload"; the same textId always maps to the same id, so the lookups in
	 * onTabButtonClicked match.
	 */
	public static String buildOfflineTabBtnId(int textId){
		return "offline-"+WUtils.getString(textId);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);		
		mActivity.getFillSubmitButtonInterface().setIsShow(false);
		// Makes onExecuteSubmit, and thus requestSave, the activity's submit path.
		mActivity.setSubmitExecutor(this);

		TabButtonAdapter adapter = mActivity.getTabButtonAdapter();
		if(adapter!=null){
			if(mActivity instanceof PlanFillActivityProtocol){
				WUtils.showView(mActivity, R.id.hlv);
				final String tabIdDelete = buildOfflineTabBtnId(R.string.delete);
				PlanFillActivityProtocol protocol = (PlanFillActivityProtocol) mActivity;
				// Plan type 1 gets no delete button. Other plans get one that stays hidden until a
				// patCliId exists; onPlanPatCliIdGenerated reveals it.
				if(protocol.getPlanType() != 1){
					adapter.addItem(new TabButtonAdapter.TabButtonInfo(tabIdDelete,
							WUtils.getString(R.string.delete), R.drawable.tab2_btn_del));
					if(TextUtils.isEmpty(protocol.getPatCliId())){
						adapter.hideItem(tabIdDelete);
					}
				}
				mActivity.getPullToRefreshPlugin().addPullToRefreshStatusListener(this);

				adapter.addItem(new TabButtonAdapter.TabButtonInfo(
						mActivity.addCheckInfoItemEmptyTabBtnTextId(buildOfflineTabBtnId(R.string.upload)), WUtils.getString(R.string.upload), R.drawable.tab_btn_upload));
				mActivity.registerActivityEventHandlerEx(OfflineManager.Event_Notify_OfflineUploadDataUpdated, this);
				mActivity.checkInfoItemEmpty();
			}else{
				// With no OfflineTabButtonPlugin registered, allOffline stays true and the buttons
				// are added.
				boolean allOffline = true;
				for(OfflineTabButtonPlugin p : mActivity.getPlugins(OfflineTabButtonPlugin.class)){
					if(!p.isAddOfflineTabButton()){
						allOffline = false;
					}
				}
				if(allOffline){
					if (mActivity.isModify()) {
						adapter.addItem(new TabButtonAdapter.TabButtonInfo(
								buildOfflineTabBtnId(R.string.delete),WUtils.getString(R.string.delete), 
								R.drawable.tab2_btn_del));
						adapter.addItem(new TabButtonAdapter.TabButtonInfo(
								mActivity.addCheckInfoItemEmptyTabBtnTextId(buildOfflineTabBtnId(R.string.save)), 
								WUtils.getString(R.string.save),
								R.drawable.tab_btn_done));

						// Upload is offered by default unless the intent explicitly sets
						// Extra_CanUpload to false.
						if (mActivity.getIntent().getBooleanExtra(OfflineManager.Extra_CanUpload, true)) {
							adapter.addItem(new TabButtonAdapter.TabButtonInfo(
                                    mActivity.addCheckInfoItemEmptyTabBtnTextId(buildOfflineTabBtnId(R.string.upload)),
                                    WUtils.getString(R.string.upload),
                                    R.drawable.tab_btn_upload));
						}
					} else {
						adapter.addItem(new TabButtonAdapter.TabButtonInfo(
								mActivity.addCheckInfoItemEmptyTabBtnTextId(buildOfflineTabBtnId(R.string.save)), 
								WUtils.getString(R.string.save),
								R.drawable.tab_btn_done));
					}
				}
			}
		}	
	}
	
	@Override
	public boolean onExecuteSubmit(FillActivity fillActivity) {
		return requestSave();
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {		
		if(event.isEventCode(OfflineManager.Event_Notify_OfflineUploadDataUpdated)){
			// Replaces the form's field values with the HTTP values of the updated upload data.
			OfflineUploadData offlineData = event.findParam(OfflineUploadData.class);
			mActivity.setFieldsItemValues(new Propertys(offlineData.mHttpValues));
		}
	}

	@Override
	public void onPlanPatCliIdGenerated(String patCliId) {
		mActivity.getTabButtonAdapter().showItem(buildOfflineTabBtnId(R.string.delete));
		mActivity.checkInfoItemEmpty();
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo tabButtonInfo) {
		// Uploading needs no veto and either a plan form or modify mode; otherwise control falls
		// through to return false. A save is issued first when a save button exists, then the
		// upload is requested and the form closes.
		if(tabButtonInfo.getId().equals(buildOfflineTabBtnId(R.string.upload))){
			if(!interceptSaveOfflineData()){
				if(mActivity instanceof PlanFillActivityProtocol
						|| mActivity.isModify()){
					if(adapter.findTabButtonInfo(buildOfflineTabBtnId(R.string.save)) != null){
						mActivity.requestSaveOfflineUploadData();
					}
					OfflineManager.getInstance().requestUploadData(mActivity.getParentFunId(), getOfflineDataId());
					mActivity.finish();
					return true;
				}
			}
		}else if(tabButtonInfo.getId().equals(buildOfflineTabBtnId(R.string.save))){
			return mActivity.requestSubmit();
		}else if(tabButtonInfo.getId().equals(buildOfflineTabBtnId(R.string.delete))){
			// Returns true at once; the deletion and finish happen only if the positive button is
			// pressed.
			mActivity.showYesNoDialog(R.string.yes, R.string.no, R.string.dialog_delete_msg, 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_POSITIVE){
								OfflineManager.getInstance().deleteUploadData(mActivity.getParentFunId(), getOfflineDataId()
										, mActivity.generateOfflineTag());
								mActivity.finish();
							}
						}
					});
			return true;
		}
		return false;
	}

	/**
	 * Returns false only when vetoed. Otherwise the dialog is shown, and RESULT_OK is set and the
	 * offline save requested straight away, without waiting for a dialog click. The dialog then
	 * either finishes the form (modify) or defers to the activity's hook (new record).
	 */
	private boolean requestSave(){
		if(!interceptSaveOfflineData()){	
			if(mActivity.isModify()){
				OfflineUtils.showSaveOfflineSuccessDialog(mActivity, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.finish();
					}
				});
			}else{
				OfflineUtils.showSaveOfflineSuccessDialog(mActivity, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.onOfflineSaveSuccessDialogBtnClicked();
					}
				});
			}
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.requestSaveOfflineUploadData();
			return true;
		}
		return false;
	}
	
	/**
	 * Plan forms are keyed by patCliId, other forms by the activity's own offline id.
	 */
	public String getOfflineDataId(){
		return mActivity instanceof PlanFillActivityProtocol?
				((PlanFillActivityProtocol)mActivity).getPatCliId() : mActivity.getOfflineDataId();
	}
	
	/**
	 * Stops at the first interceptor that returns true.
	 */
	public boolean interceptSaveOfflineData(){
		for(OfflineSaveIntercepter i : mActivity.getPlugins(OfflineSaveIntercepter.class)){
			if(i.onInterceptSaveOfflineData()){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		// Only for new records saved offline: a missing or empty location gets a placeholder text.
		if(mActivity.isSavingOffline() && !mActivity.isModify()){
			if(TextUtils.isEmpty(params.get("location"))){
				params.put("location", WUtils.getString(R.string.offline_no_location));
			}
		}
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		mActivity.checkInfoItemEmpty();
	}

	@Override
	public void onOneRefreshEventEnd(Event event) {
	}

	@Override
	public void onPullUpLoadEventEnd(Event event) {
	}

	@Override
	public void onBottomLoadEventEnd(Event event) {
	}

	/**
	 * Lets another plugin suppress the offline tab buttons on non-plan forms by returning false.
	 */
	public interface OfflineTabButtonPlugin extends ActivityBasePlugin{
		boolean isAddOfflineTabButton();
	}
	
	public interface OfflineSaveIntercepter extends ActivityBasePlugin{
		boolean onInterceptSaveOfflineData();
	}

}
