package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

/**
 * 加入Adapter的项交给界面管理，以便按id查找、刷新、删除
 */
public class InfoItemManageAddListener implements InfoItemAdapter.InfoItemAddListener{
	
	private FieldsBaseActivity mActivity;
	
	public InfoItemManageAddListener(FieldsBaseActivity activity){
		mActivity = activity;
	}

	@Override
	public void onInfoItemAdded(InfoItemAdapter adapter, InfoItem item) {
		mActivity.manageInfoItemAdapter(item, adapter);
		mActivity.onInfoItemAdded(adapter, item);
	}
}
