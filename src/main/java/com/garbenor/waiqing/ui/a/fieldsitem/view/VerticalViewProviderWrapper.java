/*
 * Stacks the views of several FillItemViewProvider instances top to bottom in one vertical
 * LinearLayout, so that they act as a single list item. On a fresh layout, getView builds one
 * child per provider. On a recycled layout, it rebinds those children in place. The separator
 * queries all defer to the last provider in the list, because that provider draws the bottom edge
 * next to the following item.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.BottomGraySeperatorType;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.Version2SperatorProvider;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class VerticalViewProviderWrapper implements FillItemViewProvider
,Version2SperatorProvider{

	/**
	 * Providers in display order. This order fixes both the order of the children and which
	 * provider answers the separator queries.
	 */
	private List<FillItemViewProvider> mViewProviders;
	
	public VerticalViewProviderWrapper(List<FillItemViewProvider> viewProviders){
		mViewProviders = viewProviders;
	}
	
	@Override
	public View getView(int position, InfoItem infoitem, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			convertView = new LinearLayout(parent.getContext());
			((LinearLayout)convertView).setOrientation(LinearLayout.VERTICAL);
		}
		LinearLayout linearLayout = (LinearLayout)convertView;
		// An empty layout has not been filled yet. Each provider creates its view from scratch
		// (null convertView), and the view is added at full width and wrapped height.
		if(linearLayout.getChildCount() <= 0){
			for(FillItemViewProvider viewProvider : mViewProviders){
				View v = viewProvider.getView(position, infoitem, null, linearLayout, adapter);
				linearLayout.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}else{
			// The reuse path pairs child i with provider i. A recycled layout must therefore come
			// from a wrapper with the same providers in the same order. With three providers,
			// children 0, 1 and 2 go back to providers 0, 1 and 2.
			int index = 0;
			for(FillItemViewProvider viewProvider : mViewProviders){
				viewProvider.getView(position, infoitem, linearLayout.getChildAt(index++), linearLayout, adapter);
			}
		}
		
		return convertView;
	}

	@Override
	public boolean isTopGraySeperator() {
		// A null last provider, or one without separator settings, fails instanceof and yields
		// false.
		FillItemViewProvider viewProvider = getLastViewProvider();
		if(viewProvider instanceof Version2SperatorProvider){
			return ((Version2SperatorProvider)viewProvider).isTopGraySeperator();
		}
		return false;
	}

	@Override
	public boolean isAllSeperator() {
		FillItemViewProvider viewProvider = getLastViewProvider();
		if(viewProvider instanceof Version2SperatorProvider){
			return ((Version2SperatorProvider)viewProvider).isAllSeperator();
		}
		return false;
	}

	@Override
	public BottomGraySeperatorType getBottomGraySeperator() {
		FillItemViewProvider viewProvider = getLastViewProvider();
		if(viewProvider instanceof Version2SperatorProvider){
			return ((Version2SperatorProvider)viewProvider).getBottomGraySeperator();
		}
		// UnKnow is the fallback when the last provider has no separator settings.
		return BottomGraySeperatorType.UnKnow;
	}
	
	@Override
	public boolean isBottomLine() {
		FillItemViewProvider viewProvider = getLastViewProvider();
		if(viewProvider instanceof Version2SperatorProvider){
			return ((Version2SperatorProvider)viewProvider).isBottomLine();
		}
		return false;
	}
	
	protected FillItemViewProvider getLastViewProvider(){
		return WUtils.getLastItem(mViewProviders);
	}

}
