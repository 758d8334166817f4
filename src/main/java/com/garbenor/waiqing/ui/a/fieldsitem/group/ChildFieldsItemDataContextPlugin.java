package com.garbenor.waiqing.ui.a.fieldsitem.group;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;

/**
 * 子字段的值同时存到父字段DataContext的一个值中，并刷新父字段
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
