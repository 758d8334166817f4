/*
 * Shows the web page for choosing an experience mode and takes over its link taps. The page
 * address is requested through the Http_GetWebViewUrl event, and the title-bar back button is
 * swapped for an exit text button that asks for confirmation. A link with the practice scheme
 * triggers a login using the account and password passed in this activity's intent plus the type
 * taken from the link; any other link opens in ExperienceWebActivity.
 */
package com.garbenor.waiqing.ui.experience;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.LoginFinishPlugin;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class ExperienceChooseActivity extends WebViewActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title extra is written before super.onCreate, so it is already in the intent while
		// the base class is created.
		getIntent().putExtra("title", getString(R.string.experience_center));
		super.onCreate(savedInstanceState);
		
		registerPlugin(new LoginFinishPlugin());
		
		pushEvent(WQEventCode.Http_GetWebViewUrl,"/fun/expenter");
		
		// Guards against the base activity having no back button.
		if(getButtonBack() != null){
			getButtonBack().setVisibility(View.GONE);
		}
		
		WUtils.addTextButtonInTitleLeft(mRelativeLayoutTitle, R.string.experience_exit)
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public View addTextButtonInTitleRight(int resId) {
		return null;
	}
	
	@Override
	public void onBackPressed() {
		// Only the positive button leaves. CLEAR_TOP brings back the login screen and drops any
		// activities above it if it is already in the task, and this screen is then finished.
		showYesNoDialog(R.string.experience_exit_dialog_msg, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					Intent intent = new Intent(ExperienceChooseActivity.this, WQApplication.getLoginClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ExperienceChooseActivity.this.startActivity(intent);
					finish();
				}
			}
		});
	}
	
	@Override
	protected boolean onOverrideUrlLoading(String url) {
		if(url.startsWith("xbwq://navigate.native.practice")){
			String account = getIntent().getStringExtra("account");
			String pwd = getIntent().getStringExtra("pwd");
			
			String type = url.substring(32);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ext_type", type);
			// The ext_type key matches the one ExperienceManager.onAddLoginParam reads, so the
			// chosen type is stored on a fresh login.
			pushEvent(WQEventCode.HTTP_Login, account,pwd,false,map);
		}else{
			SystemUtils.launchActivity(ExperienceChooseActivity.this,ExperienceWebActivity.class, 
					WebViewActivity.buildLaunchBundle(url,false));
		}
		// Returns true for every URL, from both branches.
		return true;
	}
}
