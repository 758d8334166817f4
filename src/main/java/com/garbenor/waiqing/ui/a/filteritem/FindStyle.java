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
 * 筛选的样式：列表界面的筛选按钮、筛选界面的布局，以及各类筛选项的显示方式。
 * 各onBuildXXXItem返回false时由筛选项自己生成默认的显示。
 */
public abstract class FindStyle {
	
	/**
	 * 由界面插件实现，替换默认的打开筛选界面方式
	 */
	public interface FindActivityShowerCreator{
		public FindActivityShower onCreateFindActivityShower();
	}
	
	/**
	 * 筛选界面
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
	 * 清除所有筛选值
	 */
	public void resetFilterDatas(){
		if(mFindSourceInterface != null){
			mFindSourceInterface.resetFilterDatas();
		}
	}
	
	/**
	 * 确定筛选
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
	 * 列表界面标题栏右侧的筛选按钮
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
	 * 筛选界面是否以列表界面截图为背景
	 */
	public boolean needListActivityBg(){
		return true;
	}
	
	/**
	 * 一个筛选项的选项Adapter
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
	 * 筛选项的标题等包装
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
