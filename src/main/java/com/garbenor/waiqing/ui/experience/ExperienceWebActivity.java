/*
 * Web page opened from the choose screen for ordinary links: it adds a back button, offers no
 * right title button, and sets mHandleBackPress once base creation has finished.
 */
package com.garbenor.waiqing.ui.experience;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;

public class ExperienceWebActivity extends WebViewActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandleBackPress = true;
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
	}
	
	@Override
	public View addTextButtonInTitleRight(int resId) {
		return null;
	}
}
