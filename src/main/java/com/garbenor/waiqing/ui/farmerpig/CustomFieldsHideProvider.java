/*
 * Hides the in-use non-system custom fields that follow a given anchor field in a fields activity.
 * The constructor registers a plugin with the activity. When the activity reports its field items
 * are initialised, the plugin collects the names to hide, adds them to this provider, and flips
 * the attached Hideable so the change shows.
 */
package com.garbenor.waiqing.ui.farmerpig;

import android.text.TextUtils;

import com.garbenor.adapter.Hideable;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItemsHideable;

import java.util.ArrayList;
import java.util.List;

public class CustomFieldsHideProvider extends FieldsItemsHideable.SimpleHideProvider{

	/**
	 * Name of the anchor field. Only fields after it in getCustomFields() order can be hidden, and
	 * the anchor itself never is.
	 */
	private String mAfterSystemFieldsId;
	private Hideable mHideable;
	
	public CustomFieldsHideProvider(FieldsBaseActivity activity, String afterSystemFieldsId) {
		activity.registerPlugin(new FieldsActivityPlugin());
		
		mAfterSystemFieldsId = afterSystemFieldsId;
	}
	
	/**
	 * Must be set before the fields are initialised for the refresh toggle to run. If it stays
	 * null, the ids are still added but nothing is refreshed.
	 */
	public void setHideable(Hideable hideable){
		mHideable = hideable;
	}
	
	private class FieldsActivityPlugin extends ActivityPlugin<FieldsBaseActivity>
												implements FieldsBaseActivity.FieldsItemInitedPlugin{

		@Override
		public void onFieldsItemInited() {
			// Only in-use fields count. Before the anchor nothing is collected; after it, each
			// non-system field is collected and system fields are skipped. For example, in-use
			// fields [a sys, anchor sys, b sys, c custom, d sys, e custom] give c and e. If the
			// anchor is missing or not in use, nothing is hidden.
			boolean afterSystem = false;
			boolean afterNotSystem = false;
			List<String> list = new ArrayList<String>();
			for(CustomFields customFields : mActivity.getCustomFields()){
				if(customFields.is_use){
					if(afterNotSystem){
						if(!customFields.is_system){
							list.add(customFields.name);
						}
					}else if(afterSystem){
						if(!customFields.is_system){
							afterNotSystem = true;
							list.add(customFields.name);
						}
					}else if(TextUtils.equals(customFields.name, mAfterSystemFieldsId)){
						afterSystem = true;
					}
				}
			}
			for(String id : list){
				addHideId(id);
			}
			if(mHideable != null){
				// toggle and restore to refresh the hidden items
				boolean isShow = mHideable.isShow();
				mHideable.setIsShow(!isShow);
				mHideable.setIsShow(isShow);
			}
		}
		
	}
}
