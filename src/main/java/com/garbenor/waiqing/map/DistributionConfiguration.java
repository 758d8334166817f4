/*
 * Describes one map distribution module for subclasses to fill in: its list and search URLs, item
 * class, texts, feature switches, detail screen, search adapter and type colors. It also keeps an
 * optional list of filters that decide whether an item is excluded, given the chosen values keyed
 * by property name.
 */
package com.garbenor.waiqing.map;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class DistributionConfiguration<T extends DistributionItem> {

	private List<Filter> mFilters;
	
	public void addFilter(Filter filter){
		if(mFilters == null){
			mFilters = new ArrayList<Filter>();
		}
		mFilters.add(filter);
	}
	
	/**
	 * Returns true as soon as any filter rejects the item; with no filters added it returns false.
	 */
	public boolean isFilter(T item,HashMap<String, String> mapDistributionValues){
		if(mFilters != null){
			for(Filter filter : mFilters){
				if(filter.isFilter(item, mapDistributionValues)){
					return true;
				}
			}
		}
		return false;
	}
	
	public abstract String getUrl();
	public abstract String getSearchUrl();
	public abstract Class<T> getItemClass();
	public abstract String getModuleName();
	public abstract String getHint();
	public abstract boolean hasGroupFunction();
	public abstract boolean hasPageMode();
	public abstract void launchDetailActivity(Activity activity,T item);
	public abstract void onInitTypeColor(SparseArray<DistributionColorTypeProvider> sparsArrayTypeColors);
	public abstract SetBaseAdapter<T> onCreateSearchItemAdapter();
	public abstract DetailViewProvider<T> getDetailViewProvider(BaseActivity activity);
	
	protected void onSearchActivityCreate(BaseActivity activity){};
	
	public boolean isClientHandle(){
		return false;
	}
	
	public interface DetailViewProvider<T extends DistributionItem>{
		public View getDetailView();
		public void startShowAnim(Animation animation);
		public void showDetailInfo(T item);
		public void hideDetailInfo();
	}
	
	public interface Filter{
		public boolean isFilter(DistributionItem item,HashMap<String, String> mapDistributionValues);
	}
	
	public static class SimpleFilter implements Filter{
		
		protected String mKey;
		
		public SimpleFilter(String key) {
			super();
			this.mKey = key;
		}

		@Override
		public boolean isFilter(DistributionItem item,
				HashMap<String, String> mapDistributionValues) {
			String mapValue = mapDistributionValues.get(mKey);
			// An absent or empty chosen value filters nothing; with {"type": "2"}, an item whose
			// type property is "3" is rejected and one with "2" is kept.
			if(!TextUtils.isEmpty(mapValue)){
				return !TextUtils.equals(item.getPropertys().getStringValue(mKey), mapValue);
			}
			return false;
		}
		
	}
	
	public static class MultiChooseFilter extends SimpleFilter{

		public MultiChooseFilter(String key) {
			super(key);
		}

		@Override
		public boolean isFilter(DistributionItem item,
				HashMap<String, String> mapDistributionValues) {
			String mapValues = mapDistributionValues.get(mKey);
			if(!TextUtils.isEmpty(mapValues)){
				// Splits a comma-separated choice and rejects the item when its value is not among
				// the parts, so "1,3" rejects "2". A value of just "," splits into an empty array
				// and filters nothing.
				String[] array = mapValues.split(",");
				if(array != null && array.length > 0){
					return !SystemUtils.isArrayContain(array, item.getPropertys().getStringValue(mKey));
				}
			}
			return false;
		}
		
	}
}
