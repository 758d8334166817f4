package com.garbenor.waiqing.ui.a.fieldsitem.dataconvert;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.utils.WUtils;

/**
 * The text is a format string filled with the value, e.g. "%s visits"
 */
public class StringFormatValuesDataContextCreator extends SimpleValuesDataContextCreator{
	
	private int mFormatResId;
	
	public StringFormatValuesDataContextCreator(String key,int formatResId){
		super(key);
		mFormatResId = formatResId;
	}

	@Override
	public DataContext createDataContext(Propertys p) {
		String value = p.getStringValue(getKey());
		return new DataContext(value, WUtils.getString(mFormatResId, value == null ? "0" : value));
	}
}
