/*
 * Adapts a HListView to the Hideable contract by forwarding show or hide to the TabButtonAdapter
 * stored as the list's tag.
 */
package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.waiqing.ui.ViewHideable;

import it.sephiroth.android.library.widget.HListView;

public class TabButtonViewHideable extends ViewHideable{

	private HListView mHlv;
	
	public TabButtonViewHideable(HListView view) {
		super(view);
		mHlv = view;
	}
	
	@Override
	public void setIsShow(boolean isShow){
		Object obj = mHlv.getTag();
		// If the tag is missing or is some other type, the call does nothing.
		if(obj != null && TabButtonAdapter.class.isInstance(obj)){
			((TabButtonAdapter)obj).setShow(isShow);
		}
	}

}
