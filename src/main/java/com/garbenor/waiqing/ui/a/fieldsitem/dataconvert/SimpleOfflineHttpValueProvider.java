package com.garbenor.waiqing.ui.a.fieldsitem.dataconvert;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;

/**
 * Saving offline keeps the id and the text
 */
public class SimpleOfflineHttpValueProvider implements FillActivity.OfflineHttpValueProvider{
	
	private String mIdKey;
	private String mNameKey;
	
	public SimpleOfflineHttpValueProvider(String idKey,String nameKey){
		mIdKey = idKey;
		mNameKey = nameKey;
	}

	@Override
	public void onBuildOfflineHttpValue(String id, DataContext dc, Propertys dest) {
		dest.put(mIdKey, dc.getId());
		dest.put(mNameKey, dc.showString);
	}
}
