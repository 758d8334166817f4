/*
 * Adds draft saving and deleting to a fill form screen. After creation it registers the
 * "/visit/draft" runner and, for new (non-modify) entries, adds a save-draft tab button, plus a
 * delete button when the form was opened from a draft. Saving writes form values through the
 * activity's DraftHandler and, for a new draft with a nonzero biz type, posts the current location
 * to "/visit/draft". A successful submit deletes the originating draft, and outgoing HTTP params
 * fall back to that draft's stored location.
 */
package com.garbenor.waiqing.ui.a.draft;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class DraftFillActivityPlugin extends ActivityPlugin<FillActivity> implements TabButtonClickActivityPlugin,
		HttpParamActivityPlugin, FillActivity.CheckInfoItemEmptyEndPlugin, FillActivity.SubmitListenerPlugin {

	/**
	 * A tab button's id is its resource string, matching the getString comparison in
	 * onTabButtonClicked.
	 */
	public static String getTabBtnId(int resId){
		return WUtils.getString(resId);
	}
	
	/**
	 * Draft the form was opened from via the "draft" extra. It stays null for fresh forms and in
	 * modify mode, and drives the draft id, deletion and the location fallback.
	 */
	private BaseItem mPhotoDraft;
	
	/**
	 * Param 0 is the biz type and the HashMap param holds location values; the time is sent in
	 * seconds. setSuccess is called only if doPost does not throw, and exceptions are just
	 * printed.
	 */
	private static class SaveDraftLocationRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {

			String bizType = event.getParamAtIndex(0).toString();
			RequestParams params = new RequestParams(event.findParam(HashMap.class));
			params.put("time", XApplication.getFixSystemTime() / 1000);
			params.put("biz_type", bizType);
			try {
				doPost(event, "/visit/draft",params);
				event.setSuccess(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		AndroidEventManager.getInstance().registerEventRunner("/visit/draft", new SaveDraftLocationRunner());
		if(mActivity.isModify() == false){
			mPhotoDraft = (BaseItem)mActivity.getIntent().getSerializableExtra("draft");
			TabButtonAdapter adapter = mActivity.getTabButtonAdapter();
			adapter.addItem(new TabButtonAdapter.TabButtonInfo(R.string.draft_save,R.drawable.tab_btn_draft));
			// The delete button uses the literal id "draft_delete" through the explicit-id
			// constructor, which is what onTabButtonClicked matches.
			if(mActivity.getIntent().hasExtra("draft")){
				adapter.addItem(new TabButtonAdapter.TabButtonInfo("draft_delete", 
						WUtils.getString(R.string.delete), R.drawable.tab2_btn_del)
						.setCombineIcon(R.drawable.tab2_btn_del_r)
						.setCombineTextColor(WUtils.getColor(R.color.red)));
			}
		}
	}

	@Override
	public void onHandleCheckInfoItemEmptyEnd(boolean bFinish) {
		TabButtonAdapter adapter = mActivity.getTabButtonAdapter();
		if(adapter.findTabButtonInfo(R.string.draft_save) != null){
			adapter.setEnableItem(R.string.draft_save, mActivity.checkDraftEnable());
		}
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter a, TabButtonAdapter.TabButtonInfo info) {
		if(info.getId().equals(mActivity.getString(R.string.draft_save))){
			// With a mocked location nothing is saved, but the click is still consumed.
			if(!mActivity.checkCurrentLocationIsMock()){
				saveDraft();
				// The dialog is not cancelable, so the only exit is OK, which returns RESULT_OK
				// with "save_draft" set and closes the form.
				mActivity.showYesNoDialog(R.string.ok, 0, R.string.draft_save_success, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("save_draft", true);
						mActivity.setResult(FillActivity.RESULT_OK,intent);
						mActivity.finish();
					}
				}).setCancelable(false);
			}
			return true;
		}else if(info.getId().equals("draft_delete")){
			WUtils.showDeleteDraftDialog(mActivity, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button deletes and closes the form.
					if(which == DialogInterface.BUTTON_POSITIVE){
						deleteDraft();
						mActivity.finish();
					}
				}
			});
			return true;
		}
		return false;
	}
	
	public void saveDraft(){
		// Without a draft class nothing is saved. The location push happens only for new drafts
		// with a nonzero biz type, without a progress dialog.
		Class clazz = mActivity.getDraftClass();
		if(clazz != null){
			DraftHandler handler = mActivity.getDraftHandler();
			String draftId = mPhotoDraft == null ? null : mPhotoDraft.getId();
			HashMap<String, String> map = mActivity.buildDraftValues(clazz,draftId);
			handler.saveDraft(clazz,mActivity.getBuildingDraftId(), map);
			if(mPhotoDraft == null){
				int bizType = mActivity.getBizType();
				if(bizType != 0){
					mActivity.pushEventNoProgress("/visit/draft", 
							bizType,
							WUtils.locationToMapValues(mActivity.getCurrentLocation(),null));
				}
			}
		}
	}

	@Override
	public void onSubmitSuccess(Event event) {
		deleteDraft();
	}
	
	public void deleteDraft(){
		// Does nothing for fresh forms; otherwise deletes by the draft item's runtime class and
		// id.
		if(mPhotoDraft != null){
			DraftHandler hander = mActivity.getDraftHandler(); 
			hander.deleteDraft(mPhotoDraft.getClass(), mPhotoDraft.getId());
		}
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> map) {
		// Copies the draft's stored location only when the map has no "lat" yet and the draft has
		// a non-empty "lat".
		if(mPhotoDraft != null
				&& map.containsKey("lat") == false
				&& TextUtils.isEmpty(mPhotoDraft.mPropertys.getStringValue("lat")) == false){
			WUtils.putLocationValues(map, mPhotoDraft.mPropertys);
		}
	}
}
