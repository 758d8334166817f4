/*
 * Blocks a tap on the "all upload" tab when a required approver field is unset on any listed item.
 * It looks up the custom field named by the constructor argument in the activity's cached custom
 * fields. Only when that field is enabled and required does it scan every adapter item for an
 * empty "approval_id". Returning true consumes the click and shows a dialog; false lets the tab
 * act normally.
 */
package com.garbenor.waiqing.ui.report.order;

import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickInterceptActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class ApprovalPerspectiveTabButtonIntercepter extends ActivityPlugin<ListItemActivity<? extends BaseItem>> implements TabButtonClickInterceptActivityPlugin{
	
	/**
	 * Name of the custom field to look up, not the id of a tab button.
	 */
	private String mId;

	public ApprovalPerspectiveTabButtonIntercepter(String id){
		mId = id;
	}
	
	@Override
	public boolean onInterceptTabButtonClick(TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo info) {
		// Tab ids are compared with a localized string resource, so every other tab falls straight
		// through to false.
		if(info.getId().equals(WUtils.getString(R.string.all_upload))){
			CustomFieldsManager cfm = CustomFieldsManager.getInstance();
			List<CustomFields> customFields = cfm.getCacheCustomFields(WUtils.getFunId(mActivity));
			// With no cached fields for this function id, no check is made and the click proceeds.
			if (customFields != null) {
				CustomFields approverFields = CustomFieldsManager.findCustomFieldsByName(customFields, mId);
				if (approverFields != null && approverFields.is_use && approverFields.is_must) {
					// An empty list passes; the first item lacking an approval id is enough to
					// block.
					for (BaseItem baseItem : (List<BaseItem>) mActivity.getSetAdapter().getAllItem()) {
						if(TextUtils.isEmpty(baseItem.mPropertys.getStringValue("approval_id"))){
							mActivity.showYesNoDialog(R.string.ok, 0, R.string.approval_offline_dialog_no_approver, null);
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
