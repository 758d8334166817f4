package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;

/**
 * 从详情记录（或草稿）中取出字段的值
 */
public interface ValuesDataContextCreator {
	public DataContext createDataContext(Propertys p);
}
