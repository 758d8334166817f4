/*
 * Saves and restores a draft of a FillActivity's field values in XDB. For an empty add screen that
 * allows drafts, onInitValue schedules a load that reads the stored group on a background thread
 * and fills empty, non-ignored fields back on the main thread. onDestroy writes the current values
 * under the same group id. Sending a non-modify request deletes the stored draft, and a later
 * failed event re-arms saving.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 常规草稿
 */
public class DefaultDraftFillActivityPlugin extends ActivityPlugin<FillActivity>
														implements BaseActivity.OnActivityEventEndPlugin,
														FillActivity.CheckShowCancelFillDialogPlugin,
														HttpParamActivityPlugin,
														FillActivity.InitValuePlugin{
	
	/**
	 * True while a draft is in play: it gates the save in onDestroy and suppresses the cancel-fill
	 * dialog.
	 */
	private boolean		mHadReadDraft;
	private boolean		mCanReadDraft;
	/**
	 * Set when a request deleted the draft, so that the next failed event restores mHadReadDraft
	 * and the values are saved again on destroy.
	 */
	private boolean		mWatchEvent;
	
	private static class DraftGroup extends IDObject{
		private static final long serialVersionUID = 1L;
		
		public HashMap<String, DataContext> mMapIdToDraft = new HashMap<String, DataContext>();

		public DraftGroup(String id) {
			super(id);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mHadReadDraft){
			DraftGroup dg = new DraftGroup(getDraftGroupId());
			dg.mMapIdToDraft.putAll(mActivity.buildCurrentDataContexts());
			if(dg.mMapIdToDraft.size() > 0){
				XDB.getInstance().updateOrInsert(dg, true);
			}
		}
	}
	
	@Override
	public boolean onCheckShowCancelFillDialog() {
		// While a draft is in play, leaving needs no confirmation because onDestroy keeps the
		// values.
		return !mHadReadDraft && mActivity.onCheckFillChange();
	}

	@Override
	public void onInitValue() {
		if(mActivity.isEmptyAdd()){
			mCanReadDraft = mActivity.mReadDraft;
			loadDefaultDraft();
		}
	}

	@Override
	public void onActivityEventEnd(Event event) {
		if(!event.isSuccess()){
			if(mWatchEvent){
				mWatchEvent = false;
				if(mCanReadDraft){
					mHadReadDraft = true;
				}
			}
		}
	}

	protected String getDraftGroupId(){
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(mActivity));
		// Keyed per activity class, or per class plus fun id when configured, so functions sharing
		// one fill class keep separate drafts.
		if(fc.isSaveDbByFunId()){
			return mActivity.getClass().getName() + "_" + fc.getFunId();
		}
		return mActivity.getClass().getName();
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> param) {
		if(!mActivity.isModify()){
			if(mHadReadDraft){
				deleteDraft();
				mWatchEvent = true;
			}
		}
	}

	public void deleteDraft(){
		// Cleared at once, before the background delete, so onDestroy does not re-save the values
		// just sent.
		mHadReadDraft = false;
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				XDB.getInstance().delete(getDraftGroupId(), DraftGroup.class, true);
			}
		});
	}
	
	protected void loadDefaultDraft(){
		mActivity.post(new Runnable() {
			
			@Override
			public void run() {
				// mCanReadDraft is read when the posted runnable runs, not when the load was
				// scheduled.
				if(mCanReadDraft){
					mHadReadDraft = true;
					XApplication.runOnBackground(new Runnable() {
						
						@Override
						public void run() {
							final DraftGroup dg = XDB.getInstance().readById(getDraftGroupId(), DraftGroup.class, true);
							if(dg != null){
								XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
									
									@Override
									public void run() {
										onDraftGroupReaded(dg);
									}
								});
							}
						}
					});
				}
			}
		});
	}
	
	private void onDraftGroupReaded(DraftGroup dg){
		List<String> list = mActivity.getFillItemIds();
		for(String id : list){
			DataContext dc = dg.mMapIdToDraft.get(id);
			// A draft value fills a field only if the field is still empty, so values set during
			// init win over the draft.
			if(dc != null 
					&& !mActivity.isIgoneDraftId(id)
					&& mActivity.checkEmpty(id)){
				mActivity.setDataContextUpdateUI(id, dc);
			}
		}
		mActivity.checkInfoItemEmpty();
	}

}
