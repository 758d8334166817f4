/*
 * Screen that searches people and customers in one list, with the search-button hidden and
 * pull-to-refresh disabled. onCreateAdapter builds a SectionAdapter of two titled sections,
 * employees and then customers, where each header adapter is tied by a HideableItemObserver to its
 * data adapter. onCreate wires the "/index/search" runner and the plugins that supply the search
 * text and fun_id, and both adapters are filled from that one load. onItemClick passes the tapped
 * user or client on to the current function's list activity.
 */
package com.garbenor.waiqing.ui.a.common_modules;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.common.CheckNoResultItemObserver;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimpleAdapterEmptyChecker;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.ClearAdapterWhenTextEmptyTextWacher;
import com.garbenor.waiqing.ui.EditTextHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.HideableItemObserver;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.SearchBarTitleActivityPlugin;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.plan.PlanSearchActivity.User;
import com.garbenor.waiqing.ui.a.pulltorefresh.SimpleSetAdapterPullToRefreshStatusListener;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class SearchPeopleAndClientActivity extends PullToRefreshActivity{

	/**
	 * Assigned only in onCreateAdapter; onCreate dereferences both adapters after super.onCreate,
	 * so they must already exist by then.
	 */
	private UserAdapter mUserAdapter;
	private ClientAdapter mClientAdapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableRefresh();
        // One request fills both sections: the runner is given User.class with list key "user",
        // plus Client.class registered under "cli".
        mEventManager.registerEventRunner("/index/search", 
        		new SimpleGetListRunner("/index/search", User.class)
        		.jsonListKey("user")
        		.addListItemClass("cli", Client.class));
        
        findViewById(R.id.btnSearch).setVisibility(View.GONE);
        EditText etSearch = (EditText)findViewById(R.id.etSearch);
        // View type 3 gets the client-only hint; every other value gets the general hint.
        if(WUtils.getViewType(this) == 3){
        	etSearch.setHint(R.string.visit_plan_search_client_hint);
        }else{
        	etSearch.setHint(R.string.visit_plan_search_hint);
        }
        setNoResultTextId(R.string.search_no_result);
        registerPlugin(new InputHttpValueActivityPlugin());
        registerPlugin(new EditTextHttpParamActivityPlugin(etSearch));
        registerPlugin(new SimpleHttpParamActivityPlugin("fun_id", WUtils.getFunId(this)));
        // The text watcher and the no-result observer are attached to the client adapter, while
        // the pull-to-refresh plugin below is given the user adapter as its target.
        etSearch.addTextChangedListener(new ClearAdapterWhenTextEmptyTextWacher(mClientAdapter));
        mClientAdapter.registerItemObserver(new CheckNoResultItemObserver(mPullToRefreshPlugin));
        registerPlugin(new SearchBarTitleActivityPlugin());
        // Loads run "/index/search" with parameters gathered from this activity's HTTP-parameter
        // plugins, i.e. the edit text's search value and fun_id.
        registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mUserAdapter)
        		.setLoadEventCode("/index/search")
        		.setSearchEditText(etSearch)
        		.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)));
        mPullToRefreshPlugin.addPullToRefreshStatusListener(new SimpleSetAdapterPullToRefreshStatusListener(mClientAdapter, 1));
        // The empty state is shown only when both the user and the client adapters are empty.
        mPullToRefreshPlugin.setAdapterEmptyChecker(new SimpleAdapterEmptyChecker(mUserAdapter)
            .addCheckAdapter(mClientAdapter));
    }
    
    @Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.search_title_activity;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sectionAdapter = new SectionAdapter();
		// Each header is added just before its data section, and its observer lets the header hide
		// along with the section's items.
		HeadAdapter ha = new HeadAdapter(R.string.employee);
		sectionAdapter.addSection(ha);
		sectionAdapter.addSection(mUserAdapter = new UserAdapter());
		mUserAdapter.registerItemObserver(new HideableItemObserver(ha));
		
		ha = new HeadAdapter(R.string.customer);
		sectionAdapter.addSection(ha);
		sectionAdapter.addSection(mClientAdapter = new ClientAdapter());
		mClientAdapter.registerItemObserver(new HideableItemObserver(ha));
		return sectionAdapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Nothing happens when the function has no list activity or the item is a header; clients
		// are passed as cli_id/cli_name and users as uid/uname, which UserListItemActivityPlugin
		// later reads for its title.
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		Class clazz = fc.getListActivityClass();
		if(clazz != null){
			if(item instanceof Client){
				Client c = (Client) item;
				Bundle bundle = new Bundle();
				bundle.putString("cli_id", c.getId());
				bundle.putString("cli_name", c.name);
				fc.launchActivity(this, clazz, bundle);
			}else if(item instanceof User){
				User u = (User)item;
				Bundle bundle = new Bundle();
				bundle.putString("uid", u.getId());
				bundle.putString("uname", u.name);
				fc.launchActivity(this, clazz, bundle);
			}
		}
	}

	private static class UserAdapter extends SetBaseAdapter<User>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SimpleViewHolder holder;
			if(convertView == null){
				// Row views are inflated once and their SimpleViewHolder kept in the tag, so
				// recycled rows only rebind avatar and name.
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.planvisit_adapter_search_user);
				holder = new SimpleViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (SimpleViewHolder)convertView.getTag();
			}
			final User user = (User) getItem(position);
			holder.setUserAvatar(R.id.ivAvatar, user.getId());
			holder.setText(R.id.tvName, user.name);
			return convertView;
		}
	}
	
	private static class ClientAdapter extends SetBaseAdapter<Client>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SimpleViewHolder holder;
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.planvisit_adapter_search_company);
				holder = new SimpleViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (SimpleViewHolder) convertView.getTag();
			}
			final Client c = (Client) getItem(position);
			holder.setText(R.id.tvName, c.name);
			return convertView;
		}
	}
	
	/**
	 * Section title row that is also used as the sticky header, reusing the same TextView build.
	 */
	public static class HeadAdapter extends HideableAdapter implements StickyHeader{

		private int mText;
		
		public HeadAdapter(int text){
			mText = text;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The title text is set only when the view is first created; a recycled view keeps
			// whatever text it already shows.
			if(convertView == null){
				TextView v = new TextView(parent.getContext());
				convertView = v;
				
				v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				SystemUtils.setTextColorResId(v, R.color.gray);
				v.setBackgroundResource(R.drawable.gen_table_category);
				SystemUtils.setPaddingLeft(v, WUtils.dipToPixel(15));
				v.setMinimumHeight(WUtils.dipToPixel(36));
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setText(mText);
			}
			return convertView;
		}

		@Override
		public View getStickyHeaderView(View convertView, int headerAdapterPosition, int dataPosition, ViewGroup parent) {
			// The sticky header is built through getView, so it looks the same as the inline
			// header row.
			return getView(dataPosition, convertView, parent);
		}

		@Override
		public boolean isItemViewTypeSticky(int viewType) {
			return true;
		}
	}
	
	/**
	 * The id of a Client is read from the "cli_id" JSON key, and its click hands that id and name
	 * to the list activity.
	 */
	@JsonImplementation(idJsonKey="cli_id")
	private static class Client extends IDObject{

		private static final long serialVersionUID = 1L;
		
		public String name;
		
		public Client(String id) {
			super(id);
		}
	}
}
