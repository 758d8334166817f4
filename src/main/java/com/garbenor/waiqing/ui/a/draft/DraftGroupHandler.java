/*
 * Stores drafts as children of one DraftGroup record, identified by a group id, in a given XDB
 * table. Save and delete run on a background thread, read and rewrite the group, then fire
 * Notify_DraftGroupChanged with the group, child key and function id. The child key comes from the
 * item class. readDrafts runs on the caller's thread and returns only the child chosen by
 * setListDraftId.
 */
package com.garbenor.waiqing.ui.a.draft;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.db.XDB;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.BaseItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DraftGroupHandler implements DraftHandler{

	private String mFunId;
	private String mListDraftId;
	private String mGroupId;
	private String mGroupTableName;
	
	public DraftGroupHandler(String funId,String groupId,String tableName){
		mFunId = funId;
		mGroupId = groupId;
		mGroupTableName = tableName;
	}
	
	public DraftGroupHandler setListDraftId(String id){
		mListDraftId = id;
		return this;
	}
	
	@Override
	public void saveDraft(final Class<? extends BaseItem> clazz,final String id, final HashMap<String, String> map) {
		WQApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				// A missing group is created fresh, so the first save creates the record.
				DraftGroup group = XDB.getInstance().readById(mGroupTableName, mGroupId, true);
				if(group == null){
					group = new DraftGroup(mGroupId);
				}
				String childDraftId = DraftGroup.getChildDraftId(clazz);
				group.addDraft(childDraftId, new Draft(id, map));
				XDB.getInstance().updateOrInsert(mGroupTableName, group);
				
				AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_DraftGroupChanged,
						group,childDraftId,mFunId);
			}
		});
	}
	
	public void deleteGroup(){
		WQApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				DraftGroup group = XDB.getInstance().readById(mGroupTableName, mGroupId, true);
				if(group != null){
					group.delete();
					XDB.getInstance().delete(mGroupTableName, mGroupId);
				}
			}
		});
	}

	@Override
	public void deleteDraft(final Class<? extends BaseItem> clazz,final String id) {
		WQApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				DraftGroup group = XDB.getInstance().readById(mGroupTableName, mGroupId, true);
				if(group != null){
					String childDraftId = DraftGroup.getChildDraftId(clazz);
					group.removeDraft(childDraftId);
					// Removing the last child deletes the whole group record instead of storing an
					// empty group. The event still fires with the in-memory group.
					if(group.getDraftCount() == 0){
						XDB.getInstance().delete(mGroupTableName, mGroupId,true);
					}else{
						XDB.getInstance().updateOrInsert(mGroupTableName, group, true);
					}
					AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_DraftGroupChanged,
							group,childDraftId,mFunId);
				}
			}
		});
	}

	@Override
	public <T extends BaseItem> List<T> readDrafts(Class<T> clzz) {
		if(TextUtils.isEmpty(mListDraftId) == false){
			DraftGroup group = XDB.getInstance().readById(mGroupTableName, mGroupId, true);
			if(group != null){
				Draft draft = group.getDraft(mListDraftId);
				if(draft != null){
					List<T> list = new ArrayList<T>();
					list.add(draft.toItem(clzz));
					return list;
				}
			}
		}
		return null;
	}

}
