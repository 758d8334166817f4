package com.garbenor.waiqing.ui.a.filteritem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

/**
 * Refreshes the matching item when a filter value changes
 */
public class UpdateInfoItemFilterDataObserver implements FilterItem.FilterDataObserver{
	
	private String mInfoItemId;
	
	public UpdateInfoItemFilterDataObserver(String infoItemId){
		mInfoItemId = infoItemId;
	}

	@Override
	public void onFilterDataChanged(FilterItem item) {
		InfoItemAdapter adapter = item.getInfoItemAdapter();
		if(adapter != null){
			InfoItem infoItem = adapter.findInfoItem(mInfoItemId);
			if(infoItem != null){
				DataContext dc = item.getCurrentFilterData();
				if(dc == null){
					infoItem.info(null);
					infoItem.mDataContext = null;
				}else{
					infoItem.update(dc);
				}
				adapter.notifyItemChanged(infoItem);
			}
		}
	}
}
