/*
 * Builds a blank spacer row for fill and detail item lists. The constructors settle an id and a
 * pixel height, onBuildFillItem adds the built item to the adapter, and onBuildInfoItem attaches
 * the blank view provider that the item UI type supplies for that height. The nested provider
 * renders a bare View and asks the version 2 wrapper for a top gray separator without a bottom
 * line.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider;
import com.garbenor.waiqing.utils.WUtils;

import java.util.UUID;

public class BlankFieldsItem extends FieldsItem{
	
	public static class BlankViewProviderVersion2 implements InfoItemAdapter.FillItemViewProvider,Version2ViewWrapperProvider.Version2SperatorProvider{

		@Override
		public View getView(int position, InfoItemAdapter.InfoItem item, View convertView,
				ViewGroup parent,InfoItemAdapter adapter) {
			if(convertView == null){
				convertView = new View(parent.getContext());
			}
			return convertView;
		}

		@Override
		public boolean isTopGraySeperator() {
			return true;
		}

		@Override
		public boolean isBottomLine() {
			return false;
		}

		@Override
		public boolean isAllSeperator() {
			return true;
		}

		@Override
		public Version2ViewWrapperProvider.BottomGraySeperatorType getBottomGraySeperator() {
			return Version2ViewWrapperProvider.BottomGraySeperatorType.NoNeed;
		}
		
	}

	private int mBlankHeight;
	
	/**
	 * Defaults to 14 dip converted to pixels and a random UUID id, so each item built this way
	 * gets a distinct id.
	 */
	public BlankFieldsItem() {
		this(WUtils.dipToPixel(14));
	}
	
	public BlankFieldsItem(String id){
		this(id,WUtils.dipToPixel(14));
	}
	
	public BlankFieldsItem(int blankheight){
		this(UUID.randomUUID().toString(),blankheight);
	}
	
	public BlankFieldsItem(String id,int blankheight){
		super(id);
		mBlankHeight = blankheight;
	}
	
	@Override
	public void onBuildFillItem(FillActivity fillActivity, InfoItemAdapter adapter) {
		adapter.addItem(buildFillInfoItem(fillActivity.getItemUIType()));
	}
	
	@Override
	protected InfoItemAdapter.InfoItem onBuildInfoItem(ItemUIType itemUIType) {
		InfoItemAdapter.InfoItem item = null;
		// For any other UI type the result stays null, so no row is built.
		if(itemUIType.isFill() || itemUIType.isDetail()){
			item = super.onBuildInfoItem(itemUIType).viewProvider(itemUIType.getBlankViewProvider(mBlankHeight));
		}
		return item;
	}

}
