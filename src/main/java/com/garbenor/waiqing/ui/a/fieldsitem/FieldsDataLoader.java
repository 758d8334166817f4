/*
 * Base class for asynchronous field loaders. loadFieldsData reports the start to the provider if
 * one is set, or otherwise to the activity, then runs the subclass's onLoadFieldsData. Subclasses
 * call setLoadFieldsDataEnd when done, which reports the end to the same receiver.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.activity.fun.FillActivity;

public abstract class FieldsDataLoader{
	
	protected FillActivity mActivity;
	protected FieldsItem mFieldsItem;
	private FieldsDataLoadProvider mFieldsDataLoadProvider;
	
	public FieldsDataLoader(FillActivity activity){
		mActivity = activity;
	}
	
	public final void loadFieldsData(){
		if(mFieldsDataLoadProvider == null){
			mActivity.requestLoadFieldsData(mFieldsItem);
		}else{
			mFieldsDataLoadProvider.startLoadFieldsData(this);
		}
		onLoadFieldsData();
	}
	
	public final void setLoadFieldsDataEnd(){
		if(mFieldsDataLoadProvider == null){
			mActivity.loadFieldsDataEnd(mFieldsItem);
		}else{
			mFieldsDataLoadProvider.setLoadFieldsDataEnd(this);
		}
	}
	
	/**
	 * Set the provider before loadFieldsData runs, so the start and end reports reach the same
	 * receiver.
	 */
	public void setFieldsDataLoadListenr(FieldsDataLoadProvider provider){
		mFieldsDataLoadProvider = provider;
	}
	
	public abstract void onLoadFieldsData();
	
	static interface FieldsDataLoadProvider{
		public void startLoadFieldsData(FieldsDataLoader loader);
		public void setLoadFieldsDataEnd(FieldsDataLoader loader);
	}
	
}
