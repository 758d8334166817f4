package com.garbenor.waiqing.ui.a.draft;

import com.garbenor.core.IDObject;
import com.garbenor.utils.FileHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One stored row holding the drafts of several item classes that belong together (e.g. the child
 * modules of one shop inspection). Each child is keyed by its item class name.
 */
public class DraftGroup extends IDObject{

	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, Draft> mDrafts = new LinkedHashMap<String, Draft>();

	public DraftGroup(String id){
		super(id);
	}

	/**
	 * The child key of an item class is its class name, so the class can be found again from it.
	 */
	public static String getChildDraftId(Class<?> cls){
		return cls == null ? null : cls.getName();
	}

	public void addDraft(String childDraftId,Draft draft){
		mDrafts.put(childDraftId, draft);
	}

	public Draft getDraft(String childDraftId){
		return childDraftId == null ? null : mDrafts.get(childDraftId);
	}

	public Draft removeDraft(String childDraftId){
		return mDrafts.remove(childDraftId);
	}

	public int getDraftCount(){
		return mDrafts.size();
	}

	public Map<String, Draft> getDrafts(){
		return mDrafts;
	}

	/**
	 * The child draft as an item of the class named by its key, or null when there is no such
	 * child or the class is unknown.
	 */
	@SuppressWarnings("unchecked")
	public <T> T toItem(String childDraftId){
		Draft draft = getDraft(childDraftId);
		if(draft == null){
			return null;
		}
		try {
			Class<?> cls = Class.forName(childDraftId);
			return (T)draft.toItem(cls);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Removes the files (photos ...) kept in the draft folders of every child and empties the
	 * group.
	 */
	public void delete(){
		for(Map.Entry<String, Draft> e : new HashMap<String, Draft>(mDrafts).entrySet()){
			Draft d = e.getValue();
			if(d != null && d.getId() != null){
				FileHelper.deleteFolder(DraftManager.getDraftFolder(e.getKey(), d.getId()));
			}
		}
		mDrafts.clear();
	}
}
