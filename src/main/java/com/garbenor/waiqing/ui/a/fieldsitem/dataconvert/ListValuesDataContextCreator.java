package com.garbenor.waiqing.ui.a.fieldsitem.dataconvert;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;

import java.util.ArrayList;

/**
 * key对应的json数组解析为列表，放在DataContext的item中，id为列表数量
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
