package com.garbenor.waiqing.ui.a.fieldsitem.dataconvert;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;

/**
 * 离线保存时记下id与显示内容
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
