package com.garbenor.waiqing.ui.a.fieldsitem.group;

import android.widget.AdapterView;

import com.garbenor.waiqing.activity.fun.FillActivity;

/**
 * Version 1 group layout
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
