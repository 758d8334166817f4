package com.garbenor.waiqing.ui.a.viewbuilder;

import android.view.View;

/**
 * One part of a list row built by a ViewUpdaterManager: it creates its view once (exactly one
 * child of the row) and refreshes it for each item.
 */
public interface ViewUpdater {
	public View onCreateView(ViewUpdaterManager updaterManager);

	public void onUpdateView(ViewUpdaterManager updaterManager, View view);
}
