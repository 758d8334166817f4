/*
 * Drives a statistics screen inside a PullToRefreshActivity: a strip of CircleItem tabs above a
 * list that shows one data group at a time. When a load event code is set, pull-down and load-more
 * push that event with parameters from mLoadEventParamProvider. onRefreshEventEnd then reads the
 * tabs and groups from the event, refills the tabs and picks a group to show. Tab clicks and that
 * selection share one rule: select the tab whose name equals a non-empty group's name, then make
 * that group the list's only content. The setters must be called before onInitPullToRefreshPlugin
 * runs.
 */
package com.garbenor.waiqing.ui.a.statistic;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.AdapterCreator;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Collections;
import java.util.List;

public class SimpleStatisticDataActivityPlugin<Item,Group extends DataGroupAdapter.DataGroupInterface<Item> & VCardProvider.NameProtocol>
		extends ActivityPlugin<PullToRefreshActivity>
		implements PullToRefreshPlugin.PullToRefeshStatusListener, View.OnClickListener, PullToRefreshPlugin.PullToRefreshListener, 
		AdapterCreator, XEndlessAdapter.OnLoadMoreListener, BaseActivity.InitAttributePlugin, PullToRefreshActivity.InitPullToRefreshPlugin{

	private CircleItemAdapter mCircleItemAdapter;
	private DataGroupAdapter<Item, Group> mDataGroupAdapter;
	private String mLoadEventCode;
	private SimplePullToRefreshPlugin.LoadEventParamProvider mLoadEventParamProvider;
	
	/**
	 * Starts empty, so a tab click before the first load finds nothing; afterwards it holds the
	 * last refreshed groups.
	 */
	private List<Group> mDataGroups = Collections.emptyList();
	/**
	 * Used on the first successful refresh only, then cleared.
	 */
	private DataGroupAdapter.ItemFinder<Group,Item> mItemFinder;
	public SimpleStatisticDataActivityPlugin(CircleItemAdapter circleItemAdapter,
			DataGroupAdapter<Item, Group> dataGroupAdapter){
		mCircleItemAdapter = circleItemAdapter;
		mDataGroupAdapter = dataGroupAdapter;
		
		// Routes clicks on every tab cell to onClick.
		mCircleItemAdapter.setOnClickListener(this);
	}
	
	public SimpleStatisticDataActivityPlugin setLoadEventCode(String eventcode){
		mLoadEventCode = eventcode;
		return this;
	}
	
	public SimpleStatisticDataActivityPlugin setLoadEventParamProvider(SimplePullToRefreshPlugin.LoadEventParamProvider loadEventParamProvider){
		mLoadEventParamProvider = loadEventParamProvider;
		return this;
	}
	
	public SimpleStatisticDataActivityPlugin setInitPosition(DataGroupAdapter.ItemFinder<Group,Item> itemFinder){
		mItemFinder = itemFinder;
		return this;
	}
	
	@Override
	public void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		baseAttribute.mActivityLayoutId = R.layout.common_statistic_activity;
	}

	@Override
	public void onInitPullToRefreshPlugin(
			PullToRefreshPlugin<?> refreshPlugin) {
		PullToRefreshActivity activity = mActivity;
		activity.getPullToRefreshPlugin().setAdapterCreator(this);
		activity.getPullToRefreshPlugin().addPullToRefreshStatusListener(this);
		// Without an event code no refresh or load-more listener is set, so this plugin pushes no
		// events; a missing provider defaults to one built from the activity.
		if(!TextUtils.isEmpty(mLoadEventCode)){
			if(mLoadEventParamProvider == null){
				mLoadEventParamProvider = new HttpParamActivityPluginLoadEventParamProvider((BaseActivity)mActivity);
			}
			activity.getPullToRefreshPlugin().setPullToRefreshListener(this);
			activity.getPullToRefreshPlugin().setOnLoadMoreListener(this);
		}
		LinearListView llv = (LinearListView)activity.findViewById(R.id.llv);
		// The wrapper lays the tabs out four per row by default.
		llv.setAdapter(new CircleItemLayoutAdapterWrapper(mCircleItemAdapter));
		llv.setMinimumHeight(WUtils.dipToPixel(70));
		WUtils.hideView(mActivity, R.id.hlv);
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter adapter = new SectionAdapter();
		// A gray separator section of at least 10dp sits ahead of the data groups.
		adapter.addSection(new HideableAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView == null){
					convertView = SystemUtils.inflate(parent.getContext(), R.layout.seperator_list_gray);
					convertView.setMinimumHeight(WUtils.dipToPixel(10));
				}
				return convertView;
			}
		});
		adapter.addSection(mDataGroupAdapter);
		return adapter;
	}
	
	public int indexOf(Group group){
		// Index in the last loaded groups, or -1 when absent.
		return mDataGroups.indexOf(group);
	}
	
	@Override
	public XEndlessAdapter onCreateEndlessAdapter(ListAdapter adapter) {
		return mActivity.onCreateEndlessAdapter(adapter);
	}

	@Override
	public AnimatableAdapter onCreateAnimationAdapter(BaseAdapter adapter) {
		return mActivity.onCreateAnimationAdapter(adapter);
	}

	@Override
	public void onPullDownToRefresh() {
		mActivity.pushEventRefresh(mLoadEventCode, 
				new Object[]{mLoadEventParamProvider.buildLoadEventParam(null)});
	}

	@Override
	public void onPullUpToRefresh() {
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRefreshEventEnd(Event event) {
		if(event.isSuccess()){
			List<CircleItem> list = null;
			List<Group> datas = null;
			// Two result shapes are accepted. Without a CircleItemProvider, the groups and tabs
			// are return params 0 and 1. With one, the groups come from a DataGroupProvider, or
			// else from the first List return param.
			CircleItemProvider circleItemProvider = event.findReturnParam(CircleItemProvider.class);
			if(circleItemProvider == null){
				datas = (List<Group>) event.getReturnParamAtIndex(0);
				list = (List<CircleItem>) event.getReturnParamAtIndex(1);
			}else{
				list = circleItemProvider.getCircleItems();
				DataGroupProvider dataGroupProvider = event.findReturnParam(DataGroupProvider.class);
				if(dataGroupProvider == null){
					datas = event.findReturnParam(List.class);
				}else{
					datas = dataGroupProvider.getDataGroups();
				}
			}
			
			mCircleItemAdapter.replaceAll(list);
			mDataGroups = datas;
			
			boolean isFindInitData = false;
			if(mItemFinder != null){
				// Every group is checked, so a later match overrides an earlier one and
				// isFindInitData holds the result of the last setGroup call.
				for(Group dgi : datas){
					if(mItemFinder.isFindGroup(dgi)){
						isFindInitData = setGroup(dgi);
						continue;
					}
					int index = 0;
					for(Item item : dgi.getDataItems()){
						if(mItemFinder.isFindItem(item)){
							isFindInitData = setGroup(dgi);
							
							// Posted so the scroll runs after the list has taken the new group;
							// the position is the item's index in its group plus 2, so the third
							// item scrolls to 4.
							mActivity.post(new SetPositionRunable(index + 2));
						}
						index ++;
					}
				}
				mItemFinder = null;
			}
			// Fallbacks, in order: keep the tab already selected if a non-empty group has its
			// name, otherwise show the first group that matches any tab, otherwise show an empty
			// list.
			if(!isFindInitData){
				CircleItem selectItem = mCircleItemAdapter.getSelectItem();
				if(selectItem != null){
					for(Group dgi : datas){
						if(TextUtils.equals(selectItem.name, dgi.getName()) && dgi.getDataItems().size() > 0){
							mDataGroupAdapter.clear();
							mDataGroupAdapter.addItemWithoutAnim(dgi);
							
							isFindInitData = true;
							break;
						}
					}
				}
				if(!isFindInitData){
					for(Group dgi : datas){
						if(setGroup(dgi)){
							isFindInitData = true;
							break;
						}
					}
					if(!isFindInitData)
						mDataGroupAdapter.clear();
				}
			}
		}
	}
	
	@Override
	public void onPullUpLoadEventEnd(Event event) {
		
	}

	@Override
	public void onBottomLoadEventEnd(Event event) {
		
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// Pushes a load event with the same parameters as a pull-down refresh.
		mActivity.pushEventLoad(mLoadEventCode, 
				new Object[]{mLoadEventParamProvider.buildLoadEventParam(null)});
	}

	@Override
	public void onOneRefreshEventEnd(Event event) {

	}

	/**
	 * Fails and changes nothing when the group is empty or no tab shares its name.
	 */
	protected boolean setGroup(Group group){
		if(group.getDataItems().size() > 0){
			for(CircleItem circleItem : mCircleItemAdapter.getAllItem()){
				if(TextUtils.equals(circleItem.name, group.getName())){
					mCircleItemAdapter.setSelectItem(circleItem);
					mDataGroupAdapter.clear();
					mDataGroupAdapter.addItemWithoutAnim(group);
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the item CircleItemAdapter bound to this cell; groups with no items are
		// skipped, so their tabs do nothing.
		CircleItem circleItem = (CircleItem)v.getTag();
		for(Group dgi : mDataGroups){
			if(dgi.getDataItems().size() > 0 && TextUtils.equals(dgi.getName(), circleItem.name)){
				mCircleItemAdapter.setSelectItem(circleItem);
				mDataGroupAdapter.clear();
				mDataGroupAdapter.addItemWithoutAnim(dgi);
				break;
			}
		}
	}
	
	private class SetPositionRunable implements Runnable{

		private int mPosition;
		
		public SetPositionRunable(int position) {
			mPosition = position;
		}
		
		@Override
		public void run() {
			mActivity.getPullToRefreshPlugin().smoothSetSelection(mPosition);
		}
		
	}
}
