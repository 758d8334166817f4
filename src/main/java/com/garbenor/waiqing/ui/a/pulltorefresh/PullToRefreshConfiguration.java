package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What a ConfigurationPullToRefreshActivity shows: title, list event and item class, adapters,
 * the no-result text, a background colour and optional tabs (sent under the tab key).
 */
public class PullToRefreshConfiguration {

	String mTitle;
	String mEventCode;
	Class<?> mItemClass;
	SetBaseAdapter<?> mSetAdapter;
	BaseAdapter mAdapter;
	String mNoResultText;
	boolean mHasBgColor;
	int mBgColor;
	List<Tab> mTabs;
	String mInitTabName;
	String mTabHttpKey = "type";
	boolean mAllowClickNumberZero = true;

	/**
	 * Opens the configured list screen; the creator class is registered on it as a plugin and
	 * must implement PullToRefreshConfigurationCreator.
	 */
	public static void launchConfigurationActivity(Activity activity,
			Class<? extends PullToRefreshConfigurationCreator> creatorClass,Bundle bundle){
		Intent intent = new Intent(activity, ConfigurationPullToRefreshActivity.class);
		if(bundle != null){
			intent.putExtras(bundle);
		}
		SystemUtils.addPluginClassName(intent, creatorClass);
		activity.startActivity(intent);
	}

	public PullToRefreshConfiguration setTitle(String title){
		mTitle = title;
		return this;
	}

	/**
	 * The list request: its event code (also the url) and the class each item is parsed into.
	 */
	public PullToRefreshConfiguration setEvent(String eventCode,Class<?> itemClass){
		mEventCode = eventCode;
		mItemClass = itemClass;
		return this;
	}

	/**
	 * The adapter that holds the loaded items.
	 */
	public PullToRefreshConfiguration setSetAdapter(SetBaseAdapter<?> adapter){
		mSetAdapter = adapter;
		return this;
	}

	/**
	 * The adapter shown (e.g. a wrapper of the set adapter); the set adapter when unset.
	 */
	public PullToRefreshConfiguration setAdapter(BaseAdapter adapter){
		mAdapter = adapter;
		return this;
	}

	public PullToRefreshConfiguration setNoResultText(String text){
		mNoResultText = text;
		return this;
	}

	public PullToRefreshConfiguration setBgColor(int color){
		mHasBgColor = true;
		mBgColor = color;
		return this;
	}

	public PullToRefreshConfiguration addTab(Tab tab){
		if(mTabs == null){
			mTabs = new ArrayList<Tab>();
		}
		mTabs.add(tab);
		return this;
	}

	/**
	 * The tab chosen first, by name; the first tab when none matches.
	 */
	public PullToRefreshConfiguration setInitTabName(String name){
		mInitTabName = name;
		return this;
	}

	public PullToRefreshConfiguration setTabHttpKey(String key){
		mTabHttpKey = key;
		return this;
	}

	/**
	 * Whether a tab whose count is 0 can be chosen (default true).
	 */
	public PullToRefreshConfiguration setAllowClickNumberZero(boolean allow){
		mAllowClickNumberZero = allow;
		return this;
	}

	public List<Tab> getTabs(){
		return mTabs;
	}
}
