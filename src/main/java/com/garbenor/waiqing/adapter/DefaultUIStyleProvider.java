package com.garbenor.waiqing.adapter;

import android.widget.TextView;

import com.garbenor.core.Creator;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

/**
 * UI parameters (spacing, text size) and view creation, kept by key
 */
public class DefaultUIStyleProvider extends InfoItemAdapter.UIStyleProvider{
	
	private HashMap<String, Integer> mUIInfos = new HashMap<String, Integer>();
	private HashMap<String, Creator<?, InfoItemAdapter.UIStyleProvider>> mUICreators = 
			new HashMap<String, Creator<?, InfoItemAdapter.UIStyleProvider>>();
	
	public DefaultUIStyleProvider(){
		mUIInfos.put(InfoItemAdapter.UIStyle_LeftRightSpace, WUtils.dipToPixel(12));
		mUIInfos.put(InfoItemAdapter.UIStyle_NameSize, 16);
	}
	
	public DefaultUIStyleProvider setUIInfo(String key,int value){
		mUIInfos.put(key, value);
		return this;
	}
	
	public DefaultUIStyleProvider setUICreator(String key,Creator<?, InfoItemAdapter.UIStyleProvider> creator){
		mUICreators.put(key, creator);
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T buildView(String key) {
		Creator<?, InfoItemAdapter.UIStyleProvider> creator = mUICreators.get(key);
		if(creator != null){
			return (T) creator.createObject(this);
		}
		TextView tv = new TextView(XApplication.getApplication());
		tv.setTextSize(getNameTextSize());
		return (T) tv;
	}

	@Override
	public int getUIInfoInt(String key) {
		Integer value = mUIInfos.get(key);
		return value == null ? 0 : value;
	}
}
