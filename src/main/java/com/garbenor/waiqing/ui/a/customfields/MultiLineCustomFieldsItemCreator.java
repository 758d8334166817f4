/*
 * Creates multi-line text form items for custom fields and turns their stored string back into a
 * DataContext.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.text.TextUtils;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.multiline.MultiLineEditFieldsItem;

public class MultiLineCustomFieldsItemCreator implements CustomFieldsManager.CustomFieldsItemCreator,CustomFieldsDataContextCreator {

    @Override
    public FieldsItem onCreateCustomFieldsItem(CustomFields customFields, String itemId) {
    	return new MultiLineEditFieldsItem(itemId, customFields.getAlias()).setHttpProvider(
    			new SimpleCustomFieldsItemCreator.CustomFieldsHttpValueProvider(customFields))
    			.setCustomFieldsDataContextCreator(this);
    }

	@Override
	public DataContext createDataContext(String info) {
		// A null or empty value yields no data context; otherwise the same string serves as both
		// id and display text.
		if(!TextUtils.isEmpty(info)){
			return new DataContext(info, info);
		}
		return null;
	}
}
