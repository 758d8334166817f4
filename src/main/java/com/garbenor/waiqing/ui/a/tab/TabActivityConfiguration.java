package com.garbenor.waiqing.ui.a.tab;

import java.util.ArrayList;
import java.util.List;

/**
 * What a SimpleTabActivity shows: its tab loaders (one tab each, in order), whether the title is a
 * search bar, and who creates the tab strip.
 */
public class TabActivityConfiguration {

	List<TabLoadActivityPlugin.TabLoader> mTabLoaders = new ArrayList<TabLoadActivityPlugin.TabLoader>();
	boolean mUseTitleSearch;
	TabAdapterCreator mTabAdapterCreator;

	public TabActivityConfiguration useTitleSearch(){
		mUseTitleSearch = true;
		return this;
	}

	public TabActivityConfiguration addTabLoader(TabLoadActivityPlugin.TabLoader loader){
		mTabLoaders.add(loader);
		return this;
	}

	public TabActivityConfiguration setTabAdapterCreator(TabAdapterCreator creator){
		mTabAdapterCreator = creator;
		return this;
	}

	public boolean isUseTitleSearch(){
		return mUseTitleSearch;
	}

	public List<TabLoadActivityPlugin.TabLoader> getTabLoaders(){
		return mTabLoaders;
	}
}
