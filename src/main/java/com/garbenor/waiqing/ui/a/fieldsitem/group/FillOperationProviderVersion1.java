package com.garbenor.waiqing.ui.a.fieldsitem.group;

import android.widget.AdapterView;

import com.garbenor.waiqing.activity.fun.FillActivity;

/**
 * 第1版分组界面
 */
public class FillOperationProviderVersion1 implements InfoItemGroupFieldsItem.GroupUIProvider{
	
	protected InfoItemGroupFieldsItem mFieldsItem;
	
	public FillOperationProviderVersion1(InfoItemGroupFieldsItem fieldsItem){
		mFieldsItem = fieldsItem;
	}

	@Override
	public void onAttachActivity(FillActivity act) {
	}

	@Override
	public InfoItemGroupAdapter createGroupAdapter(AdapterView.OnItemClickListener listener) {
		return new InfoItemGroupAdapterVersion1(listener);
	}
}
