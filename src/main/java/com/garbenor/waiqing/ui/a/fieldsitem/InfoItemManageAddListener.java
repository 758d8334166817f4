package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

/**
 * Items added to the adapter are handed to the screen, to find, refresh and remove them by id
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
