package com.garbenor.waiqing.ui.a.fieldsitem.dataconvert;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;

/**
 * The id and the text come from two keys
 */
public class TwoParamValuesDataContextCreator implements ValuesDataContextCreator{
	
	private String mIdKey;
	private String mNameKey;
	
	public TwoParamValuesDataContextCreator(String idKey,String nameKey){
		mIdKey = idKey;
		mNameKey = nameKey;
	}

	@Override
	public DataContext createDataContext(Propertys p) {
		return new DataContext(p.getStringValue(mIdKey), p.getStringValue(mNameKey));
	}
}
