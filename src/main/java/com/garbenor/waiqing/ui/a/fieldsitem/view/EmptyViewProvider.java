package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

/**
 * An item that does not show: it only keeps a value
 */
public class EmptyViewProvider implements InfoItemAdapter.FillItemViewProvider,
		Version2ViewWrapperProvider.Version2SperatorProvider{

	@Override
	public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			convertView = new View(parent.getContext());
		}
		return convertView;
	}
	
	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass();
	}
	
	@Override
	public int hashCode() {
		return getClass().hashCode();
	}

	@Override
	public boolean isBottomLine() {
		return false;
	}

	@Override
	public boolean isTopGraySeperator() {
		return false;
	}

	@Override
	public boolean isAllSeperator() {
		return false;
	}

	@Override
	public Version2ViewWrapperProvider.BottomGraySeperatorType getBottomGraySeperator() {
		return Version2ViewWrapperProvider.BottomGraySeperatorType.UnKnow;
	}
}
