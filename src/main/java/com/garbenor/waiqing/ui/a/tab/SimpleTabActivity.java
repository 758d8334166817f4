package com.garbenor.waiqing.ui.a.tab;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SearchBarTitleActivityPlugin;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

/**
 * A list screen of tabs: a (pinned) tab strip and, below it, the items of the current tab, each
 * tab loaded by its TabLoader from onCreateTabActivityConfiguration. With a title search bar, the
 * typed text is sent as "search" and every tab reloads when it changes.
 */
public abstract class SimpleTabActivity extends PullToRefreshActivity{

	private TabActivityConfiguration mConfiguration;
	private SimpleTabAdapter mTabAdapter;
	private TabLoadActivityPlugin mTabLoadActivityPlugin;
	private Runnable mSearchRunnable = new Runnable() {
		@Override
		public void run() {
			if(mTabLoadActivityPlugin != null){
				mTabLoadActivityPlugin.setAllNeedRefresh();
			}
		}
	};

	protected abstract TabActivityConfiguration onCreateTabActivityConfiguration();

	protected TabActivityConfiguration getTabActivityConfiguration(){
		if(mConfiguration == null){
			mConfiguration = onCreateTabActivityConfiguration();
			if(mConfiguration == null){
				mConfiguration = new TabActivityConfiguration();
			}
		}
		return mConfiguration;
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		if(getTabActivityConfiguration().isUseTitleSearch()){
			ba.mActivityLayoutId = R.layout.search_title_activity;
		}else{
			ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsCreateRefresh(false);
		getEndlessAdapter().setUseLoadMore(false);
		if(getTabActivityConfiguration().isUseTitleSearch()){
			registerPlugin(new SearchBarTitleActivityPlugin());
			registerPlugin(new HttpParamActivityPlugin() {
				@Override
				public void onAddHttpParam(HashMap<String, String> params) {
					EditText et = getEditText();
					if(et != null){
						params.put("search", SystemUtils.getTrimText(et));
					}
				}
			});
			EditText et = getEditText();
			if(et != null){
				et.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						getListView().removeCallbacks(mSearchRunnable);
						getListView().postDelayed(mSearchRunnable, 300);
					}
				});
			}
			View btnSearch = findViewById(R.id.btnSearch);
			if(btnSearch != null){
				btnSearch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSearchRunnable.run();
					}
				});
			}
		}
		if(mTabAdapter != null){
			mTabAdapter.initTab();
		}
	}

	@Override
	public ListAdapter onCreateAdapter() {
		TabActivityConfiguration c = getTabActivityConfiguration();
		SectionAdapter adapter = new SectionAdapter();
		mTabAdapter = c.mTabAdapterCreator == null ? new SimpleTabAdapter(this) :
			c.mTabAdapterCreator.onCreateTabAdapter(this);
		mTabLoadActivityPlugin = new TabLoadActivityPlugin();
		for(TabLoadActivityPlugin.TabLoader loader : c.getTabLoaders()){
			mTabAdapter.addTab(loader.getId(), loader.getName());
			mTabLoadActivityPlugin.addTabLoader(loader);
		}
		adapter.addSection(mTabAdapter);
		registerPlugin(mTabLoadActivityPlugin);
		mTabLoadActivityPlugin.createWithSectionAdapter(adapter);
		return adapter;
	}

	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		if(mTabLoadActivityPlugin != null && mTabAdapter != null){
			mTabLoadActivityPlugin.setNeedRefresh(mTabAdapter.getCurrentTabId());
		}
		post(new Runnable() {
			@Override
			public void run() {
				completeRefresh();
			}
		});
	}

	/**
	 * The title search field; null without title search.
	 */
	public EditText getEditText(){
		View v = findViewById(R.id.etSearch);
		return v instanceof EditText ? (EditText)v : null;
	}

	public SimpleTabAdapter getTabAdapter(){
		return mTabAdapter;
	}

	public TabLoadActivityPlugin getTabLoadActivityPlugin(){
		return mTabLoadActivityPlugin;
	}
}
