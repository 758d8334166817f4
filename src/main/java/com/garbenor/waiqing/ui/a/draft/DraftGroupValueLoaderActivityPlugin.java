package com.garbenor.waiqing.ui.a.draft;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.garbenor.common.valueloader.AdapterViewValueLoader;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.db.XDB;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

/**
 * Prefixes the draft label to TextViews whose draft group (read from the given table) holds any
 * draft, and redraws them when a group changes.
 */
public class DraftGroupValueLoaderActivityPlugin
extends AdapterViewValueLoader<TextView, String, Boolean>
implements ActivityBasePlugin,BaseActivity.ActivityEventHandler{

	private String mTableName;
	private HashMap<String, TextView> mMapIdToView = new HashMap<String, TextView>();
	private HashMap<TextView, String> mMapViewToId = new HashMap<TextView, String>();
	private HashMap<String, CharSequence> mMapIdToOldText = new HashMap<String, CharSequence>();

	public DraftGroupValueLoaderActivityPlugin(BaseActivity activity,String tableName){
		mTableName = tableName;
		activity.registerActivityEventHandlerEx(WQEventCode.Notify_DraftGroupChanged, this);
	}

	@Override
	protected Boolean doInBackground(String key) {
		DraftGroup group = XDB.getInstance().readById(mTableName, key, true);
		return group != null && group.getDraftCount() > 0;
	}

	@Override
	public void onUpdateView(TextView view, String key, Boolean value) {
		CharSequence text = view.getText();
		mMapIdToOldText.put(key, text);
		if(value != null && value){
			SpannableStringBuilder ssb = WUtils.buildDraftShowString();
			ssb.append(text);
			view.setText(ssb);
		}
	}

	@Override
	public void bindView(TextView v, String key) {
		String old = mMapViewToId.remove(v);
		if(old != null){
			mMapIdToView.remove(old);
		}
		TextView oldView = mMapIdToView.remove(key);
		if(oldView != null){
			mMapViewToId.remove(oldView);
		}
		mMapViewToId.put(v, key);
		mMapIdToView.put(key, v);
		super.bindView(v, key);
	}

	@Override
	public void removeBindView(TextView v) {
		String old = mMapViewToId.remove(v);
		if(old != null){
			mMapIdToView.remove(old);
		}
		super.removeBindView(v);
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.getEventCode() == WQEventCode.Notify_DraftGroupChanged){
			DraftGroup group = event.findParam(DraftGroup.class);
			if(group == null || TextUtils.isEmpty(group.getId())){
				return;
			}
			String id = group.getId();
			boolean has = group.getDraftCount() > 0;
			removeCache(id);
			addCache(id, has);
			TextView tv = mMapIdToView.get(id);
			if(tv != null){
				CharSequence old = mMapIdToOldText.get(id);
				if(old != null){
					tv.setText(old);
				}
				onUpdateView(tv, id, has);
			}
		}
	}
}
