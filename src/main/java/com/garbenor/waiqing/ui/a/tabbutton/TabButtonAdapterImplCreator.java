/*
 * Factory that WQUIProvider supplies to build each TabButtonAdapter's concrete
 * TabButtonAdapterImpl.
 */
package com.garbenor.waiqing.ui.a.tabbutton;

import android.app.Activity;

import it.sephiroth.android.library.widget.HListView;

public interface TabButtonAdapterImplCreator {

	TabButtonAdapterImpl onCreateTabButtonAdapter(Activity activity, HListView listView);
	
	int getTabButtonBgShadowHeight();
}
