/*
 * Lets callers be told when a BaseActivity is destroyed. The first non-null listener creates the
 * list and registers one activity plugin. That plugin's onDestroy passes this object to every
 * listener, in the order they were added.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DestroyListener;
import com.garbenor.waiqing.Destroyable;

import java.util.ArrayList;
import java.util.List;

public class BaseActivityDestroyable implements Destroyable {

	private List<DestroyListener>	mDestroyListeners;
	private BaseActivity			mActivity;
	
	public BaseActivityDestroyable(BaseActivity activity) {
		mActivity = activity;
	}

	@Override
	public void addDestroyListener(DestroyListener l) {
		if(l != null){
			if(mDestroyListeners == null){
				mDestroyListeners = new ArrayList<DestroyListener>();
				// one plugin notifies every listener, so register it only once
				mActivity.registerPlugin(new ActivityPlugin<BaseActivity>(){
					@Override
					protected void onDestroy() {
						super.onDestroy();
						if(mDestroyListeners != null){
							for(DestroyListener l:mDestroyListeners){
								l.onDestroy(BaseActivityDestroyable.this);
							}
						}
					}
				});
			}
			// Null listeners are ignored. A listener added twice is kept twice and called twice.
			mDestroyListeners.add(l);
		}
	}
}
