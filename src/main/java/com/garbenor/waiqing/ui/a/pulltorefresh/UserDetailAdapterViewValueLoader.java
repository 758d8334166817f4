/*
 * Loads the user detail for a user id in the background and shows its info text in a TextView.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.widget.TextView;

import com.garbenor.common.valueloader.AdapterViewValueLoader;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.model.UserDetail;

public class UserDetailAdapterViewValueLoader extends AdapterViewValueLoader<TextView, String, UserDetail>{

	@Override
	protected UserDetail doInBackground(String data) {
		// Tries the vCard cache first. On a miss, it runs the HTTP_GetUserDetail event
		// synchronously with the id as its argument. It returns null if both fail.
		UserDetail ud = (UserDetail)VCardProvider.getInstance().loadVCard(data, false);
		if(ud == null){
			Event event = AndroidEventManager.getInstance().runEventCheckRunning(String.valueOf(WQEventCode.HTTP_GetUserDetail), null, null, data);
			if(event.isSuccess()){
				ud = event.findReturnParam(UserDetail.class);
			}
		}
		return ud;
	}

	@Override
	public void onUpdateView(TextView v, String data, UserDetail loaded) {
		v.setText(loaded.getInfo());
	}
	
	@Override
	public void onUpdateEmpty(TextView v, String data) {
		super.onUpdateEmpty(v, data);
		// Clears the text, so that no earlier user's info stays in the view.
		v.setText(null);
	}

}
