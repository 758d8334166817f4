/*
 * Search screen that lists matching employees and clients in two sections, filled from one list
 * request. The intent's code and url register a SimpleGetListRunner that parses the "user" list as
 * User and the "cli" items as Client. The search text is fed to the request as an http parameter,
 * and pull-to-refresh is disabled. Picking any IDObject item finishes the activity with RESULT_OK
 * and a DataContext under "result".
 */
package com.garbenor.waiqing.ui.a.plan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.CheckNoResultItemObserver;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimpleAdapterEmptyChecker;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.ClearAdapterWhenTextEmptyTextWacher;
import com.garbenor.waiqing.ui.EditTextHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.HideableItemObserver;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.SearchBarTitleActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.common_modules.SearchPeopleAndClientActivity;
import com.garbenor.waiqing.ui.a.pulltorefresh.SimpleSetAdapterPullToRefreshStatusListener;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class PlanSearchActivity extends PullToRefreshActivity{
	
	/**
	 * Intent extra keys: event code, request url, and whether client rows show the visiting user's
	 * name.
	 */
	public final static String Extra_Code = "code";
	public final static String Extra_Url = "url";
	public final static String Extra_ShowUserName = "show_user_name";
	
	private UserAdapter mUserAdapter;
	private ClientAdapter mClientAdapter;
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.search_title_activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mUserAdapter and mClientAdapter are assigned only in onCreateAdapter, so that method
		// must have run before the lines below use them.
		super.onCreate(savedInstanceState);
		disableRefresh();
		String code = getIntent().getStringExtra(Extra_Code);
		// With no code, no runner is registered and the load plugin still receives the empty code.
		if(!TextUtils.isEmpty(code)){
			mEventManager.registerEventRunner(code, new SimpleGetListRunner(getIntent().getStringExtra(Extra_Url), User.class)
				.jsonListKey("user").addListItemClass("cli", Client.class));
		}
		
		findViewById(R.id.btnSearch).setVisibility(View.GONE);
		EditText et = (EditText) findViewById(R.id.etSearch);
		// Plan type 3 uses the client-only search hint.
		if(WUtils.getPlanType(this) == 3){
			et.setHint(R.string.visit_plan_search_client_hint);
		}else{
			et.setHint(R.string.visit_plan_search_hint);
		}
		setNoResultTextId(R.string.search_no_result);
		registerPlugin(new InputHttpValueActivityPlugin());
		registerPlugin(new EditTextHttpParamActivityPlugin(et));
		// The watcher is given the client adapter to clear when the search text is emptied.
		et.addTextChangedListener(new ClearAdapterWhenTextEmptyTextWacher(mClientAdapter));
		registerPlugin(new SearchBarTitleActivityPlugin());
		// The load plugin fills the user adapter; the client adapter is filled through the
		// separate status listener registered next.
		registerPlugin(new SimplePullToRefreshPlugin(
				mPullToRefreshPlugin, mUserAdapter)
		.setLoadEventCode(code)
		.setSearchEditText(et)
		.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)));
		mPullToRefreshPlugin.addPullToRefreshStatusListener(new SimpleSetAdapterPullToRefreshStatusListener(mClientAdapter,1));
		mClientAdapter.registerItemObserver(new CheckNoResultItemObserver(mPullToRefreshPlugin));
		// The empty check looks at both adapters, not only the user adapter.
		mPullToRefreshPlugin.setAdapterEmptyChecker(new SimpleAdapterEmptyChecker(mUserAdapter)
		.addCheckAdapter(mClientAdapter));
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		SearchPeopleAndClientActivity.HeadAdapter head = new SearchPeopleAndClientActivity.HeadAdapter(R.string.employee);
		sa.addSection(head);
		mUserAdapter = new UserAdapter();
		sa.addSection(mUserAdapter);
		mUserAdapter.registerItemObserver(new HideableItemObserver(head));
		
		SearchPeopleAndClientActivity.HeadAdapter head2 = new SearchPeopleAndClientActivity.HeadAdapter(R.string.customer);
		sa.addSection(head2);
		// Client rows show the user name unless the intent passes false.
		mClientAdapter = new ClientAdapter(getIntent().getBooleanExtra(Extra_ShowUserName, true));
		sa.addSection(mClientAdapter);
		mClientAdapter.registerItemObserver(new HideableItemObserver(head2));
		return sa;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, Object item, View arg2) {
		super.onItemClick(arg0, item, arg2);
		// Items that are not IDObject, such as header rows, do nothing on click.
		if(item instanceof IDObject){
			IDObject id = (IDObject) item;
			DataContext dc = new DataContext(id.getId());
			dc.setItem(id);
			Intent it = new Intent();
			it.putExtra("result", dc);
			setResult(Activity.RESULT_OK,it);
			finish();
		}
	}
	
	/**
	 * Employee row; its id is read from "uid".
	 */
	@JsonImplementation(idJsonKey = "uid")
	public static class User extends IDObject{

		private static final long serialVersionUID = 1L;
		
		public String name;
		public boolean is_edit = true;
		
		public User(String id) {
			super(id);
		}
	}
	
	/**
	 * Client row; its id is read from "cli_id", and user_name names the visiting person.
	 */
	@JsonImplementation(idJsonKey = "cli_id")
	public static class Client extends IDObject{
		
		private static final long serialVersionUID = 1L;
		
		public String name;
		public String uid;
		public String user_name;
		public boolean is_edit = true;
		
		public Client(String id) {
			super(id);
		}
	}
	
	private static class UserAdapter extends SetBaseAdapter<User>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SimpleViewHolder vh = null;
			// Row views are reused, and the SimpleViewHolder is stored as the view's tag.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.planvisit_adapter_search_user);
				vh = new SimpleViewHolder(convertView);
				convertView.setTag(vh);
			}else{
				vh = (SimpleViewHolder) convertView.getTag();
			}
			User u = (User) getItem(position);
			vh.setUserAvatar(R.id.ivAvatar, u.getId());
			vh.setText(R.id.tvName, u.name);
			return convertView;
		}
	}
	
	private static class ClientAdapter extends SetBaseAdapter<Client>{
		
		boolean mShowUserName;
		
		public ClientAdapter(boolean showUserName){
			mShowUserName = showUserName;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SimpleViewHolder vh = null;
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.planvisit_adapter_search_company);
				vh = new SimpleViewHolder(convertView);
				convertView.setTag(vh);
			}else{
				vh = (SimpleViewHolder) convertView.getTag();
			}
			Client c = (Client) getItem(position);
			vh.setText(R.id.tvName, c.name);
			// When false, tvVisitPeople is never set, so it keeps whatever text the layout
			// provides.
			if(mShowUserName){
				vh.setText(R.id.tvVisitPeople, c.user_name);
			}
			return convertView; 
		}
		
	}
}
