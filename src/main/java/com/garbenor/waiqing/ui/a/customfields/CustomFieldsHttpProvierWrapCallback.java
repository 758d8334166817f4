package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;

/**
 * While active on a fill screen, wraps every HTTP value provider registered, so the values it
 * builds are sent as one JSON object under the custom field's name.
 */
public class CustomFieldsHttpProvierWrapCallback implements FieldsBaseActivity.PluginWrapCallback{

	private CustomFields mFields;

	public CustomFieldsHttpProvierWrapCallback(CustomFields fields){
		mFields = fields;
	}

	@Override
	public Object onWrapPlugin(String id, Class<?> targetInterfaceClass, Object oldObject) {
		if(targetInterfaceClass == FillActivity.FillDataContextHttpValueProvider.class
				&& oldObject instanceof FillActivity.FillDataContextHttpValueProvider){
			return new CustomFieldsFillHttpProviderWrapper(mFields,
					(FillActivity.FillDataContextHttpValueProvider)oldObject);
		}
		return null;
	}
}
