/*
 * Delegates item view creation to one wrapped FillItemViewProvider. It forwards the sticky and
 * separator queries to that provider when it implements the matching interface, and otherwise
 * answers false or UnKnow. Subclasses can reach the wrapped provider through the protected field
 * and override only part of this behaviour.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemSticky;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.BottomGraySeperatorType;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.Version2SperatorProvider;

public class ViewProviderWrapper implements FillItemViewProvider,InfoItemSticky
,Version2SperatorProvider{

	/**
	 * The delegate. getView calls it directly, so it must be non-null before the first bind. The
	 * query methods tolerate null because instanceof fails on it.
	 */
	protected FillItemViewProvider mWrapper;
	
	public ViewProviderWrapper(FillItemViewProvider wrapper){
		mWrapper = wrapper;
	}
	
	@Override
	public View getView(int position, InfoItem infoitem, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
		return mWrapper.getView(position, infoitem, convertView, parent, adapter);
	}

	@Override
	public boolean isSticky() {
		// Stickiness is opt-in: a delegate that does not implement InfoItemSticky never sticks.
		if(mWrapper instanceof InfoItemSticky){
			return ((InfoItemSticky)mWrapper).isSticky();
		}
		return false;
	}
	
	@Override
	public boolean isTopGraySeperator() {
		if(mWrapper instanceof Version2SperatorProvider){
			return ((Version2SperatorProvider)mWrapper).isTopGraySeperator();
		}
		return false;
	}

	@Override
	public boolean isAllSeperator() {
		if(mWrapper instanceof Version2SperatorProvider){
			return ((Version2SperatorProvider)mWrapper).isAllSeperator();
		}
		return false;
	}

	@Override
	public BottomGraySeperatorType getBottomGraySeperator() {
		if(mWrapper instanceof Version2SperatorProvider){
			return ((Version2SperatorProvider)mWrapper).getBottomGraySeperator();
		}
		return BottomGraySeperatorType.UnKnow;
	}
	
	@Override
	public boolean isBottomLine() {
		if(mWrapper instanceof Version2SperatorProvider){
			return ((Version2SperatorProvider)mWrapper).isBottomLine();
		}
		return false;
	}
}
