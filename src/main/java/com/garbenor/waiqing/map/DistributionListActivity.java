/*
 * Shows a module's distribution items in a pull-to-refresh list that opens with a slide-up
 * animation, loads pages from the configuration's URL and returns the tapped item through
 * DistributionActivity. The configuration comes from DistributionActivity and the adapter from
 * onCreateAdapter(). Both feed the refresh plugin and the list runner registered in onCreate().
 */
package com.garbenor.waiqing.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class DistributionListActivity<T extends DistributionItem> extends PullToRefreshActivity{

	static final String EVENT_CODE_SUFFIX = "ClientList";
	
	private ClientListAdapter mAdapter;
	
	private DistributionConfiguration<T> mConfiguration;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate() so the configuration is already set for any callback the
		// base class makes during creation.
		mConfiguration = DistributionActivity.getConfiguration(this);
		
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_up, R.anim.stay);
		
		setNoResultText(WUtils.buildNoResult(mConfiguration.getModuleName()));
		
		((ImageView)getButtonBack()).setImageResource(R.drawable.top_close);
		((ImageView)getButtonBack()).setPadding(SystemUtils.dipToPixel(this, 15), SystemUtils.dipToPixel(this, 10), SystemUtils.dipToPixel(this, 10), SystemUtils.dipToPixel(this, 10));
		
		registerPlugin(new InputHttpValueActivityPlugin());
		registerPlugin(new SimpleHttpParamActivityPlugin("is_page", "1"));
		// Relies on onCreateAdapter() having assigned mAdapter by this point. The load event code
		// must equal the one registered for the runner below; for example, a URL u gives
		// "uClientList".
		registerPlugin(new SimplePullToRefreshPlugin(this.mPullToRefreshPlugin, this.mAdapter)
							.setLoadEventCode(mConfiguration.getUrl() + EVENT_CODE_SUFFIX)
							.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)));
		
		// Registers a SimpleGetListRunner, built from the configuration's URL and item class,
		// under the same event code that the plugin loads.
		mEventManager.registerEventRunner(mConfiguration.getUrl() + EVENT_CODE_SUFFIX, 
				new SimpleGetListRunner(mConfiguration.getUrl(), mConfiguration.getItemClass()));
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mHasTitle = true;
		baseAttribute.mTitleText = getIntent().getStringExtra("title");
		baseAttribute.mAddBackButton = true;
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// The item adapter becomes the single section of a SectionAdapter and is also kept in
		// mAdapter for the refresh plugin.
		SectionAdapter adapter = new SectionAdapter();
		adapter.addSection(mAdapter = new ClientListAdapter<T>());
		return adapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> aAdapterView, Object aItem,
			View itemView) {
		super.onItemClick(aAdapterView, aItem, itemView);
		// Only instances of the configured item class are passed back; other list entries get only
		// the base click handling.
		if(mConfiguration.getItemClass().isInstance(aItem)){
			DistributionActivity.returnDistributionCompany(this, (T)aItem, mConfiguration);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish() so the close uses the slide-down counterpart of the
		// slide-up opening.
		overridePendingTransition(R.anim.stay, R.anim.slide_down);
	}
	
	private static class ClientListAdapter<T extends DistributionItem> extends SetBaseAdapter<T>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Reuses a recycled row together with the holder stored in its tag; a new row is
			// inflated and gets a holder whose fields are bound by their id strings.
			if(convertView == null){
				convertView = ((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.map_distribution_list_item, parent,false);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			DistributionItem item = mListObject.get(position);
			vh.mTextViewCompanyName.setText(item.getName());
			vh.mTextViewCompanyAddr.setText(item.getLocation());
			
			return convertView;
		}
		
		private static class ViewHolder{
			@ViewInject(idString="tvCompanyName")TextView mTextViewCompanyName;
			@ViewInject(idString="tvCompanyAddr")TextView mTextViewCompanyAddr;
			
			public ViewHolder(View convertView){
				FinalActivity.initInjectedView(this, convertView);
			}
		}
	}
}
