/*
 * Gives the choose plugin its tree relations. An item's parent is its mParent, its siblings are
 * all items in its level's adapter (or an empty list when no level is found), and two parents
 * match only when both are departments with the same id.
 */
package com.garbenor.waiqing.ui.a.multilevel;

import android.text.TextUtils;

import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;

import java.util.Collection;
import java.util.Collections;

public class MultiLevelChooseParentProvider implements ChooseActivityPlugin.ItemParentProvider<BaseUser>{
	
	private BaseUserMultiLevelActivity mActivity;
	
	public MultiLevelChooseParentProvider(BaseUserMultiLevelActivity activity) {
		mActivity = activity;
	}
	
	@Override
	public BaseUser getParent(BaseUser item) {
		return item.mParent;
	}
	
	@Override
	public Collection<BaseUser> getBrothers(BaseUser item) {
		BaseUserMultiLevelActivity.LevelInfo li = mActivity.findLevel(item);
		if(li != null){
			return li.mAdapter.getAllItem();
		}
		return Collections.emptyList();
	}
	
	@Override
	public boolean isParentEquals(BaseUser pnew, BaseUser pold) {
		// For example, two department nodes with id d1 are equal, while user parents never compare
		// equal, even when their ids match.
		if(pnew.isDept() && pold.isDept()){
			return TextUtils.equals(pnew.getId(), pold.getId());
		}
		return false;
	}

}
