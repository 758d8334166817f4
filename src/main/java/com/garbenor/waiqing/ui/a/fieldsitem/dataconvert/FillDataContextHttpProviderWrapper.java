package com.garbenor.waiqing.ui.a.fieldsitem.dataconvert;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;

/**
 * 包装另一个提交值提供者，子类可在其前后加工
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
