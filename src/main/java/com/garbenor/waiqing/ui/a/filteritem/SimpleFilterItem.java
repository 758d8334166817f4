/*
 * A filter item whose value is picked either from a list of extra entries or by launching a
 * chooser activity for a result. onBuildFilterAdapter lets the FindStyle build the rows; otherwise
 * it adds an optional "all" row, the extra entries, and a "select" row whose id is the item id
 * plus "-select". Choosing an extra entry sets the current filter data directly. Any other entry
 * launches the chooser, and onActivityResult stores the DataContext returned under "result". The
 * value goes into HTTP params under the item id, with its display text under the name key when one
 * is set, and onCurrentFilterDataChanged refreshes the select row.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.Creator;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SimpleFilterItem extends FilterItem {
	
	/**
	 * Extras merged into every launch bundle after the "choose" and "find" flags, so keys in it
	 * can override those flags.
	 */
	protected Bundle mBundle;
	/**
	 * Stays null until the first addOtherInfoItem call; getOtherInfoItems returns an empty list in
	 * that state.
	 */
	private List<InfoItem> mOtherInfoItems;
	private String mSelectItemName;
	
	private Class<?> mLaunchClass;
	
	private String mNameKey;
	
	/**
	 * Maps an extra entry to filter data; when this is unset or returns null, a DataContext built
	 * from the entry's id is used instead.
	 */
	private Creator<DataContext,InfoItem> mDataContextCreatorByOtherItem;
	
	public SimpleFilterItem(String id, String name) {
        super(id, name);
    }
	
	public SimpleFilterItem(String id) {
		super(id);
	}

	public SimpleFilterItem setLaunchClass(Class<?> launchClass){
		mLaunchClass = launchClass;
		return this;
	}
	
	/**
	 * The chosen value's name is sent under this key too.
	 */
	public SimpleFilterItem setNameKey(String key){
		mNameKey = key;
		return this;
	}
	
	public SimpleFilterItem setBundle(Bundle bundle){
		mBundle = bundle;
		return this;
	}
	
	/**
	 * Merges into the existing extras instead of replacing them, and creates the bundle even when
	 * the argument is null.
	 */
	public SimpleFilterItem putBundle(Bundle bundle){
		if(mBundle == null){
			mBundle = new Bundle();
		}
		if(bundle != null){
			mBundle.putAll(bundle);
		}
		return this;
	}
	
	public SimpleFilterItem setSelectItemName(String name){
		mSelectItemName = name;
		return this;
	}
	
	public SimpleFilterItem addOtherInfoItem(InfoItem item){
		if(mOtherInfoItems == null){
			mOtherInfoItems = new ArrayList<InfoItem>();
		}
		mOtherInfoItems.add(item);
		return this;
	}
	
	public SimpleFilterItem setDataContextCreatorByOtherItem(Creator<DataContext, InfoItem> creator){
		mDataContextCreatorByOtherItem = creator;
		return this;
	}
	
	public List<InfoItem> getOtherInfoItems(){
		if(mOtherInfoItems == null){
			return Collections.emptyList();
		}
		return mOtherInfoItems;
	}
	
	@Override
	public boolean useActivityResult() {
		return true;
	}
	
	@Override
	public void onBuildFilterAdapter(FindStyle findStyle, InfoItemAdapter infoItemAdapter) {
		// With no select name set, the row is labelled with the generic "select" string.
		InfoItem item = InfoItemAdapter.InfoItem.build(getSelectItemId(), 
				TextUtils.isEmpty(mSelectItemName)?WUtils.getString(R.string.select):mSelectItemName);
		item.showArrow(true);
		List<InfoItem> items = new ArrayList<InfoItem>();
		if(mOtherInfoItems != null){
			items.addAll(mOtherInfoItems);
		}
		// The FindStyle gets a copy of the extra entries; if it returns false, the default order
		// is: all row if any, extras, then the select row.
		if(!findStyle.onBuildChooseItem(this, infoItemAdapter, item, items)){
			InfoItem allItem = createDefaultAllItem();
			if(allItem != null){
				infoItemAdapter.addItem(allItem);
			}
			if(mOtherInfoItems != null){
				infoItemAdapter.addAll(mOtherInfoItems);
			}
			infoItemAdapter.addItem(item);
		}
	}
	
	public String getSelectItemId(){
		return getId() + "-select";
	}

	/**
	 * Requires at least one prior addOtherInfoItem call, because the index reads mOtherInfoItems
	 * directly.
	 */
	public SimpleFilterItem setCurrentOtherInfoItem(int index){
		return setCurrentOtherInfoItem(mOtherInfoItems.get(index));
	}
	
	public SimpleFilterItem setCurrentOtherInfoItem(InfoItem infoItem){
		setCurrentFilterData(buildOtherDataContext(infoItem));
		return this;
	}
	
	public DataContext buildOtherDataContext(int index){
		return buildOtherDataContext(mOtherInfoItems.get(index));
	}
	
	public DataContext buildOtherDataContext(InfoItem infoItem){
		DataContext dc = null;
		if(mDataContextCreatorByOtherItem != null){
			dc = mDataContextCreatorByOtherItem.createObject(infoItem);
		}
		return dc==null?new DataContext(infoItem.getId()):dc;
	}
	
	@Override
	public void onOtherFindInfoItemChoosed(Activity activity, InfoItem item) {
		// Membership uses the entries' equals, so only the extra entries themselves set data here;
		// every other row opens the chooser.
		if(mOtherInfoItems != null && mOtherInfoItems.contains(item)){
			DataContext dc = null;
			if(mDataContextCreatorByOtherItem != null){
				dc = mDataContextCreatorByOtherItem.createObject(item);
			}
			if(dc == null){
				dc = new DataContext(item.getId());
			}
			setCurrentFilterData(dc);
		}else{
			onLaunchChooseClass(activity, item);
		}
	}
	
	protected void onLaunchChooseClass(Activity activity, InfoItem item){
		Class<?> cls = getLaunchClass();
		if(cls != null){
			Bundle bundle = new Bundle();
			// The launched screen chooses for a filter (WUtils.isChoose, WUtils.isFromFind).
			bundle.putBoolean("choose", true);
			bundle.putBoolean("find", true);
			if(mBundle != null){
				bundle.putAll(mBundle);
			}
			// The title is the "select" string followed by this item's name, and the current value
			// is sent as "data".
			bundle.putString("title", WUtils.getString(R.string.select) + getName());
			bundle.putSerializable("data", getCurrentFilterData());
			// Runs last, so subclass keys overwrite anything put above.
			onInitLaunchBundle(bundle);
			// With no launch class set, choosing the row does nothing.
			SystemUtils.launchActivityForResult(activity, cls, bundle, getActivityRequestCode());
		}
	}
	
	@SuppressWarnings("unchecked")
	public Class<? extends Activity> getLaunchClass(){
		return (Class<? extends Activity>) mLaunchClass;
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> httpParams) {
		DataContext dc = getCurrentFilterData();
		if(dc != null){
			// Example: with item id "area", data id "5" and name key "areaName", this gives area=5
			// and areaName set to the data's showString.
			httpParams.put(getId(), dc.getId());
			if(mNameKey != null){
				httpParams.put(mNameKey, dc.showString);
			}
		}
	}
	
	@Override
	protected DataContext onBuildFilterData(HashMap<String, String> values) {
		DataContext dc = super.onBuildFilterData(values);
		// Restores the display text saved under the name key, so a rebuilt value shows its name
		// and not just its id.
		if(dc != null && mNameKey != null && values.get(mNameKey) != null){
			dc.showString = values.get(mNameKey);
		}
		return dc;
	}
	
	@Override
	public void onActivityResult(Intent data) {
		super.onActivityResult(data);
		// A result without a "result" extra leaves the current value unchanged.
		DataContext dc = (DataContext) data.getSerializableExtra("result");
		if(dc != null){
			setCurrentFilterData(dc);
		}
	}

	@Override
	protected void onCurrentFilterDataChanged(DataContext dc) {
		super.onCurrentFilterDataChanged(dc);
		InfoItemAdapter ia = getInfoItemAdapter();
		if(ia != null){
			InfoItem selectItem = ia.getSelectItem();
			InfoItem item = ia.findInfoItem(getSelectItemId());
			// With no adapter row selected, the select row shows the new value, or is cleared when
			// the value is null; when a row is selected, the select row's text is cleared.
			if(selectItem == null){
				if(item != null){
					if(dc == null){
						item.info(null);
					}else{
						item.update(dc);
					}
				}
			}else{
				if(item != null){
					item.info(null);
				}
			}
		}
	}
	
	/**
	 * Hook for subclasses to add launch extras; empty by default.
	 */
	public void onInitLaunchBundle(Bundle bundle) {
	}

}
