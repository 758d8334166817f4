package com.garbenor.im.ui.simpleimpl;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * Told when a view inside a list row is clicked: the adapter, the row's item, the view's id.
 */
public interface OnChildViewClickListener {
	public void onChildViewClicked(BaseAdapter adapter,Object item,int viewId,View view);
}
