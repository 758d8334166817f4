/*
 * Activity plugin for list screens. It registers a GetAuthActivityPlugin unless the get_auth extra
 * is false, and adds a find button from the function's FindStyle unless the app is in offline mode
 * or add_find_btn is false. The find screen opens only after auth has arrived or when no auth is
 * needed. onAuthGetted stores the view type as a continued value on the activity's intent and on
 * its parent.
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.ui.GetAuthActivityPlugin;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.utils.WUtils;

public class SimpleListActivityPlugin extends ActivityPlugin<BaseActivity> 
	implements GetAuthActivityPlugin.OnGetAuthListener{
	private boolean mIsAuthGetted;

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		if(needGetAuth()){
			// Passes this plugin as the listener, so onAuthGetted below receives the result.
			activity.registerPlugin(new GetAuthActivityPlugin(this));
		}
	}

	public boolean needGetAuth(){
		return mActivity.getIntent().getBooleanExtra("get_auth", true);
	}
	

	@SuppressWarnings("deprecation")
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if(!WUtils.isOfflineMode(mActivity) && mActivity.getIntent().getBooleanExtra("add_find_btn", true)){
			final FindStyle fs = FunctionManager.getFunctionConfiguration(WUtils.getFunId(mActivity))
					.getFindStyle();
			fs.addListActivityFindButton(mActivity.getBaseScreen(), new FindActivityShower() {
				
				@Override
				public void showFindActivity(Bundle bundle) {
					// Taps before auth arrives are ignored.
					if(mIsAuthGetted || !needGetAuth()){
						fs.getFindActivityShower(mActivity).showFindActivity(bundle);
					}
				}
			});
		}
	}

	@Override
	public void onAuthGetted(Auth auth,int viewType) {
		mIsAuthGetted = true;
		ActivityValueTransfer.addContinueTransValue(mActivity.getIntent(), "view_type",viewType);
		Activity parent = mActivity.getParent();
		if(parent != null){
			// Also stored on a hosting parent activity, when there is one.
			ActivityValueTransfer.addContinueTransValue(parent, "view_type",viewType);
		}
	}
}
