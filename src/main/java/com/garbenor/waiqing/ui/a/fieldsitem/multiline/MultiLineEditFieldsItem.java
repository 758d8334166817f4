package com.garbenor.waiqing.ui.a.fieldsitem.multiline;

import android.text.InputFilter;

import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;

/**
 * A multi-line text field; when filling, the text can also be spoken.
 */
public class MultiLineEditFieldsItem extends SimpleFieldsItem{
	
	private boolean mUseVoiceRecog = true;
	private InputFilter[] mEditInputFilters;

	public MultiLineEditFieldsItem(String id, String name) {
		super(id, name);
		setUseEdit();
	}
	
	public MultiLineEditFieldsItem(String id, int nameResId) {
		super(id, nameResId);
		setUseEdit();
	}
	
	/**
	 * Filters of the typed text (e.g. a length limit).
	 */
	public MultiLineEditFieldsItem editInputFilter(InputFilter[] filters){
		mEditInputFilters = filters;
		return this;
	}
	
	public MultiLineEditFieldsItem setUseVoiceRecog(boolean use){
		mUseVoiceRecog = use;
		return this;
	}
	
	@Override
	protected InfoItem onBuildInfoItem(ItemUIType itemUIType) {
		InfoItem item = super.onBuildInfoItem(itemUIType);
		if(mEditInputFilters != null){
			item.editInputFilter(mEditInputFilters);
		}
		if(item.mViewProvider == null){
			item.viewProvider(itemUIType.getMultiLineEditItemViewProvider(mUseVoiceRecog));
		}
		if(item.mExtra == null){
			// text only, no photos
			item.extra(new UIParam().setMaxCount(0));
		}
		return item;
	}
}
