/*
 * A ListItemActivity draft-use plugin whose check always answers false.
 */
package com.garbenor.waiqing.ui.a.draft;

import com.garbenor.waiqing.activity.fun.ListItemActivity;

public class NoDraftListItemActivityPlugin implements ListItemActivity.DraftUsePlugin{

	@Override
	public boolean onCheckUseDraft() {
		return false;
	}
}
