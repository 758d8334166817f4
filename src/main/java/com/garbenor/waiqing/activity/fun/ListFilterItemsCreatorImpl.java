package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsGroup;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter items of the screen's function (FunctionConfiguration.createFilterItems), followed,
 * when the function uses custom fields, by one for each custom field from /index/field.
 */
public class ListFilterItemsCreatorImpl implements ListFilterItemsCreator,EventManager.OnEventListener{
	
	public interface OnFilterItemsCreatedListener{
		public void onAllFilterItemsCreated(ListFilterItemsCreator creator);
	}
	
	private BaseActivity mActivity;
	private List<FilterItem> mFilterItems = new ArrayList<FilterItem>();
	private OnFilterItemsCreatedListener mListener;
	
	public ListFilterItemsCreatorImpl(BaseActivity activity){
		mActivity = activity;
	}
	
	public ListFilterItemsCreatorImpl setOnFilterItemsCreatedListener(OnFilterItemsCreatedListener listener){
		mListener = listener;
		return this;
	}

	@Override
	public void createListFilterItems() {
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(mActivity));
		mFilterItems.clear();
		if(fc == null){
			notifyCreated();
			return;
		}
		mFilterItems.addAll(fc.createFilterItems(mActivity));
		if(fc.isUseCustomFields() && WUtils.isFilterItemUseCustomFields(mActivity)){
			CustomFieldsManager.getInstance().requestCustomFields(fc.getFunId(), 
					WUtils.getTemplateId(mActivity), mActivity, this);
		}else{
			notifyCreated();
		}
	}
	
	/**
	 * Builds the items now, leaving out the custom fields' items unless they are cached.
	 */
	public void createListFilterItems2(){
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(mActivity));
		mFilterItems.clear();
		if(fc != null){
			mFilterItems.addAll(fc.createFilterItems(mActivity));
			if(fc.isUseCustomFields() && WUtils.isFilterItemUseCustomFields(mActivity)){
				for(CustomFields cf : CustomFieldsManager.getInstance().getCacheCustomFields(fc.getFunId())){
					FilterItem item = fc.createFilterItemByCustomFields(mActivity, cf);
					if(item != null){
						mFilterItems.add(item);
					}
				}
			}
		}
	}

	@Override
	public List<FilterItem> getAllFilterItems() {
		return mFilterItems;
	}

	@Override
	public void onEventRunEnd(Event event) {
		if(event.isSuccess()){
			CustomFieldsGroup group = event.findReturnParam(CustomFieldsGroup.class);
			FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(mActivity));
			if(group != null && fc != null){
				mFilterItems.addAll(fc.createFilterItemByCustomFields(mActivity, group));
			}
		}
		notifyCreated();
	}
	
	private void notifyCreated(){
		if(mListener != null){
			mListener.onAllFilterItemsCreated(this);
		}
	}
}
