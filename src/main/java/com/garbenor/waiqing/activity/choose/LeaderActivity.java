/*
 * Lets the user pick one leader from a pull-to-refresh list and hands it back to the caller as a
 * DataContext under "result". The "add_org" extra turns on a second mode: a "choose from org" row
 * and a sticky section header above the leader list, plus an org search bar that reuses
 * OrgActivity's search runner; without that extra the search views are hidden. A refresh posts
 * URLUtils.Leader with the parent fun_id and the input http values, and each successful reply
 * replaces the list. Tapping the org row opens OrgActivity for a result, and the DataContext it
 * returns is passed straight back as this activity's result.
 */
package com.garbenor.waiqing.activity.choose;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.common.SimpleFrameLayoutContentStatusViewProvider;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksActivity;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.addressbooks.OrgHttpParamActivityPlugin;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.List;

public class LeaderActivity extends PullToRefreshActivity
			implements SearchPlugin.SearchInterface<BaseUser>{

	private BaseUserAdapter mAdapter;
	private SearchPlugin<BaseUser> mSearchPlugin;
	
	/**
	 * Request code that marks the OrgActivity launch, so onActivityResult can tell its reply apart
	 * from other results.
	 */
	private int mRequestCodeChooseFromOrg = 150;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setNoResultTextId(R.string.no_result_leader);
		
		// onHandleInput writes into mAdapter, so onCreateAdapter must already have run before this
		// point.
		DataContext context = WUtils.getInputDataContext(this);
		if(context != null){
			onHandleInput(context);
		}
		// The user list is read from the "leader" key of the JSON reply.
		mEventManager.registerEventRunner(URLUtils.Leader, 
				new SimpleGetListRunner(URLUtils.Leader, BaseUser.class).jsonListKey("leader"));
		
		if(addOrg()){
			mPullToRefreshPlugin.setContentStatusViewProvider(
					new SimpleFrameLayoutContentStatusViewProvider((FrameLayout) findViewById(R.id.viewContent)));
			
			mSearchPlugin = new SearchPlugin<BaseUser>(this).setOnItemClickListener(this);
			registerPlugin(mSearchPlugin);
			registerPlugin(new OrgHttpParamActivityPlugin());
			
			mSearchPlugin.getContentStatusViewProvider().setNoResultText(getString(R.string.org_no_result));
			
			// Org search results come from OrgActivity.SearchRunner, registered under the same
			// code that getSearchEventCode returns.
			mEventManager.registerEventRunner(getSearchEventCode(), new OrgActivity.SearchRunner());
			
			mSearchPlugin.getEditText().setHint(R.string.org_search_hint);
			mSearchPlugin.setFastSearch();
		}else{
			WUtils.hideView(this, R.id.viewSearch);
			WUtils.hideView(this, R.id.viewSearchBar);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// Title falls back from "title" to "name" to "id", and stays null if none of these extras
		// is present.
		if(getIntent().hasExtra("title")){
			baseAttribute.mTitleText = getIntent().getStringExtra("title");
		}else if(getIntent().hasExtra("name")){
			baseAttribute.mTitleText = getIntent().getStringExtra("name");
		}else{
			baseAttribute.mTitleText = getIntent().getStringExtra("id");
		}
		baseAttribute.mActivityLayoutId = R.layout.activity_leader;
	}

	/**
	 * Builds the sections in order: org plugin row, sticky leader header, then the leader list.
	 * Without add_org only the list is built, and mAdapter is always the last section.
	 */
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sectionAdapter = new SectionAdapter();
		if(addOrg()){
			InternalAddressBooksActivity.PluginAdapter pluginAdapter = 
					new InternalAddressBooksActivity.PluginAdapter();
			pluginAdapter.mShowArrow = true;
			pluginAdapter.addItem(
					new InternalAddressBooksActivity.Plugin(0, getString(R.string.launch_groupchat_choose_from_org)));
			sectionAdapter.addSection(pluginAdapter);
			sectionAdapter.addSection(new LeaderTabAdapter());
		}
		sectionAdapter.addSection(mAdapter = createAdapter());
		return sectionAdapter;
	}

	/**
	 * Both the main list and the search list pass the "disable_ids" extra to the adapter, so those
	 * users are disabled in either view.
	 */
	public BaseUserAdapter createAdapter(){
		BaseUserAdapter adapter = new BaseUserAdapter();
		adapter.addDisableIds(getIntent().getStringArrayListExtra("disable_ids"));
		return adapter;
	}
	
	public boolean addOrg() {
		return getIntent().getBooleanExtra("add_org", false);
	}
	
	/**
	 * Marks the caller's current choice as selected, using the context's id and showString as the
	 * user's id and name.
	 */
	protected void onHandleInput(DataContext context) {
		BaseUser user = new BaseUser(context.getId());
		user.setName(context.showString);
		mAdapter.addSelectItem(user);
	}
	
	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh(URLUtils.Leader, buildHttpValues());
	}
	
	/**
	 * "fun_id" is put first, so an input http value with the same key overwrites it.
	 */
	protected HashMap<String, String> buildHttpValues(){
		HashMap<String, String> hmValues = new HashMap<String, String>();
		hmValues.put("fun_id", WUtils.getParentFunId(this));
		hmValues.putAll(ActivityValueTransfer.getInputHttpMapValue(this));
		return hmValues;
	}
	
	@Override
	public BaseUserAdapter createSearchAdapter() {
		BaseUserAdapter adapter = createAdapter();
		DataContext context = WUtils.getInputDataContext(this);
		if(context != null){
			OrgActivity.OrgItem org = new OrgActivity.OrgItem(context.getId());
			org.setName(context.showString);
			adapter.addSelectItem(org);
		}
		return adapter;
	}

	@Override
	public String getSearchEventCode() {
		return URLUtils.OrgSearch;
	}

	@Override
	public HashMap<String, String> buildSearchValues(String content) {
		return WUtils.buildHttpValuesByPlugin(this);
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		// A failed refresh leaves the previous list in place.
		if (event.isSuccess()) {
			mAdapter.replaceAll(event.findReturnParam(List.class));
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		if(item instanceof BaseUser){
			BaseUser user = (BaseUser) item;
			// If the filter rejects the user, nothing is selected and the screen stays open.
			if(WUtils.checkChooseUserFilter(this, user)){
				mAdapter.addSelectItem(user);
				onHandleResult();
				finish();
			}
		}else if(item instanceof InternalAddressBooksActivity.Plugin){
			Bundle bundle = new Bundle();
			// All incoming extras are forwarded, and "choose" is set so OrgActivity is opened in
			// choose mode.
			bundle.putAll(getIntent().getExtras());
			bundle.putBoolean("choose", true);
			SystemUtils.launchActivityForResult(this, OrgActivity.class, 
					bundle, mRequestCodeChooseFromOrg);
		}else{
			super.onItemClick(parent, item, view);
		}
	}
	
	/**
	 * With no selection no result is set, so the caller receives Android's default
	 * RESULT_CANCELED. Otherwise the original extras are echoed back together with a DataContext
	 * holding the user's id, name and the user itself.
	 */
	protected void onHandleResult() {
		if(mAdapter.getSelectItem() != null){
			Intent intent = new Intent();
			Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				intent.putExtras(bundle);
			}
			BaseUser user = mAdapter.getSelectItem();
			DataContext context = new DataContext(user.getId(), user.getName());
			context.setItem(user);
			intent.putExtra("result", context);
			setResult(RESULT_OK, intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or result leaves this screen open.
		if(requestCode == mRequestCodeChooseFromOrg
				&& resultCode == RESULT_OK){
			Intent intent = new Intent();
			intent.putExtra("result", WUtils.getReturnDataContext(data));
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	
	/**
	 * Header section with a single title row: getView ignores position and always shows the
	 * leader_list text. Every view type counts as sticky, so this row also serves as the sticky
	 * header.
	 */
	private static class LeaderTabAdapter extends HideableAdapter implements StickyHeader{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adb_adapter_section);
			}
			((TextView)convertView.findViewById(R.id.tvName)).setText(R.string.leader_list);
			return convertView;
		}

		@Override
		public View getStickyHeaderView(View convertView, int section, int position, ViewGroup parent) {
			return getView(position, convertView, parent);
		}

		@Override
		public boolean isItemViewTypeSticky(int viewType) {
			return true;
		}
	}
}
