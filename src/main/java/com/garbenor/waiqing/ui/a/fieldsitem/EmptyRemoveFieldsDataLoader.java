/*
 * Loads data for a field by pushing an activity event without a progress display; the constructor
 * registers the loader as the handler for that event code. When the event ends, the field is
 * removed if the event failed or if the list at the chosen return index is empty. Loading is
 * reported as finished in every case.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.activity.fun.FillActivity;

import java.util.List;

public class EmptyRemoveFieldsDataLoader extends FieldsDataLoader implements BaseActivity.ActivityEventHandler{
	
	private String mEventCode;
	/**
	 * Defaults to 0, the first return parameter.
	 */
	private int mEventReturnParamIndex;

	public EmptyRemoveFieldsDataLoader(String code,FillActivity activity) {
		super(activity);
		mEventCode = code;
		activity.registerActivityEventHandler(mEventCode, this);
	}
	
	public EmptyRemoveFieldsDataLoader setEventReturnParamIndex(int index){
		mEventReturnParamIndex = index;
		return this;
	}

	@Override
	public void onLoadFieldsData() {
		mActivity.pushEventNoProgress(mEventCode);
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity ac) {
		if(event.isSuccess()){
			List<?> result = (List<?>) event.getReturnParamAtIndex(mEventReturnParamIndex);
			if(result.size() <= 0){
				mActivity.removeFieldsItem(mFieldsItem.getId());
			}
		}else{
			mActivity.removeFieldsItem(mFieldsItem.getId());
		}
		setLoadFieldsDataEnd();
	}

}
