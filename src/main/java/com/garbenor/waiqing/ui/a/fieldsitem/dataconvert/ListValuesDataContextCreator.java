package com.garbenor.waiqing.ui.a.fieldsitem.dataconvert;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;

import java.util.ArrayList;

/**
 * The key's JSON array is parsed to a list kept as the DataContext's item; the id is the list size
 */
public class ListValuesDataContextCreator<T> implements ValuesDataContextCreator{
	
	private String mKey;
	private Class<T> mClass;
	
	public ListValuesDataContextCreator(String key,Class<T> cls){
		mKey = key;
		mClass = cls;
	}

	@Override
	public DataContext createDataContext(Propertys p) {
		ArrayList<T> list = p.getListValue(mKey, mClass);
		String count = String.valueOf(list.size());
		return new DataContext(count, count, list);
	}
}
