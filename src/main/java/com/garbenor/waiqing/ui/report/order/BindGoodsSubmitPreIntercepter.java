/*
 * Cancels a fill-form submission when any item in the adapter counts as empty by the caller's
 * checker, showing a toast that names the field.
 */
package com.garbenor.waiqing.ui.report.order;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Creator;
import com.garbenor.core.ToastManager;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class BindGoodsSubmitPreIntercepter<T> implements FillActivity.SubmitPreIntercepter{

	private FieldsItem mFieldsItem;
	private SetBaseAdapter<T> mSetAdapter;
	/**
	 * Returns true for an item that should block submission.
	 */
	private Creator<Boolean, T> mEmptyChecker;
	
	public BindGoodsSubmitPreIntercepter(FieldsItem fi,SetBaseAdapter<T> adapter,Creator<Boolean, T> emptyChecker){
		mFieldsItem = fi;
		mSetAdapter = adapter;
		mEmptyChecker = emptyChecker;
	}
	
	@Override
	public boolean onPreInterceptSubmit() {
		// With zero items nothing is checked and submission goes ahead.
		if(mSetAdapter.getCount() > 0){
			for(T t : mSetAdapter.getAllItem()){
				if(mEmptyChecker.createObject(t)){
					ToastManager.getInstance().show(mFieldsItem.getName() 
							+ WUtils.getString(R.string.report_order_bind_num_tip));
					// True stops the submit; the scan ends at the first offending item.
					return true;
				}
			}
		}
		return false;
	}

}
