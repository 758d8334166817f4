/*
 * Search screen for approval applications, built on a pull-to-refresh list. The search plugin
 * sends the typed text under the "search" key to the getUrl path, and the params plugin adds
 * fun_id and templet_id. Results are parsed as ApplyItem rows and drawn by SearchAdapter. Tapping
 * a row puts the item in a Bundle and opens whichever detail activity the function configuration's
 * launch provider picks for that Bundle.
 */
package com.garbenor.waiqing.ui.approval;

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
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.Serializable;
import java.util.HashMap;

public class ApprovalSearchActivity extends PullToRefreshActivity 
	implements SearchActivityPlugin.SearchProvider<ApplyItem>{
	
	SearchActivityPlugin mSearchActivityPlugin;
	FunctionConfiguration mFunctionConfiguration;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setNoResultTextId(R.string.no_result_find);
		getListView().setBackgroundColor(WUtils.getColor(R.color.bg_gray));
		getRefreshView().setBackgroundColor(WUtils.getColor(R.color.bg_gray));
		// The plugin adds the function id and template id for this activity to the parameter map
		// it is handed, alongside the search text.
		registerPlugin(new HttpParamActivityPlugin(){

			@Override
			public void onAddHttpParam(HashMap<String, String> map) {
				map.put("fun_id",WUtils.getFunId(ApprovalSearchActivity.this));
				map.put("templet_id",WUtils.getTemplateId(ApprovalSearchActivity.this));
			}
			
		});
	}

	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		
		// The search plugin is created here, so mSearchActivityPlugin stays null until
		// onInitPullToRefreshPlugin has run. The intent's "title" extra becomes the search box
		// hint, falling back to the default search string when it is missing or empty.
		registerPlugin(mSearchActivityPlugin = new SearchActivityPlugin<ApplyItem>(this, ApplyItem.class));
		String title = getIntent().getStringExtra("title");
		if(TextUtils.isEmpty(title)){
			title = WUtils.getString(R.string.approval_search);
		}
		mSearchActivityPlugin.getEditText().setHint(title);
		mSearchActivityPlugin.getRequestPlugin().setSearchHttpKey("search");
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		
		// No standard title bar is used, because search_title_activity supplies its own header
		// around the search box.
		baseAttribute.mHasTitle = false;
		baseAttribute.mActivityLayoutId = R.layout.search_title_activity;
	}
	
	@Override
	public SetBaseAdapter<ApplyItem> onCreateSetAdapter(boolean searchHistory) {
		return new SearchAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		
		// The item is serialized into the Bundle under "data", and that same Bundle is passed to
		// the launch provider to choose the target class. Nothing opens when the provider returns
		// null.
		if(item instanceof ApplyItem){
			Bundle data = new Bundle();
			data.putSerializable("data",(Serializable)item);
			Class<?> clazz = getDetailActivityClass(data);
			if(clazz != null){
				SystemUtils.launchActivity(this, clazz, data);
			}
		}
	}

	public FunctionConfiguration getFunctionConfiguration(){
		// Looks up the configuration by fun id on first use and caches it for later clicks.
		if(mFunctionConfiguration == null){
			mFunctionConfiguration = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		}
		return mFunctionConfiguration;
	}
	
	protected Class<?> getDetailActivityClass(Bundle data){
		return getFunctionConfiguration().getDetailActivityLaunchProvider()
			.getLaunchActivity(this, data);
	}
	
	protected static class SearchAdapter extends SetBaseAdapter<ApplyItem>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is supplied; otherwise the old
			// row's texts are overwritten.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.approval_search_adapter);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			ApplyItem item = (ApplyItem)getItem(position);
			holder.setText(R.id.tvName, item.uname);
			// time_create is treated as seconds and multiplied by 1000L into milliseconds for the
			// formatter, so 1500 becomes 1500000. The long literal also keeps the product from
			// overflowing int.
			holder.setText(R.id.tvTime, DateFormatUtils.getBarsYMdHm().format(item.time_create * 1000L)); 
			holder.setText(R.id.tvCode, WUtils.getString(R.string.approval_apply_code, item.code));
			return convertView;
		}
	}

	@Override
	public String getUrl() {
		return "/approve/diyapprove/search";
	}

	@Override
	public String getHistoryTable() {
		return null;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return null;
	}

}
