package com.garbenor.waiqing.ui.a.filteritem;

import android.app.Activity;
import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The look range: options come from added LookTypes or a LookTypeGenerator; the value's item is the chosen LookType,
 * sent as its httpValue (nothing is sent when the param name is null)
 */
public class LookRangeFilterItem extends FilterItem{
	
	private List<LookType> mAddLookTypes = new ArrayList<LookType>();
	private List<LookType> mLookTypes = new ArrayList<LookType>();
	private LookTypeGenerator mLookTypeGenerator;
	private String mLookRangeHttpKey = "type";
	
	public LookRangeFilterItem() {
		super(WUtils.getString(R.string.look_range), WUtils.getString(R.string.look_range));
	}
	
	public LookRangeFilterItem addLookType(LookType lookType){
		mAddLookTypes.add(lookType);
		return this;
	}
	
	public LookRangeFilterItem setLookTypeGenerator(LookTypeGenerator generator){
		mLookTypeGenerator = generator;
		return this;
	}
	
	public LookRangeFilterItem setLookRangeHttpKey(String key){
		mLookRangeHttpKey = key;
		return this;
	}
	
	public List<LookType> getLookTypes(){
		return mLookTypes;
	}
	
	protected void initLookTypes(BaseActivity activity){
		mLookTypes.clear();
		mLookTypes.addAll(mAddLookTypes);
		if(mLookTypeGenerator != null){
			mLookTypes.addAll(mLookTypeGenerator.onCreateLookTypes(activity));
		}
	}
	
	@Override
	protected void onAttachListActivity(BaseActivity activity) {
		super.onAttachListActivity(activity);
		initLookTypes(activity);
		if(getCurrentFilterData() == null){
			setCurrentFilterData(buildDefaultDataContext());
		}
	}
	
	@Override
	protected void onAttachFindActivity(BaseActivity activity) {
		super.onAttachFindActivity(activity);
		initLookTypes(activity);
		if(getCurrentFilterData() == null){
			setCurrentFilterData(buildDefaultDataContext());
		}
	}
	
	public DataContext buildDataContext(LookType lookType){
		return new DataContext(lookType.getId(), lookType.getName(), lookType);
	}
	
	@Override
	public DataContext buildDefaultDataContext() {
		return mLookTypes.isEmpty() ? null : buildDataContext(mLookTypes.get(0));
	}
	
	@Override
	public InfoItem createDefaultAllItem() {
		return null;
	}

	@Override
	public void onBuildFilterAdapter(FindStyle findStyle, InfoItemAdapter infoItemAdapter) {
		List<InfoItem> items = new ArrayList<InfoItem>();
		for(LookType lookType : mLookTypes){
			items.add(InfoItem.build(lookType.getId(), lookType.getName()));
		}
		if(!findStyle.onBuildMultiItem(this, infoItemAdapter, items)){
			infoItemAdapter.addAll(items);
		}
	}
	
	@Override
	public void onOtherFindInfoItemChoosed(Activity activity, InfoItem item) {
		for(LookType lookType : mLookTypes){
			if(lookType.getId().equals(item.getId())){
				setCurrentFilterData(buildDataContext(lookType));
				return;
			}
		}
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		DataContext dc = getCurrentFilterData();
		if(dc != null && !TextUtils.isEmpty(mLookRangeHttpKey)){
			LookType lookType = dc.getItem(LookType.class);
			if(lookType != null && lookType.getHttpValue() != null){
				params.put(mLookRangeHttpKey, lookType.getHttpValue());
			}
		}
	}
	
	@Override
	protected DataContext onBuildFilterData(HashMap<String, String> values) {
		if(TextUtils.isEmpty(mLookRangeHttpKey)){
			return null;
		}
		String value = values.get(mLookRangeHttpKey);
		for(LookType lookType : mLookTypes){
			if(TextUtils.equals(lookType.getHttpValue(), value)){
				return buildDataContext(lookType);
			}
		}
		return null;
	}
}
