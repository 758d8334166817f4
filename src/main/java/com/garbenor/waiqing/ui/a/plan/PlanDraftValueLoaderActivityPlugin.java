/*
 * Marks list text views whose plan-client id has a saved draft by putting a draft label in front
 * of their text. The base loader checks the draft table in the background for each key, and
 * onUpdateView then applies the label. A bidirectional map records which view currently shows
 * which id. The text each view had before the label is kept per id, so the label can be put back
 * or removed. Add-draft and delete-draft events update the cached result and redraw the bound view
 * without reading the database again.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.garbenor.common.valueloader.AdapterViewValueLoader;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.db.XDB;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.ui.a.draft.Draft;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;

public class PlanDraftValueLoaderActivityPlugin
extends AdapterViewValueLoader<TextView, String, Boolean>
implements ActivityBasePlugin,BaseActivity.ActivityEventHandler{
	
	private BaseActivity mActivity;
	/**
	 * The map is bidirectional so that an id from an event can find its view.
	 */
	private DualHashBidiMap<TextView, String> mMapViewToId = new DualHashBidiMap<TextView, String>();
	private HashMap<String, CharSequence> mMapIdToOldText = new HashMap<String, CharSequence>();
	
	public PlanDraftValueLoaderActivityPlugin(BaseActivity activity){
		mActivity = activity;
		
		mActivity.registerActivityEventHandlerEx(WQEventCode.Notify_AddPlanDraft, this);
		mActivity.registerActivityEventHandlerEx(WQEventCode.Notify_DeletePlanDraft, this);
	}
	
	@Override
	protected Boolean doInBackground(String key) {
		// Uses the same table name that PlanDraftHandler builds from the activity's function id,
		// so drafts saved there are found here.
		Draft draft = XDB.getInstance().readById(PlanDraftHandler.getSimpleTableName(WUtils.getFunId(mActivity)),
				key,
				true);
		return draft != null;
	}

	@Override
	public void onUpdateView(TextView view, String key, Boolean value) {
		final String id = key;
		
		final CharSequence text = view.getText();
		// The text is saved before the label is added, so event handling can restore it before
		// applying or dropping the label.
		mMapIdToOldText.put(id, text);
		if(value){
			SpannableStringBuilder ssb = WUtils.buildDraftShowString();
			ssb.append(text);
			view.setText(ssb);
		}
	}

	@Override
	protected void putHolder(TextView holder, String key) {
		super.putHolder(holder, key);
		
		// Drops any older view bound to this key before binding the new holder.
		mMapViewToId.removeValue(key);
		mMapViewToId.put(holder, key);
	}

	@Override
	protected void removeHolder(TextView holder) {
		super.removeHolder(holder);
		
		mMapViewToId.remove(holder);
	}
	
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.getEventCode() == WQEventCode.Notify_AddPlanDraft){
			// Index 1 is the plan-client id that PlanDraftHandler sends with the event.
			String id = (String) event.getParamAtIndex(1);
			if(!TextUtils.isEmpty(id)){
				// The cached result is replaced with true. The plain text is then restored before
				// the label is applied again, so the label does not appear twice.
				removeCache(id);
				
				TextView textView = mMapViewToId.getKey(id);
				if(textView != null){
					addCache(id, true);
					CharSequence old = mMapIdToOldText.get(id);
					if(old != null){
						textView.setText(old);
						onUpdateView(textView,id,true);
					}
				}
			}
		}else if(event.getEventCode() == WQEventCode.Notify_DeletePlanDraft){
			String id = (String) event.getParamAtIndex(1);
			if(!TextUtils.isEmpty(id)){
				removeCache(id);
				
				TextView textView = mMapViewToId.getKey(id);
				if(textView != null){
					// The cached result becomes false, and restoring the saved plain text removes
					// the label.
					addCache(id, false);
					CharSequence old = mMapIdToOldText.get(id);
					if(old != null){
						textView.setText(old);
					}
				}
			}
		}
	}
	
}
