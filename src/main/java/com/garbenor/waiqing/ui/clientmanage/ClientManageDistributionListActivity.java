/*
 * Lists distribution companies in a pull-to-refresh screen and hands the chosen one back through
 * ClientManageUtils.returnDistributionCompany. The load event code is the ClientDistribute URL for
 * the current function id plus EVENT_CODE_SUFFIX. onCreate registers both the pull-to-refresh
 * plugin that fires that code and a SimpleGetListRunner under the same code, which fetches that
 * URL and parses DistributionCompany items, so the two strings have to stay equal.
 */
package com.garbenor.waiqing.ui.clientmanage;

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
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ClientManageDistributionListActivity extends PullToRefreshActivity {

	public static final String EVENT_CODE_SUFFIX = "ClientList";
	
	private ClientListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slides up on entry; finish slides down to match.
		overridePendingTransition(R.anim.slide_up, R.anim.stay);
		
		setNoResultTextId(R.string.no_result_company);
		
		((ImageView)getButtonBack()).setImageResource(R.drawable.top_close);
		((ImageView)getButtonBack()).setPadding(SystemUtils.dipToPixel(this, 15), 
				SystemUtils.dipToPixel(this, 10), 
				SystemUtils.dipToPixel(this, 10), 
				SystemUtils.dipToPixel(this, 10));
		// Request values come from the registered plugins, including a fixed is_page of 1, and
		// reach the load event through a parameter provider built on this activity.
		registerPlugin(new InputHttpValueActivityPlugin());
		registerPlugin(new SimpleHttpParamActivityPlugin("is_page", "1"));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
			.setLoadEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientDistribute 
			+ EVENT_CODE_SUFFIX)
			.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)));
		
		mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientDistribute + EVENT_CODE_SUFFIX,
				new SimpleGetListRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientDistribute 
				,DistributionCompany.class));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mHasTitle = true;
		// The title comes from the launching intent's "title" extra and is null when that extra is
		// absent.
		baseAttribute.mTitleText = getIntent().getStringExtra("title");
		baseAttribute.mAddBackButton = true;
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// The list is a single section wrapping mAdapter, which is created here and so exists only
		// once onCreateAdapter has run.
		SectionAdapter sectionAdapter = new SectionAdapter();
		mAdapter = new ClientListAdapter();
		sectionAdapter.addSection(mAdapter);
		
		return sectionAdapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		
		// Only DistributionCompany rows return a result; any other item gets just the base-class
		// handling.
		if(item instanceof DistributionCompany){
			DistributionCompany clientManage = (DistributionCompany) item;
			
			ClientManageUtils.returnDistributionCompany(this, clientManage);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		
		overridePendingTransition(R.anim.stay, R.anim.slide_down);
	}

	private static class ClientListAdapter extends SetBaseAdapter<DistributionCompany>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.map_distribution_list_item, parent, false);
				// The holder is built once per inflated row and kept as its tag, so recycled rows
				// skip the view lookups.
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			DistributionCompany distributionCompany = mListObject.get(position);
			
			viewHolder.mTextViewCompanyName.setText(distributionCompany.company);
			viewHolder.mTextViewCompanyAddr.setText(distributionCompany.location);
			
			return convertView;
		}
		
		private static class ViewHolder{
			@ViewInject(idString="tvCompanyName")
			TextView mTextViewCompanyName;
			@ViewInject(idString="tvCompanyAddr")
			TextView mTextViewCompanyAddr;
			
			public ViewHolder(View view){
				// Fills the annotated fields by looking up their id strings inside the row view.
				FinalActivity.initInjectedView(this, view);
			}
		}
	}
}
