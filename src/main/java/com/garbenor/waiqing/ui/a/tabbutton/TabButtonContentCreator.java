package com.garbenor.waiqing.ui.a.tabbutton;

import android.app.Activity;

import it.sephiroth.android.library.widget.HListView;

public interface TabButtonContentCreator {

	public HListView onAddTabButtonContent(Activity activity);
}
