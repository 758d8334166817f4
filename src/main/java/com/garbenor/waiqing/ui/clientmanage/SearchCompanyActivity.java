/*
 * Company search screen built on the pull-to-refresh list, without a standard title and using a
 * search-title layout. The search itself, the history and item clicks come from the
 * SearchCompanyActivityPlugin registered here. The list is given a gray background.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class SearchCompanyActivity extends PullToRefreshActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setNoResultTextId(R.string.no_result_find);
		getListView().setBackgroundColor(WUtils.getColor(R.color.bg_gray));
		getRefreshView().setBackgroundColor(WUtils.getColor(R.color.bg_gray));
	}
	
	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		registerPlugin(new SearchCompanyActivityPlugin());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.search_title_activity;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// Returns null; the search plugin creates this screen's adapters in onCreateSetAdapter.
		return null;
	}
}
