package com.garbenor.waiqing.ui.a.fieldsitem.group;

import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler;

/**
 * Provides sub fields (e.g. a client's contact info)
 */
public interface SubFieldsItemProvider {
	public void onBuildFillItems(FieldsBuildHandler.FieldsBuilder builder);
	
	public void onBuildDetailItems(FieldsBuildHandler.FieldsBuilder builder);
}
