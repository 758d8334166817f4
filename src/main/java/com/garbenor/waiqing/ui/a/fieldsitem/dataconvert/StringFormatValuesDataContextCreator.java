package com.garbenor.waiqing.ui.a.fieldsitem.dataconvert;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.utils.WUtils;

/**
 * 显示内容为格式化字符串，如"拜访%s次"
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
