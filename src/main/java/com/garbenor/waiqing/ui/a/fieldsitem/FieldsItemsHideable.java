package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.adapter.Hideable;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.HideableListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Shows and hides a group of fields together
 */
public class FieldsItemsHideable implements Hideable{
	
	public interface HideProvider{
		public Collection<String> getHideIds();
	}
	
	public static class SimpleHideProvider implements HideProvider{
		
		private List<String> mIds = new ArrayList<String>();
		
		public SimpleHideProvider addHideId(String id){
			if(!mIds.contains(id)){
				mIds.add(id);
			}
			return this;
		}

		@Override
		public Collection<String> getHideIds() {
			return mIds;
		}
	}
	
	private FieldsBaseActivity mActivity;
	private HideProvider mHideProvider;
	private HideableListener mHideableListener;
	private boolean mIsShow = true;
	
	public FieldsItemsHideable(FieldsBaseActivity activity,HideProvider provider){
		mActivity = activity;
		mHideProvider = provider;
	}
	
	public FieldsItemsHideable setHideableListener(HideableListener listener){
		mHideableListener = listener;
		return this;
	}

	@Override
	public void setIsShow(boolean isShow) {
		mIsShow = isShow;
		boolean built = false;
		for(String id : mHideProvider.getHideIds()){
			built |= mActivity.findInfoItem(id) != null;
			FieldsItem fi = mActivity.getFieldsItem(id);
			if(fi != null){
				fi.setIsShow(isShow);
			}else{
				InfoItem item = mActivity.findInfoItem(id);
				InfoItemAdapter adapter = mActivity.findInfoItemAdapter(id);
				if(item != null && adapter != null){
					if(isShow){
						adapter.showItem(item);
					}else{
						adapter.hideItem(item);
					}
				}
			}
		}
		// The listener hears of it once the fields are built (FieldsItemInitedPlugins apply it again then).
		if(mHideableListener != null && built){
			mHideableListener.onHideableChanged(this, isShow);
		}
	}

	@Override
	public boolean isShow() {
		return mIsShow;
	}
}
