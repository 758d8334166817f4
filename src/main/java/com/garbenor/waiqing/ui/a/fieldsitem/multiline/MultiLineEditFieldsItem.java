package com.garbenor.waiqing.ui.a.fieldsitem.multiline;

import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;

/**
 * 多行文字字段，填写时可语音输入
 */
public class MultiLineEditFieldsItem extends SimpleFieldsItem{
	
	private boolean mUseVoiceRecog = true;

	public MultiLineEditFieldsItem(String id, String name) {
		super(id, name);
		setUseEdit();
	}
	
	public MultiLineEditFieldsItem(String id, int nameResId) {
		super(id, nameResId);
		setUseEdit();
	}
	
	public MultiLineEditFieldsItem setUseVoiceRecog(boolean use){
		mUseVoiceRecog = use;
		return this;
	}
	
	@Override
	protected InfoItem onBuildInfoItem(ItemUIType itemUIType) {
		InfoItem item = super.onBuildInfoItem(itemUIType);
		if(item.mViewProvider == null){
			item.viewProvider(itemUIType.getMultiLineEditItemViewProvider(mUseVoiceRecog));
		}
		if(item.mExtra == null){
			// 只有文字，没有图片
			item.extra(new UIParam().setMaxCount(0));
		}
		return item;
	}
}
