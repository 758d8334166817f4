package com.garbenor.waiqing.ui.a.filteritem;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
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
 * 列表的一个筛选条件：在筛选界面中显示为一组选项，当前选中的值（{@link #getCurrentFilterData()}）
 * 通过{@link #onAddHttpParam}加入列表的请求参数
 */
public abstract class FilterItem implements HttpParamProvider{
	
	/**
	 * 筛选值变化时通知；也可作为界面插件注册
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
	 * 0为真正的筛选条件，其他为搜索等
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
		return this;
	}
	
	public FilterItem show(){
		mIsHide = false;
		return this;
	}
	
	/**
	 * 隐藏或不启用的筛选项不显示
	 */
	public boolean isHide(){
		return mIsHide || !mIsUse;
	}
	
	public DataContext getCurrentFilterData(){
		return mCurrentFilterData;
	}
	
	public void setCurrentFilterData(DataContext dc){
		mCurrentFilterData = dc;
		onCurrentFilterDataChanged(dc);
		notifyFilterDataChanged();
	}
	
	protected void onCurrentFilterDataChanged(DataContext dc){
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
	 * 默认值（"全部"为null）
	 */
	public DataContext buildDefaultDataContext(){
		return null;
	}
	
	/**
	 * "全部"选项，为null时不显示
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
	 * 加载筛选项需要的数据（选项、是否启用），没有加载器时立即结束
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
	 * 在筛选界面中生成该项的选项
	 */
	public abstract void onBuildFilterAdapter(FindStyle findStyle,InfoItemAdapter infoItemAdapter);
	
	/**
	 * 选项（InfoItem）被点击
	 */
	public void findItemChoosed(Object tag){
		if(tag instanceof InfoItem){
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
	 * 从保存的请求参数恢复筛选值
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
	 * 列表界面中使用（只取请求参数，不显示）
	 */
	public final void attachListActivity(BaseActivity activity){
		mListActivity = activity;
		mIsFromListActivity = true;
		onAttachListActivity(activity);
	}
	
	protected void onAttachListActivity(BaseActivity activity){
	}
	
	/**
	 * 筛选界面中使用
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
