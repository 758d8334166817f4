/*
 * Loads the custom field definitions for the current screen and uses them to turn the filter item
 * on or off and to rename it to the field's alias. Loaders in one activity share a single request.
 * The first loader stores its Event on the activity under "get_custom_event", and later loaders
 * subscribe to that Event. Each loader finishes through setLoadFilterDataEnd once an event with
 * the matching code ends, whether or not it succeeded.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager.OnEventListener;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsGroup;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class CustomFieldsFilterItemDataLoader extends FilterItemDataLoader
implements OnEventListener{

	private String mFieldsId;
	private HashMap<String, String> paramsHashMap = new HashMap<String, String>();
	private BaseActivity mActivity;
	private Bundle mBundle;
	public CustomFieldsFilterItemDataLoader(BaseActivity activity){
		this.mActivity = activity;
	}

	/**
	 * Returns this for chaining. An id set here takes precedence; otherwise the filter item's id
	 * is used at load time.
	 */
	public CustomFieldsFilterItemDataLoader setFieldsId(String fieldsId){
		mFieldsId = fieldsId;
		return this;
	}
	@Override
	protected void onLoadFilterData() {
		if(TextUtils.isEmpty(mFieldsId)){
			mFieldsId = mFilterItem.getId();
		}
		mBundle = mActivity.getIntent().getExtras();
		if(mBundle != null){
			// Only non-empty "from" and "useCache" extras are passed as request parameters.
			String from_id = mBundle.getString("from");
			String useCache = mBundle.getString("useCache");
			if(!TextUtils.isEmpty(from_id)){
				paramsHashMap.put("from", from_id);
			}
			if(!TextUtils.isEmpty(useCache)){
				paramsHashMap.put("useCache", useCache);
			}
		}
		Event event = (Event) mActivity.getIdTag("get_custom_event");
		if(event == null){
			event = CustomFieldsManager.getInstance()
					.requestCustomFields(WUtils.getFunId(mActivity),mActivity.getIntent().getStringExtra("templateId"), 
							mActivity, this,paramsHashMap);
			mActivity.setIdTag("get_custom_event", event);
		}else{
			event.addEventListener(this);
		}
		mActivity.manageEventListener(event, this);

	}

	@Override
	public void onEventRunEnd(Event event) {
		// Events with other codes are ignored and do not end loading.
		if(event.getEventCode() == CustomFieldsManager.getEventCode()){
			if(event.isSuccess()){
				CustomFieldsGroup group = event.findReturnParam(CustomFieldsGroup.class);
				CustomFields findCustomFields = CustomFieldsManager.findCustomFieldsByName(group.mCustomFields, mFieldsId);
				// If no field matches the id, the filter item is left unchanged.
				if(findCustomFields != null){
					if(findCustomFields.is_use){
						mFilterItem.setIsUse(true);
						mFilterItem.setName(findCustomFields.getAlias());
					}else{
						mFilterItem.setIsUse(false);
					}
				}
			}
			setLoadFilterDataEnd();
		}
		
	}
}
