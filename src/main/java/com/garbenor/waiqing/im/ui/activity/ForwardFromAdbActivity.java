package com.garbenor.waiqing.im.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.simpleimpl.ForwardActivity;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksActivity;
import com.garbenor.waiqing.model.BaseUser;

/**
 * Forwards the message (extra "message") to a colleague picked from the address book, then
 * closes with RESULT_OK.
 */
public class ForwardFromAdbActivity extends InternalAddressBooksActivity{
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		if(item instanceof BaseUser){
			BaseUser user = (BaseUser) item;
			ForwardActivity.forward((XMessage) getIntent().getSerializableExtra("message"),
					ActivityType.SingleChat, user.getId(), user.getName());
			setResult(RESULT_OK);
			finish();
		}else{
			super.onItemClick(parent, item, view);
		}
	}
}
