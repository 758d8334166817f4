/*
 * Text-input filter item that collects edit settings (input type, text watchers, input filters)
 * through chained setters and copies them onto the row the style builds for it. The default input
 * type is multi-line text.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;

import com.garbenor.waiqing.adapter.InfoItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class InputFilterItem extends SimpleFilterItem{
	
	protected int mEditInputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT;
	protected List<TextWatcher> mEditTextWatchers;
	protected InputFilter[] mEditInputFilters;
	
	public InputFilterItem(String id, String name) {
		super(id, name);
	}
	
	public InputFilterItem editInputType(int inputType){
		mEditInputType = inputType;
		return this;
	}
	
	public InputFilterItem addEditTextWatcher(TextWatcher watcher){
		if(mEditTextWatchers == null){
			mEditTextWatchers = new ArrayList<TextWatcher>();
		}
		// Adding the same watcher twice keeps a single entry.
		if(!mEditTextWatchers.contains(watcher)){
			mEditTextWatchers.add(watcher);
		}
		return this;
	}
	
	public InputFilterItem setEditInputFilters(InputFilter[] filters){
		mEditInputFilters = filters;
		return this;
	}
	
	@Override
	public void onBuildFilterAdapter(FindStyle findStyle, InfoItemAdapter adapter) {
		// If the style builds no input row, the parent's build runs and these settings are not
		// applied; otherwise the row found by this item's id receives them, sharing the watcher
		// list and filter array rather than copies.
		if(!findStyle.onBuildInputItem(this, adapter)){
			super.onBuildFilterAdapter(findStyle, adapter);
		}else{
			InfoItemAdapter.InfoItem item = adapter.findInfoItem(getId());
			if(item != null){
				item.mEditInputType = mEditInputType;
				item.mEditTextWatchers = mEditTextWatchers;
				item.mEditInputFilters = mEditInputFilters;
			}
		}
	}

}
