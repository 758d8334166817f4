package com.garbenor.waiqing.ui.a.fieldsitem.dataconvert;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;

/**
 * 取key对应的值，id与显示内容相同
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
