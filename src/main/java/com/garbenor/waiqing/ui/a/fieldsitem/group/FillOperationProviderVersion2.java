package com.garbenor.waiqing.ui.a.fieldsitem.group;

import android.widget.AdapterView;

import com.garbenor.waiqing.activity.fun.FillActivity;

/**
 * 第2版分组界面：组之间以灰色间隔分开
 */
public class FillOperationProviderVersion2 implements InfoItemGroupFieldsItem.GroupUIProvider{
	
	protected InfoItemGroupFieldsItem mFieldsItem;
	
	public FillOperationProviderVersion2(InfoItemGroupFieldsItem fieldsItem){
		mFieldsItem = fieldsItem;
	}

	@Override
	public void onAttachActivity(FillActivity act) {
	}

	@Override
	public InfoItemGroupAdapter createGroupAdapter(AdapterView.OnItemClickListener listener) {
		return new InfoItemGroupAdapter(listener);
	}
}
