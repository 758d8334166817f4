/*
 * Abstract base for pull-to-refresh list screens with a horizontal bar of tab buttons. The tab
 * adapter is created lazily from onCreate or getTabButtonAdapter and reports child clicks back to
 * this class. Item taps, long presses and child-view clicks are sorted by type and sent to empty
 * protected hooks, which subclasses override to react to tab buttons and InfoItem rows.
 */
package com.garbenor.waiqing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.TabButtonInfo;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.HListView;

public abstract class PullToRefreshTabButtonActivity 
			extends PullToRefreshActivity implements OnChildViewClickListener,OnItemLongClickListener{
	
	protected HListView				mTabButtonListView;
	protected TabButtonAdapter		mTabButtonAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Long presses on list items arrive in onItemLongClick below.
		mPullToRefreshPlugin.setOnItemLongClickListener(this);
		initTabButtonAdapter();
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	public TabButtonAdapter getTabButtonAdapter(){
		initTabButtonAdapter();
		return mTabButtonAdapter;
	}
	
	/**
	 * Creates the adapter only once; if WUtils.initBottomTabUI returns null, both fields stay null
	 * and the next call tries again.
	 */
	private void initTabButtonAdapter(){
		if(mTabButtonAdapter == null){
			mTabButtonAdapter = WUtils.initBottomTabUI(this);
			if(mTabButtonAdapter != null){
				mTabButtonListView = mTabButtonAdapter.getListView();
				mTabButtonAdapter.setOnChildViewClickListener(this);
			}
		}
	}
	
	@Override
	public void onChildViewClicked(BaseAdapter baseAdapter, Object obj,
			int viewType, View view) {
		// Tab buttons and InfoItem rows go to their hooks; null and any other type are ignored.
		if(obj != null){
			if(obj instanceof TabButtonInfo){
				onTabButtonClicked((TabButtonInfo)obj);
			}else if(obj instanceof InfoItem){
				onInfoItemChildViewClicked((InfoItem) obj, viewType, view);
			}
		}
	}
	
	protected void onInfoItemChildViewClicked(InfoItem infoItem,int childViewType,View view){
		
	}
	
	/**
	 * Returns false while the progress dialog is showing, true otherwise.
	 */
	protected boolean onPreTabButtonDoneClicked(){
		return !isXProgressDialogShowing();
	}
	
	protected void onTabButtonClicked(TabButtonInfo tabButtonInfo){
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object obj, View view) {
		super.onItemClick(parent, obj, view);
		// Exceptions thrown by the subclass handler are printed rather than passed on to the list.
		if(obj instanceof InfoItem){
			InfoItem infoitem = (InfoItem)obj;
			try{
				onInfoItemClicked(infoitem, view);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	protected void onInfoItemClicked(InfoItem infoitem,View view){
		
	}
	protected void onInfoItemLongClicked(InfoItem infoitem,View view){}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		if(obj != null){
			if(obj instanceof InfoItem){
				InfoItem infoitem = (InfoItem)obj;
				onInfoItemLongClicked(infoitem, view);
			}
		}
		// Returns false, so the long press is not marked as consumed.
		return false;
	}
}
