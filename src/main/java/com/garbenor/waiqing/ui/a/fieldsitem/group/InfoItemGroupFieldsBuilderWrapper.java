package com.garbenor.waiqing.ui.a.fieldsitem.group;

import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.build.CustomFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuilderWrapper;

/**
 * Builds a group's fields (and its custom fields) into the group's SectionAdapter; custom field ids get the group id prefix
 */
public class InfoItemGroupFieldsBuilderWrapper extends FieldsBuilderWrapper{
	
	private InfoItemGroupAdapter.InfoItemGroup mGroup;

	public InfoItemGroupFieldsBuilderWrapper(FieldsBaseActivity activity,InfoItemGroupAdapter.InfoItemGroup group) {
		super(new CustomFieldsBuilder(activity, group.mSectionAdapter));
		mGroup = group;
		for(FieldsItem fi : group.getFieldsItems()){
			addWaitBuildFieldsItem(fi);
		}
	}

	@Override
	public String onModifyId(String id) {
		return mGroup.buildSubId(id);
	}
}
