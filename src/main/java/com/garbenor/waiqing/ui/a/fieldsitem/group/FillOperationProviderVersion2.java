package com.garbenor.waiqing.ui.a.fieldsitem.group;

import android.widget.AdapterView;

import com.garbenor.waiqing.activity.fun.FillActivity;

/**
 * Version 2 group layout: groups are parted by gray gaps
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
