/*
 * Stores work-report drafts in tables named per function id and template id, so drafts for
 * different templates stay apart. saveDraft and deleteDraft do their database and file work on a
 * background thread and then broadcast a Notify event. readDrafts reads on the caller's thread and
 * marks each draft's values. The static readDraft looks in the base table name only, without the
 * suffixes.
 */
package com.garbenor.waiqing.ui.workreport;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.FileHelper;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.ui.a.draft.Draft;
import com.garbenor.waiqing.ui.a.draft.DraftHandler;
import com.garbenor.waiqing.ui.a.draft.DraftManager;

import java.util.HashMap;
import java.util.List;

public class WorkReportDraftTempletHandler implements DraftHandler{
	private String mFunId,mTempletId;
	
	public WorkReportDraftTempletHandler(String funId,String templetId) {
		mFunId = funId;
		mTempletId = templetId;
	}

	@Override
	public void saveDraft(final Class<? extends BaseItem> cls,final String id,final HashMap<String, String> values) {
		XApplication.runOnBackground(new Runnable() {
			public void run() {
				// The save time is stored in seconds, as the fixed system time in milliseconds
				// divided by 1000.
				values.put("save_time", String.valueOf(XApplication.getFixSystemTime()/1000));
				values.put("draft_simple", "1");	//草稿保存标识
				Draft draft = new Draft(id, values);
				// updateOrInsert with the same id replaces an earlier draft instead of adding a
				// second one.
				XDB.getInstance().updateOrInsert(getTableName(cls), draft);
				try {
					// An exception from the notify event is printed and does not undo the stored
					// draft.
					AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_AddDraft, new Object[]{draft.toItem(cls)});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void deleteDraft(final Class<? extends BaseItem> cls,final String id) {
		XApplication.runOnBackground(new Runnable() {
			public void run() {
				// The table row is removed first, then the draft's folder, and only after that is
				// the deletion announced.
				XDB.getInstance().delete(getTableName(cls), id, true);
				FileHelper.deleteFolder(DraftManager.getDraftFolder(cls, id));
				AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_DeleteDraft, new Object[]{id});
			}
		});
	}

	@Override
	public <T extends BaseItem> List<T> readDrafts(final Class<T> cls) {
		List<Draft> drafts = XDB.getInstance().readAllOrderById(getTableName(cls), null, true, true);
		return DraftManager.draftToItems(getTableName(cls), cls, drafts,new DraftManager.DraftToItemCallback() {
			@Override
			public void onDraftToItem(Draft draft) {
				draft.getValues().put("draft_simple", "1");	//草稿保存标识
			}
		});
	}
	
	/**
	 * For example, a base name "T" with function id "5" and template id "8" gives "T_5_8". An
	 * empty part is left out, so with no function id the result is "T_8".
	 */
	private String getTableName(Class<?> clazz){
		StringBuffer sb = new StringBuffer();
		sb.append(DraftManager.getTableName(clazz));
		if (!TextUtils.isEmpty(mFunId)) {
			sb.append("_");
			sb.append(mFunId);
		}
		if (!TextUtils.isEmpty(mTempletId)) {
			sb.append("_");
			sb.append(mTempletId);
		}
		return sb.toString();
	}
	
	public static <T> T readDraft(Class<?> cls,String id){
		Draft d = (Draft) XDB.getInstance().readById(DraftManager.getTableName(cls), id, true);
		// Returns null when no draft with this id exists; otherwise the cast to T is unchecked.
		return d == null?null:(T)d.toItem(cls);
	}
}
