package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.activity.fun.ActivityIdBasePlugin;

/**
 * 按字段id注册，在字段生成填写项之前调用；返回true则不生成
 */
public interface FieldsItemIdInterceptActivityPlugin extends ActivityIdBasePlugin{
	public boolean onInterceptBuildFieldsItem(String funId,FieldsItem fieldsItem);
}
