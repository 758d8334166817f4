/*
 * Forwards show state to a wrapped hideable. After each setIsShow, it notifies every
 * HideableListener plugin, passing the wrapped object rather than the wrapper.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.adapter.Hideable;
import com.garbenor.core.BaseActivity;

public class HideableListenerWrapper implements Hideable{

	private BaseActivity	mActivity;
	private Hideable		mWrapper;
	
	public HideableListenerWrapper(BaseActivity activity,Hideable wrapper) {
		mActivity = activity;
		mWrapper = wrapper;
	}

	@Override
	public void setIsShow(boolean show) {
		mWrapper.setIsShow(show);
		for(HideableListener l:mActivity.getPlugins(HideableListener.class)){
			l.onHideableChanged(mWrapper, show);
		}
	}

	@Override
	public boolean isShow() {
		return mWrapper.isShow();
	}
}
