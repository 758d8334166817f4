/*
 * Saves, deletes and reads form drafts for one plan client in a per-function database table, keyed
 * by the plan-client id. Saves and deletes run on a background thread and then fire an add-draft
 * or delete-draft event whose last parameter is the plan-client id. The list and value-loader
 * plugins listen for these events. Reads run on the calling thread.
 */
package com.garbenor.waiqing.ui.a.plan;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.ui.a.draft.Draft;
import com.garbenor.waiqing.ui.a.draft.DraftHandler;
import com.garbenor.waiqing.ui.a.draft.DraftManager;

import java.util.HashMap;
import java.util.List;

public class PlanDraftHandler implements DraftHandler{
	
	private String mTableName;
	private String mPlanCliId;
	
	public PlanDraftHandler(String tableName,String cliId){
		mTableName = tableName;
		mPlanCliId = cliId;
	}
	
	/**
	 * Builds the table name from the function id; for example, funId "12" gives "plan_12".
	 */
	public static String getSimpleTableName(String funId){
		return "plan_"+funId;
	}

	@Override
	public void saveDraft(final Class<? extends BaseItem> clazz, String id,final HashMap<String, String> mapPropertys) {
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				// The draft is keyed by the plan-client id, not by the id passed in, so
				// updateOrInsert leaves at most one row per plan client in this table.
				Draft draft = new Draft(mPlanCliId, mapPropertys);
				XDB.getInstance().updateOrInsert(mTableName, draft);
				AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_AddPlanDraft,
						draft.toItem(clazz),mPlanCliId);
			}
		});
	}

	@Override
	public void deleteDraft(Class<? extends BaseItem> clazz, final String cacheId) {
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				// Deletes by the plan-client id. cacheId is only forwarded in the event, so
				// listeners can remove the matching list row.
				XDB.getInstance().delete(mTableName, mPlanCliId);
				AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_DeletePlanDraft, cacheId,mPlanCliId);
			}
		});
	}
	
	@Override
	public <T extends BaseItem> List<T> readDrafts(Class<T> clazz) {
		final List<Draft> localList = XDB.getInstance().readAll(mTableName,true);
        return DraftManager.<T>draftToItems(mTableName, clazz,localList);
	}
	
	/**
	 * Returns null when clazz is null or when no draft exists for this plan client.
	 */
	public <T> T readDraft(Class<T> clazz){
		T t = null;
		if(clazz != null){
			Draft draft = XDB.getInstance().readById(mTableName, mPlanCliId, true);
			if(draft != null){
				t = draft.toItem(clazz);
			}
		}
		return t;
	}

}
