package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.activity.fun.ActivityIdBasePlugin;

/**
 * Registered by field id and called before the field builds its fill item; true skips the build
 */
public interface FieldsItemIdInterceptActivityPlugin extends ActivityIdBasePlugin{
	public boolean onInterceptBuildFieldsItem(String funId,FieldsItem fieldsItem);
}
