/*
 * Shows the organization tree in multi-choose mode so the user can pick people to add as contacts.
 * The user themself and people who are already contacts cannot be picked. Existing contacts appear
 * disabled and count as chosen. The OK button joins the chosen ids and pushes an AddAddressBooks
 * event, and the right title button cancels.
 */
package com.garbenor.waiqing.addressbooks;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.multilevel.MultiChooseUserAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class AddContactFromOrgActivity extends OrgActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Handles the AddAddressBooks event that onOKBtnClick pushes.
		mEventManager.registerEventRunner(URLUtils.AddAddressBooks, new AddInternalAdbRunner());
		
		addTextButtonInTitleRight(R.string.cancel);
		
		registerPlugin(new ChooseItemIntercepter());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// An intent carrying a "title" extra takes its title from WUtils, and any other intent
		// uses the default add-contact string.
		if(this.getIntent().hasExtra("title")){
			ba.mTitleText = WUtils.getInputTitle(this);
		}else{
			ba.mTitleTextStringId = R.string.add_contact;
		}
	}
	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		return new AddContactAdapter(this);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		finish();
	}
	
	@Override
	public void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		// Adds getcontact=1 to the list request.
		values.put("getcontact", "1");
	}
	
	@Override
	protected void onOKBtnClick(View v) {
		super.onOKBtnClick(v);
		// With nothing chosen, nothing is pushed and the screen stays open.
		if(getChooseItemCount() > 0){
			StringBuffer sb = new StringBuffer();
			for(BaseUser user : this.getChooseItems()){
				sb.append(user.getId());
				sb.append(",");
			}
			// The trailing comma is dropped, so chosen ids 3 and 7 give "3,7,", which is sent as
			// "3,7".
			pushEventSuccessFinish(URLUtils.AddAddressBooks, R.string.toast_add_success,
					new Object[]{sb.substring(0, sb.length() - 1)});
		}
	}
	
	@Override
	public boolean isChooseBarImageMode() {
		return true;
	}
	
	@Override
	public boolean isMultiChoose() {
		return true;
	}
	
	private static class ChooseItemIntercepter implements ChooseActivityPlugin.ChooseIntercepterPlugin<OrgItem>{

		@Override
		public boolean onInterceptAddItem(OrgItem item) {
			// Returning true blocks the add; picking the local user also shows a toast.
			if(IMKernel.isLocalUser(item.getId())){
				mToastManager.show(R.string.org_cannot_add_self);
				return true;
			}
			if(item.is_mycontact){
				return true;
			}
			return false;
		}

		@Override
		public boolean onInterceptRemoveItem(OrgItem item) {
			return false;
		}

		@Override
		public boolean onInterceptIsChooseItem(OrgItem item) {
			// Existing contacts report as already chosen, and onInterceptAddItem refuses to add
			// them again.
			if(item.is_mycontact){
				return true;
			}
			return false;
		}
		
	}
	
	private static class AddContactAdapter extends MultiChooseUserAdapter{

		public AddContactAdapter(BaseUserMultiLevelActivity activity) {
			super(activity);
		}

		@Override
		public boolean isDisable(BaseUser user) {
			return ((OrgItem)user).is_mycontact;
		}
		
	}
}
