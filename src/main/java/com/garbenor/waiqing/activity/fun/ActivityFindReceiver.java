package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Attaches to a BaseActivity and serves its filter items, rebuilding them once on attach; their
 * values go with the screen's requests built by WUtils.buildHttpValuesByPlugin.
 */
public class ActivityFindReceiver extends ActivityPlugin<BaseActivity> implements FindReceiver,HttpParamActivityPlugin{
	
	ListFilterItemsCreatorImpl mListFilterItemsCreator;

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// The creator is made only on attach, so getAllFilterItems cannot be called before that:
		// the field is still null.
		mListFilterItemsCreator = new ListFilterItemsCreatorImpl(activity);
		mListFilterItemsCreator.createListFilterItems2();
		// Attached to the screen as a list's filters are, each takes its default (the look range
		// the find screen first marks), which the first request carries too.
		for(FilterItem fi : getAllFilterItems()){
			fi.attachListActivity(activity);
		}
	}

	@Override
	public List<FilterItem> getAllFilterItems() {
		return mListFilterItemsCreator.getAllFilterItems();
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		for(FilterItem fi : getAllFilterItems()){
			fi.onAddHttpParam(params);
		}
	}

	@Override
	public void refresh(HashMap<String, DataContext> dataMap) {
		Collection<RefreshActivityPlugin> list = mActivity.getPlugins(RefreshActivityPlugin.class);
		for(RefreshActivityPlugin plugin:list){
			plugin.onRefresh();
		}
	}
	
}
