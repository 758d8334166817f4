package com.garbenor.waiqing.ui.a.draft;

import com.garbenor.waiqing.activity.fun.BaseItem;

import java.util.HashMap;
import java.util.List;

/**
 * Stores, removes and reads the drafts of a function.
 */
public interface DraftHandler {

	public void saveDraft(Class<? extends BaseItem> clazz,String id,HashMap<String, String> values);

	public void deleteDraft(Class<? extends BaseItem> clazz,String id);

	public <T extends BaseItem> List<T> readDrafts(Class<T> clazz);
}
