package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.Propertys;

/**
 * 根据提交的值（草稿、离线数据）判断字段是否为空
 */
public interface FillDataEmptyChecker {
	public boolean onCheckEmpty(Propertys values);
}
