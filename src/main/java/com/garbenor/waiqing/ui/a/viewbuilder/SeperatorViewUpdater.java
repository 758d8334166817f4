/*
 * Adds a static gray separator line to a row; it inflates into the manager's parent and needs no
 * updating.
 */
package com.garbenor.waiqing.ui.a.viewbuilder;

import android.view.View;

import com.garbenor.waiqing_core.R;

public class SeperatorViewUpdater implements ViewUpdater{

	@Override
	public View onCreateView(ViewUpdaterManager updaterManager) {
		return updaterManager.inflate(R.layout.seperator_list_gray);
	}

	@Override
	public void onUpdateView(ViewUpdaterManager updaterManager, View view) {
	}
}
