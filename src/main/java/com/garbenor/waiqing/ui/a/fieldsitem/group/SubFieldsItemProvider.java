package com.garbenor.waiqing.ui.a.fieldsitem.group;

import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler;

/**
 * 提供子字段（如客户的联系人信息）
 */
public interface SubFieldsItemProvider {
	public void onBuildFillItems(FieldsBuildHandler.FieldsBuilder builder);
	
	public void onBuildDetailItems(FieldsBuildHandler.FieldsBuilder builder);
}
