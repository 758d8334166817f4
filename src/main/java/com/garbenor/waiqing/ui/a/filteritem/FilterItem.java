package com.garbenor.waiqing.ui.a.filteritem;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.HttpParamProvider;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One filter of a list: shown as a set of options on the filter screen; the chosen value ({@link #getCurrentFilterData()})
 * is added to the list's request params by {@link #onAddHttpParam}
 */
public abstract class FilterItem implements HttpParamProvider{
	
	/**
	 * Told when the filter value changes; may also be registered as an activity plugin
	 */
	public interface FilterDataObserver extends ActivityBasePlugin{
		public void onFilterDataChanged(FilterItem item);
	}
	
	public interface FilterHeaderAdapterCreator{
		public BaseAdapter onCreateFilterHeadAdapter(ListAdapter adapter);
	}
	
	private static int sRequestCodeInc = 11000;
	
	private String mId;
	private String mName;
	private DataContext mCurrentFilterData;
	private InfoItemAdapter mInfoItemAdapter;
	private List<FilterDataObserver> mFilterDataObservers;
	private FilterHeaderAdapterCreator mFilterHeaderAdapterCreator;
	private FilterItemDataLoader mFilterItemDataLoader;
	private boolean mIsHide;
	private boolean mIsUse = true;
	private int mRequestCode = sRequestCodeInc++;
	
	private BaseActivity mFindActivity;
	private BaseActivity mListActivity;
	private boolean mIsFromListActivity;
	
	public FilterItem(String id){
		this(id, id);
	}
	
	public FilterItem(String id,String name){
		mId = id;
		mName = name;
	}
	
	public String getId(){
		return mId;
	}
	
	public String getName(){
		return mName;
	}
	
	public FilterItem setName(String name){
		mName = name;
		return this;
	}
	
	public FilterItem setName(int nameResId){
		return setName(WUtils.getString(nameResId));
	}
	
	/**
	 * 0 is a real filter, others are search and the like
	 */
	public int getType(){
		return 0;
	}
	
	public FilterItem setIsUse(boolean isUse){
		mIsUse = isUse;
		return this;
	}
	
	public boolean isUse(){
		return mIsUse;
	}
	
	public FilterItem hide(){
		mIsHide = true;
		return updateShown();
	}
	
	public FilterItem show(){
		mIsHide = false;
		return updateShown();
	}
	
	/**
	 * Its options on the filter screen show while it is not hidden
	 */
	private FilterItem updateShown(){
		if(mInfoItemAdapter != null){
			mInfoItemAdapter.setIsShow(!isHide());
		}
		return this;
	}
	
	/**
	 * Hidden or unused filters do not show
	 */
	public boolean isHide(){
		return mIsHide || !mIsUse;
	}
	
	public DataContext getCurrentFilterData(){
		return mCurrentFilterData;
	}
	
	public void setCurrentFilterData(DataContext dc){
		mCurrentFilterData = dc;
		if(mInfoItemAdapter != null){
			// the option that holds the value is the chosen one ("all" for none, no option for a value picked on another screen)
			mInfoItemAdapter.setSelectItem(mInfoItemAdapter.findInfoItem(dc == null ? getAllItemId() : dc.getId()));
		}
		onCurrentFilterDataChanged(dc);
		notifyFilterDataChanged();
	}
	
	protected void onCurrentFilterDataChanged(DataContext dc){
	}
	
	/**
	 * Whether the chosen value differs from the default (e.g. to mark the filter button).
	 */
	public boolean isChanged(){
		DataContext dc = getCurrentFilterData();
		DataContext def = buildDefaultDataContext();
		String id = dc == null ? null : dc.getId();
		String defId = def == null ? null : def.getId();
		if(TextUtils.isEmpty(id)){
			return !TextUtils.isEmpty(defId);
		}
		return !id.equals(defId);
	}
	
	protected void notifyFilterDataChanged(){
		if(mFilterDataObservers != null){
			for(FilterDataObserver observer : new ArrayList<FilterDataObserver>(mFilterDataObservers)){
				observer.onFilterDataChanged(this);
			}
		}
		BaseActivity activity = mIsFromListActivity ? mListActivity : mFindActivity;
		if(activity != null){
			for(FilterDataObserver observer : activity.getPlugins(FilterDataObserver.class)){
				observer.onFilterDataChanged(this);
			}
		}
	}
	
	public FilterItem addFilterDataObserver(FilterDataObserver observer){
		if(mFilterDataObservers == null){
			mFilterDataObservers = new ArrayList<FilterDataObserver>();
		}
		if(!mFilterDataObservers.contains(observer)){
			mFilterDataObservers.add(observer);
		}
		return this;
	}
	
	/**
	 * The default value (null for "all")
	 */
	public DataContext buildDefaultDataContext(){
		return null;
	}
	
	/**
	 * The "all" option; null shows none
	 */
	public InfoItem createDefaultAllItem(){
		return InfoItem.build(getAllItemId(), WUtils.getString(R.string.all));
	}
	
	public String getAllItemId(){
		return getId() + "-all";
	}
	
	public InfoItemAdapter getInfoItemAdapter(){
		return mInfoItemAdapter;
	}
	
	public void setInfoItemAdapter(InfoItemAdapter adapter){
		mInfoItemAdapter = adapter;
		updateShown();
	}
	
	public FilterItem setFilterHeaderAdapterCreator(FilterHeaderAdapterCreator creator){
		mFilterHeaderAdapterCreator = creator;
		return this;
	}
	
	public FilterHeaderAdapterCreator getFilterHeaderAdapterCreator(){
		return mFilterHeaderAdapterCreator;
	}
	
	public FilterItem setFilterItemDataLoader(FilterItemDataLoader loader){
		mFilterItemDataLoader = loader;
		if(loader != null){
			loader.mFilterItem = this;
		}
		return this;
	}
	
	public FilterItemDataLoader getFilterItemDataLoader(){
		return mFilterItemDataLoader;
	}
	
	/**
	 * Loads the data the filter needs (options, whether in use); ends at once without a loader
	 */
	public void loadFilterData(FilterItemDataLoader.OnLoadFilterDataListener listener){
		if(mFilterItemDataLoader == null){
			if(listener != null){
				listener.onLoadFilterDataEnd(this);
			}
		}else{
			mFilterItemDataLoader.loadFilterData(listener);
		}
	}
	
	/**
	 * Builds this filter's options on the filter screen
	 */
	public abstract void onBuildFilterAdapter(FindStyle findStyle,InfoItemAdapter infoItemAdapter);
	
	/**
	 * An option (InfoItem) was clicked; "all" puts the default value back
	 */
	public void findItemChoosed(Object tag){
		if(tag instanceof InfoItem && ((InfoItem)tag).getId().equals(getAllItemId())){
			setCurrentFilterData(buildDefaultDataContext());
		}else if(tag instanceof InfoItem){
			onOtherFindInfoItemChoosed(getFindActivity(), (InfoItem)tag);
		}
	}
	
	public void onOtherFindInfoItemChoosed(Activity activity,InfoItem item){
		if(item.getId().equals(getAllItemId())){
			setCurrentFilterData(buildDefaultDataContext());
		}else{
			setCurrentFilterData(new DataContext(item.getId(), item.mName == null ? null : item.mName.toString()));
		}
	}
	
	public boolean useActivityResult(){
		return false;
	}
	
	public int getActivityRequestCode(){
		return mRequestCode;
	}
	
	public void onActivityResult(Intent data){
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		DataContext dc = getCurrentFilterData();
		if(dc != null && !TextUtils.isEmpty(dc.getId())){
			params.put(getId(), dc.getId());
		}
	}
	
	/**
	 * Restores the filter value from saved request params
	 */
	public final DataContext buildFilterData(HashMap<String, String> values){
		return onBuildFilterData(values);
	}
	
	protected DataContext onBuildFilterData(HashMap<String, String> values){
		String value = values.get(getId());
		if(TextUtils.isEmpty(value)){
			return null;
		}
		return new DataContext(value);
	}
	
	/**
	 * Used on the list screen (adds request params only, shows nothing)
	 */
	public final void attachListActivity(BaseActivity activity){
		mListActivity = activity;
		mIsFromListActivity = true;
		onAttachListActivity(activity);
	}
	
	protected void onAttachListActivity(BaseActivity activity){
	}
	
	/**
	 * Adds this filter to the list screen's filters and attaches it there
	 */
	public void addListActivityFilter(ListItemActivity<?> activity){
		activity.getAllFilterItems().add(this);
		attachListActivity(activity);
	}
	
	/**
	 * Used on the filter screen
	 */
	public final void attachFindActivity(BaseActivity activity){
		mFindActivity = activity;
		mIsFromListActivity = false;
		onAttachFindActivity(activity);
	}
	
	protected void onAttachFindActivity(BaseActivity activity){
	}
	
	public boolean isFromListActivity(){
		return mIsFromListActivity;
	}
	
	public BaseActivity getFindActivity(){
		return mFindActivity;
	}
	
	public BaseActivity getListActivity(){
		return mListActivity;
	}
}
