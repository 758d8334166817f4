/*
 * Lists the direct leaders of the user passed in the "id" extra, with pull-to-refresh and search
 * over the same request. onCreate registers a list runner for the GetDirectLeader code, wires a
 * pull-to-refresh plugin whose load parameters come from the activity's parameter plugins, adds a
 * search plugin, and registers a plugin that contributes that user id as "uid". Searches use the
 * same event code and parameters plus a "search" key, and tapping a user opens a chat.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.garbenor.common.SimpleFrameLayoutContentStatusViewProvider;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class UserDirectlyLeaderActivity extends PullToRefreshActivity implements SearchPlugin.SearchInterface<BaseUser>{

	private BaseUserAdapter mAdapter;
	
	/**
	 * onCreate reads the user id back from the "id" extra.
	 */
	public static void launch(Activity act,String uid){
		SystemUtils.launchIDActivity(act, UserDirectlyLeaderActivity.class, uid);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String eventCode = "/common/companyBiz/GetDirectLeader";
		// The runner parses the response as a list of BaseUser; getSearchEventCode returns the
		// same string, so the two must stay equal.
		mEventManager.registerEventRunner(eventCode, new SimpleGetListRunner(eventCode, BaseUser.class));
		// mAdapter is the one built in onCreateAdapter and must already be set when this line
		// runs.
		SimplePullToRefreshPlugin plugin = new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter);
		plugin.setLoadEventCode(eventCode);
		// Load parameters are gathered from the activity's parameter plugins, which include the
		// uid plugin registered at the end of onCreate.
		plugin.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this));
		registerPlugin(plugin);
		mPullToRefreshPlugin.setContentStatusViewProvider(new 
				SimpleFrameLayoutContentStatusViewProvider((FrameLayout)findViewById(R.id.viewContent)));
		setNoResultTextId(R.string.no_result_leader);
		
		SearchPlugin<BaseUser> searchPlugin = new SearchPlugin<BaseUser>(this);
		registerPlugin(searchPlugin.setOnItemClickListener(this));
		searchPlugin.getContentStatusViewProvider().setNoResultText(getString(R.string.no_result_leader));
		searchPlugin.getEditText().setHint(R.string.org_search_hint);
		searchPlugin.setFastSearch();
		
		// the user whose direct leaders are listed
		SimpleHttpParamActivityPlugin httpParamActivityPlugin = new SimpleHttpParamActivityPlugin("uid", getIntent().getStringExtra("id"));
		registerPlugin(httpParamActivityPlugin);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.user_directly_leader_title;
		ba.mActivityLayoutId = R.layout.activity_leader;
	}
	
    @Override
    public ListAdapter onCreateAdapter() {
    	mAdapter = createSearchAdapter();
    	return mAdapter;
    }
    
    @Override
    public BaseUserAdapter createSearchAdapter() {
    	return new BaseUserAdapter();
    }

	@Override
	public HashMap<String, String> buildSearchValues(String key) {
		// Search values start from the plugin parameters and add the typed key; with only the uid
		// plugin, key "li" gives uid plus search=li.
		HashMap<String, String> values = WUtils.buildHttpValuesByPlugin(this);
		values.put("search", key);
		return values;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Only BaseUser items open a chat; any other item gets just the base handling above.
		if(item instanceof BaseUser){
			BaseUser user = (BaseUser)item;
			ActivityType.launchChatActivity(this, 6, user.getId(),user.getName());
		}
	}

	@Override
	public String getSearchEventCode() {
		// Must match the code registered in onCreate, so searches reuse the same runner.
		return "/common/companyBiz/GetDirectLeader";
	}

}
