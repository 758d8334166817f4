/*
 * Stores the received view type in the activity's intent under "view_type", for later reads of
 * that intent.
 */
package com.garbenor.waiqing.ui;

import android.app.Activity;

import com.garbenor.waiqing.model.Auth;

public class GetAuthSimpleListener implements GetAuthActivityPlugin.OnGetAuthListener{

	private Activity	mActivity;
	
	public GetAuthSimpleListener(Activity a){
		mActivity = a;
	}
	
	@Override
	public void onAuthGetted(Auth auth, int viewType) {
		mActivity.getIntent().putExtra("view_type", viewType);
	}
}
