/*
 * Searches the current function's approval records through the shared search plugin and opens a
 * detail screen when a row is tapped. onCreate styles the list and registers an HTTP-param plugin
 * that adds fun_id and templet_id to each request. onInitPullToRefreshPlugin then creates the
 * SearchActivityPlugin, which sends the typed text under the key "search" to the URL from getUrl
 * and fills the SearchAdapter from onCreateSetAdapter. A tap wraps the ApprovalCommon in a Bundle
 * and asks the function configuration, looked up once, which activity to launch.
 */
package com.garbenor.waiqing.ui.approval.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.HashMap;

public class ApprovalCommonSearchActivity extends PullToRefreshActivity implements SearchActivityPlugin.SearchProvider<ApprovalCommon>{

	SearchActivityPlugin mSearchActivityPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoResultTextId(R.string.no_result_find);
		getListView().setBackgroundColor(WUtils.getColor(R.color.bg_gray));
		getRefreshView().setBackgroundColor(WUtils.getColor(R.color.bg_gray));
		registerPlugin(new HttpParamActivityPlugin() {
			@Override
			public void onAddHttpParam(HashMap<String, String> params) {
				// Both ids are read from this activity through WUtils each time the params are
				// built.
				params.put("fun_id", WUtils.getFunId(ApprovalCommonSearchActivity.this));
				params.put("templet_id", WUtils.getTemplateId(ApprovalCommonSearchActivity.this));
			}
		});
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.search_title_activity;
		baseAttribute.mHasTitle = false;
	}

	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		// The plugin is kept in a field because its edit text and request plugin are configured
		// right after; it is typed to ApprovalCommon.
		registerPlugin(mSearchActivityPlugin = new SearchActivityPlugin<ApprovalCommon>(this, ApprovalCommon.class));
		String title = getIntent().getStringExtra("title");
		// An absent or empty "title" extra falls back to the generic search string, which then
		// shows as the input hint.
		if(TextUtils.isEmpty(title)){
			title = WUtils.getString(R.string.approval_common_search);
		}
		mSearchActivityPlugin.getEditText().setHint(title);
		mSearchActivityPlugin.getRequestPlugin().setSearchHttpKey("search");
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// No plain adapter is supplied here; list rows come from the SearchAdapter returned by
		// onCreateSetAdapter.
		return null;
	}

	@Override
	public SetBaseAdapter<ApprovalCommon> onCreateSetAdapter(boolean search) {
		// The same adapter type is returned whether search is true or false.
		return new SearchAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Taps on other item types do nothing beyond the superclass handling. The row goes into
		// the bundle under "data" as a Serializable, and a null class from the launch provider
		// means no screen is opened.
		if(item instanceof ApprovalCommon){
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", (Serializable)item);
			Class<?> clazz = getDetailActivityClass(bundle);
			if (clazz!=null) {
				SystemUtils.launchActivity(this, clazz, bundle);
			}
		}
	}
	
	FunctionConfiguration mFunctionConfiguration;
	
	/**
	 * Looked up once from FunctionManager by this activity's fun id and cached, so later calls
	 * return the same object.
	 */
	public FunctionConfiguration getFunctionConfiguration(){
		if(mFunctionConfiguration == null){
			mFunctionConfiguration = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		}
		return mFunctionConfiguration;
	}
	
	/**
	 * Subclasses can override this to pick the detail screen; by default the function's launch
	 * provider chooses it from the bundle holding the tapped item.
	 */
	protected Class<?> getDetailActivityClass(Bundle bundle){
		return getFunctionConfiguration().getDetailActivityLaunchProvider().getLaunchActivity(this, bundle);
	}


	@Override
	public String getHistoryTable() {
		return null;
	}

	@Override
	public String getUrl() {
		return ApprovalUrls.CommonSerach;
	}
	
	private class SearchAdapter extends SetBaseAdapter<ApprovalCommon>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.approval_common_search_adapter);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			ApprovalCommon item = (ApprovalCommon)getItem(position);
			// The name shows uname alone when templet_name is empty, otherwise uname-templet_name;
			// for example, user A with template Leave reads A-Leave.
			holder.setText(R.id.tvName, TextUtils.isEmpty(item.templet_name)?item.uname:item.uname+"-"+item.templet_name);
			// time_create is in seconds; multiplying by 1000L gives milliseconds in long
			// arithmetic before formatting.
			holder.setText(R.id.tvTime, DateFormatUtils.getBarsYMdHm().format(item.time_create*1000L));
			holder.setText(R.id.tvCode, WUtils.getString(R.string.approval_common_code, item.code));
			return convertView;
		}
		
	}
}
