package com.garbenor.waiqing.ui.a.filteritem;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseScreen;
import com.garbenor.waiqing.activity.fun.FindActivityShower;
import com.garbenor.waiqing.activity.fun.FindActivityShower2;
import com.garbenor.waiqing.adapter.DefaultInfoItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing_core.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter style: the list screen's filter button, the filter screen's layout and how each kind of filter shows.
 * When an onBuildXXXItem returns false, the filter builds its default display itself.
 */
public abstract class FindStyle {
	
	/**
	 * Implemented by an activity plugin to replace the default way of opening the filter screen
	 */
	public interface FindActivityShowerCreator{
		public FindActivityShower onCreateFindActivityShower();
	}
	
	/**
	 * The filter screen
	 */
	public interface FindSourceInterface{
		public ArrayList<FilterItemInfo> getAllFilterItemInfos();
		public void resetFilterDatas();
		public void chooseSure();
	}
	
	private FindSourceInterface mFindSourceInterface;
	private View mListActivityFindButton;
	
	public void setFindSourceInterface(FindSourceInterface findSourceInterface){
		mFindSourceInterface = findSourceInterface;
	}
	
	public FindSourceInterface getFindSourceInterface(){
		return mFindSourceInterface;
	}
	
	/**
	 * Clears all filter values
	 */
	public void resetFilterDatas(){
		if(mFindSourceInterface != null){
			mFindSourceInterface.resetFilterDatas();
		}
	}
	
	/**
	 * Confirms the filter
	 */
	public void chooseSure(){
		if(mFindSourceInterface != null){
			mFindSourceInterface.chooseSure();
		}
	}
	
	public FindActivityShower getFindActivityShower(BaseActivity activity){
		for(FindActivityShowerCreator creator : activity.getPlugins(FindActivityShowerCreator.class)){
			FindActivityShower shower = creator.onCreateFindActivityShower();
			if(shower != null){
				return shower;
			}
		}
		return onBuildFindActivityShower(activity);
	}
	
	protected FindActivityShower2 onBuildFindActivityShower(BaseActivity activity){
		return new FindActivityShower2(activity);
	}
	
	/**
	 * The filter button at the right of the list screen's title bar
	 */
	public void addListActivityFindButton(BaseScreen screen,FindActivityShower shower){
		mListActivityFindButton = screen.addImageButtonInTitleRight(R.drawable.nav2_btn_filter);
		setFindButtonClickListener(mListActivityFindButton, shower);
	}
	
	public void setFindButtonClickListener(View view,final FindActivityShower shower){
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shower.showFindActivity(null);
			}
		});
	}
	
	public void hideListActivityFindButton(){
		if(mListActivityFindButton != null){
			mListActivityFindButton.setVisibility(View.GONE);
		}
	}
	
	public void showListActivityFindButton(){
		if(mListActivityFindButton != null){
			mListActivityFindButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void onInitSlidingMenu(SlidingMenu sm){
	}
	
	public void onInitBaseAttribute(BaseActivity.BaseAttribute attribute){
	}
	
	public void onFindActivityCreate(PullToRefreshActivity activity,SlidingMenu menu,Bitmap bitmap){
	}
	
	/**
	 * Whether the filter screen shows a shot of the list screen as background
	 */
	public boolean needListActivityBg(){
		return true;
	}
	
	/**
	 * The option adapter of one filter
	 */
	public InfoItemAdapter createInfoItemAdapter(BaseActivity activity,FilterItem fi){
		InfoItemAdapter adapter = new InfoItemAdapter();
		adapter.setDefaultViewProvider(onCreateItemViewProvider(activity, fi));
		fi.setInfoItemAdapter(adapter);
		return adapter;
	}
	
	public FillItemViewProvider onCreateItemViewProvider(BaseActivity activity,FilterItem fi){
		return new DefaultInfoItemViewProvider();
	}
	
	/**
	 * Wraps a filter with its title and the like
	 */
	public BaseAdapter onCreateHeadAdapter(InfoItemAdapter infoAdapter,BaseActivity activity,FilterItem fi){
		FilterItem.FilterHeaderAdapterCreator creator = fi.getFilterHeaderAdapterCreator();
		return creator == null ? infoAdapter : creator.onCreateFilterHeadAdapter(infoAdapter);
	}
	
	public boolean onBuildChooseItem(FilterItem fi,InfoItemAdapter adapter,InfoItem item,List<InfoItem> subItems){
		return false;
	}
	
	public boolean onBuildMultiItem(FilterItem fi,InfoItemAdapter adapter,List<InfoItem> subItems){
		return false;
	}
	
	public boolean onBuildStaffItem(FilterItem fi,InfoItemAdapter adapter){
		return false;
	}
	
	public boolean onBuildTimeItem(FilterItem fi,InfoItemAdapter adapter){
		return false;
	}
	
	public boolean onBuildInputItem(FilterItem fi,InfoItemAdapter adapter){
		return false;
	}
	
	public boolean onBuildInputRangeItem(FilterItem fi,InfoItemAdapter adapter){
		return false;
	}
}
