package com.garbenor.waiqing.ui.a.draft;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.FileHelper;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.BaseItem;

import java.util.HashMap;
import java.util.List;

/**
 * The default draft handler: one table per item class (suffixed "_funId" when the function stores
 * per function), one row per draft. Writes run in the background and raise Notify_AddDraft (the
 * item) or Notify_DeleteDraft (the id).
 */
public class DraftSimpleHandler implements DraftHandler{

	private String mFunId;

	public DraftSimpleHandler setFunId(String funId){
		mFunId = funId;
		return this;
	}

	protected String getTableName(Class<?> cls){
		String table = DraftManager.getTableName(cls);
		if(!TextUtils.isEmpty(mFunId)){
			table += "_" + mFunId;
		}
		return table;
	}

	@Override
	public void saveDraft(final Class<? extends BaseItem> clazz,final String id,final HashMap<String, String> values) {
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				values.put("save_time", String.valueOf(XApplication.getFixSystemTime() / 1000));
				Draft draft = new Draft(id, values);
				XDB.getInstance().updateOrInsert(getTableName(clazz), draft);
				try {
					AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_AddDraft, new Object[]{draft.toItem(clazz)});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void deleteDraft(final Class<? extends BaseItem> clazz,final String id) {
		XDB.getInstance().delete(getTableName(clazz), id, true); // at once: a list that reloads its drafts next (after an upload) no longer reads it
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				FileHelper.deleteFolder(DraftManager.getDraftFolder(clazz, id));
				AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_DeleteDraft, new Object[]{id});
			}
		});
	}

	@Override
	public <T extends BaseItem> List<T> readDrafts(Class<T> clazz) {
		String table = getTableName(clazz);
		List<Draft> drafts = XDB.getInstance().readAllOrderById(table, null, true, false);
		return DraftManager.draftToItems(table, clazz, drafts);
	}

	/**
	 * The draft stored with this id in the class's base table, as an item; null when none.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T readDraft(Class<?> cls,String id){
		if(cls == null || TextUtils.isEmpty(id)){
			return null;
		}
		Draft d = XDB.getInstance().readById(DraftManager.getTableName(cls), id, true);
		return d == null ? null : (T)d.toItem(cls);
	}
}
