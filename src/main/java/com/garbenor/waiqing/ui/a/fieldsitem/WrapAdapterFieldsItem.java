package com.garbenor.waiqing.ui.a.fieldsitem;

import android.widget.BaseAdapter;

import com.garbenor.adapter.Hideable;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

/**
 * Puts an adapter into the screen as a field
 */
public class WrapAdapterFieldsItem extends FieldsItem{
	
	private BaseAdapter mAdapter;

	public WrapAdapterFieldsItem(String id,BaseAdapter adapter) {
		super(id);
		mAdapter = adapter;
		if(adapter instanceof Hideable){
			addHideable((Hideable)adapter);
		}
	}
	
	public BaseAdapter getAdapter(){
		return mAdapter;
	}

	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		activity.addAdapterToSection(mAdapter);
	}

	@Override
	protected void onBuildDetailItems(DetailActivity activity, java.util.List<InfoItemAdapter.InfoItem> outList) {
		activity.addAdapterToSection(mAdapter);
	}
}
