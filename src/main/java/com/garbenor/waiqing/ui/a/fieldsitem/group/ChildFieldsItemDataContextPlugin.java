package com.garbenor.waiqing.ui.a.fieldsitem.group;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;

/**
 * The child field's value is also kept as a value of the parent's DataContext, and the parent is refreshed
 */
public class ChildFieldsItemDataContextPlugin extends ActivityPlugin<FillActivity> implements FillActivity.SetDataContextIdPlugin{
	
	private String mParentId;
	private String mKey;
	
	public ChildFieldsItemDataContextPlugin(String parentId,String key){
		mParentId = parentId;
		mKey = key;
	}

	@Override
	public void onHandleFindResult(String id, DataContext dc) {
		DataContext parent = mActivity.getDataContext(mParentId);
		if(parent != null){
			parent.setValue(mKey, dc);
			mActivity.notifyInfoItemChanged(mParentId);
		}
	}
}
