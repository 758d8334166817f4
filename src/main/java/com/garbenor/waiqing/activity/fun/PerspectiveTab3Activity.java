package com.garbenor.waiqing.activity.fun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseScreen;
import com.garbenor.core.Creator;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.XActivityGroup;

/**
 * The start screen of the functions whose list is found by name (reflect prefix + "Activity"):
 * the list is shown as the screen's child once the rights are fetched. The list shows no title of
 * its own: its title buttons (its filter) go in this screen's title, and its find screen slides in
 * over this one.
 */
public class PerspectiveTab3Activity extends PerspectiveTabActivity{
	
	@Override
	protected void onCreate(Bundle bundle) {
		createSlidingActivityHelper(bundle);
		super.onCreate(bundle);
	}
	
	@Override
	protected void addPublicExtras(Intent intent) {
		super.addPublicExtras(intent);
		SystemUtils.addPluginClassName(intent, TitleRightInParentPlugin.class);
	}
	
	private static class TitleRightInParentPlugin extends ActivityPlugin<BaseActivity>
			implements Creator<Void, View>, BaseActivity.BaseScreenPreCreatePlugin{
		@Override
		public Void createObject(View v) {
			((XActivityGroup)mActivity.getParent()).getBaseScreen().addViewInTitleRight(v,
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0);
			return null;
		}
		
		@Override
		public void onBaseScreenPreCreate(BaseScreen baseScreen) {
			baseScreen.setViewTitleRightParentProvider(this);
		}
	}
}
