package com.garbenor.waiqing.ui.a.filteritem;

import android.text.TextUtils;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One of several options; the chosen option's id is sent
 */
public class MultiItemFilterItem extends FilterItem{
	
	/**
	 * Used when an option sends another value than its id
	 */
	public interface HttpValueProvider{
		public String getHttpValue();
	}
	
	private List<InfoItem> mInfoItems = new ArrayList<InfoItem>();
	private HashMap<String, HttpValueProvider> mMapIdToHttpValueProvider;
	private boolean mAddAll = true;
	private String mAllDefaultValue;
	
	public MultiItemFilterItem(String id) {
		super(id);
	}
	
	public MultiItemFilterItem(String id,String name) {
		super(id, name);
	}
	
	public MultiItemFilterItem(String id,int nameResId) {
		super(id, WUtils.getString(nameResId));
	}
	
	public MultiItemFilterItem addInfoItem(String id,String name){
		mInfoItems.add(InfoItem.build(id, name));
		return this;
	}
	
	public MultiItemFilterItem addInfoItem(String id,int nameResId){
		return addInfoItem(id, WUtils.getString(nameResId));
	}
	
	public MultiItemFilterItem clearInfoItems(){
		mInfoItems.clear();
		return this;
	}
	
	public List<InfoItem> getInfoItems(){
		return mInfoItems;
	}
	
	/**
	 * Whether there is an "all" option; without it the first option is the default
	 */
	public MultiItemFilterItem setAddAll(boolean addAll){
		mAddAll = addAll;
		return this;
	}
	
	/**
	 * The value sent for "all"
	 */
	public MultiItemFilterItem setAllDefaultValue(String value){
		mAllDefaultValue = value;
		return this;
	}
	
	public MultiItemFilterItem registerHttpValueProvider(String itemId,HttpValueProvider provider){
		if(mMapIdToHttpValueProvider == null){
			mMapIdToHttpValueProvider = new HashMap<String, HttpValueProvider>();
		}
		mMapIdToHttpValueProvider.put(itemId, provider);
		return this;
	}
	
	@Override
	public InfoItem createDefaultAllItem() {
		return mAddAll ? super.createDefaultAllItem() : null;
	}
	
	@Override
	public DataContext buildDefaultDataContext() {
		if(!mAddAll && mInfoItems.size() > 0){
			InfoItem first = mInfoItems.get(0);
			return new DataContext(first.getId(), first.mName == null ? null : first.mName.toString());
		}
		return super.buildDefaultDataContext();
	}

	@Override
	public void onBuildFilterAdapter(FindStyle findStyle, InfoItemAdapter infoItemAdapter) {
		List<InfoItem> items = new ArrayList<InfoItem>();
		InfoItem allItem = createDefaultAllItem();
		if(allItem != null){
			items.add(allItem);
		}
		items.addAll(mInfoItems);
		if(!findStyle.onBuildMultiItem(this, infoItemAdapter, items)){
			infoItemAdapter.addAll(items);
		}
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		DataContext dc = getCurrentFilterData();
		if(dc == null || TextUtils.isEmpty(dc.getId())){
			if(mAllDefaultValue != null){
				params.put(getId(), mAllDefaultValue);
			}
			return;
		}
		HttpValueProvider provider = mMapIdToHttpValueProvider == null ? null : mMapIdToHttpValueProvider.get(dc.getId());
		params.put(getId(), provider == null ? dc.getId() : provider.getHttpValue());
	}
	
	@Override
	protected DataContext onBuildFilterData(HashMap<String, String> values) {
		String value = values.get(getId());
		if(TextUtils.isEmpty(value)){
			return null;
		}
		for(InfoItem item : mInfoItems){
			if(item.getId().equals(value)){
				return new DataContext(value, item.mName == null ? null : item.mName.toString());
			}
		}
		return new DataContext(value);
	}
}
