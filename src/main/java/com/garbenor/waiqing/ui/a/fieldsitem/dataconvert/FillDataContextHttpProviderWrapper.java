package com.garbenor.waiqing.ui.a.fieldsitem.dataconvert;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;

/**
 * Wraps another HTTP value provider; subclasses may work before or after it
 */
public class FillDataContextHttpProviderWrapper implements FillActivity.FillDataContextHttpValueProvider{
	
	protected FillActivity.FillDataContextHttpValueProvider mWrapper;
	
	public FillDataContextHttpProviderWrapper(FillActivity.FillDataContextHttpValueProvider wrapper){
		mWrapper = wrapper;
	}

	@Override
	public void onBuildFillHttpValue(String id, DataContext dc, Propertys dest) {
		mWrapper.onBuildFillHttpValue(id, dc, dest);
	}
}
