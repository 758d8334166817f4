package com.garbenor.waiqing.ui.a.fieldsitem.dataconvert;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;

/**
 * Takes the value under the key; id and text are the same
 */
public class SimpleValuesDataContextCreator implements ValuesDataContextCreator{
	
	private String mKey;
	
	public SimpleValuesDataContextCreator(String key){
		mKey = key;
	}
	
	public String getKey(){
		return mKey;
	}

	@Override
	public DataContext createDataContext(Propertys p) {
		String value = p.getStringValue(mKey);
		return new DataContext(value, value);
	}
}
