package com.garbenor.waiqing.ui.a.fieldsitem.group;

import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.build.CustomFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuilderWrapper;

/**
 * 把一组的字段（及组内自定义字段）生成到组的SectionAdapter中，自定义字段id加上组id前缀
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
