package com.garbenor.waiqing.ui.a.viewbuilder;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A ViewUpdater made of child updaters laid out in a container of its own: subclasses create the
 * container and the children's layout params. The children see the same position, item and
 * adapter as the group.
 */
public abstract class ViewUpdaterGroup implements ViewUpdater,ViewUpdaterManager.ViewParentProvider{

	private ViewUpdaterManager mManager;

	public ViewUpdaterGroup(List<ViewUpdater> list){
		mManager = new ViewUpdaterManager(list).setViewParentProvider(this);
	}

	@Override
	public View onCreateView(ViewUpdaterManager updaterManager) {
		mManager.setObject(updaterManager.getObject());
		return mManager.createView(updaterManager.getAdapter(), updaterManager.getPosition(),
				updaterManager.getItem(), updaterManager.getViewParent());
	}

	@Override
	public void onUpdateView(ViewUpdaterManager updaterManager, View view) {
		mManager.setObject(updaterManager.getObject());
		mManager.updateView(updaterManager.getAdapter(), updaterManager.getPosition(),
				updaterManager.getItem(), (ViewGroup)view);
	}
}
