/*
 * Wraps another fill-value provider and nests its output under the custom field's name. For
 * example, if the wrapped provider writes "a"=1, the upload gets name → {"a":1}.
 */
package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.FillDataContextHttpProviderWrapper;

public class CustomFieldsFillHttpProviderWrapper extends FillDataContextHttpProviderWrapper{

	private Propertys mTemps = new Propertys();
	private CustomFields mFields;
	
	public CustomFieldsFillHttpProviderWrapper(CustomFields cf,FillActivity.FillDataContextHttpValueProvider wrapper){
		super(wrapper);
		mFields = cf;
	}
	
	@Override
	public void onBuildFillHttpValue(String fieldId, DataContext dc,
			Propertys httpUpload) {
		// mTemps is reused across calls, so it is cleared first; otherwise keys from an earlier
		// call would be sent again.
		mTemps.clear();
		mWrapper.onBuildFillHttpValue(fieldId, dc, mTemps);
		httpUpload.put(mFields.name, mTemps.getJSONObject());
	}

}
