package com.garbenor.waiqing.im.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.garbenor.waiqing.addressbooks.InternalAddressBooksActivity;
import com.garbenor.waiqing.model.BaseUser;

/**
 * The address-book page of group creation: a tap picks or drops a colleague; the organisation
 * row opens the tab's organisation page.
 */
public class CreateGroupFromAdbActivity extends InternalAddressBooksActivity{
	
	public void invalidateList(){
		invalidateViews();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		if(item instanceof BaseUser && getParent() instanceof CreateGroupTabActivity){
			CreateGroupTabActivity tab = (CreateGroupTabActivity) getParent();
			BaseUser user = (BaseUser) item;
			if(tab.isChoosed(user)){
				tab.removeChooseItem(user);
			}else{
				tab.addChooseItem(user);
			}
		}else if(item instanceof Plugin && getParent() instanceof CreateGroupTabActivity){
			((CreateGroupTabActivity) getParent()).startOrgActivity();
		}else{
			super.onItemClick(parent, item, view);
		}
	}
}
