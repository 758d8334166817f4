/*
 * Shows nearby client companies that have placed orders, and opens a goods purchase-record screen
 * when the user taps a company or a search hit. onCreate registers two list-loading event runners:
 * the paged company list under code+"_goods" and the client stock search under "/report/clistock".
 * The location, company and have_order=1 plugins build the HTTP parameters for the company load,
 * read through HttpParamActivityPluginLoadEventParamProvider. onCreateAdapter builds the sectioned
 * list, a spacer, a heading and NearbyCompanyAdapter, and onItemClick routes each tapped item type
 * to its screen.
 */
package com.garbenor.waiqing.ui.report;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.LocationHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchPlugin;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.Company;
import com.garbenor.waiqing.ui.clientmanage.CompanyHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.text.DecimalFormat;

public class NearbyClientPurchaseRecordActivity extends PullToRefreshActivity{
	
	private NearbyCompanyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Search results are parsed as PurchaseRecord; PurchaseRecordSearchPlugin below fires this
		// same event code.
		mEventManager.registerEventRunner("/report/clistock", 
				new SimpleGetListRunner("/report/clistock", ClientPurchaseRecordsActivity.PurchaseRecord.class));
		// The nearby-clients URL comes from the "9" URL provider and is both the request path and
		// the prefix of the local event code.
		final String code = ClientManageUtils.getUrlProvider("9").ClientNearby;
		// The "_goods" suffix keeps this runner's event code distinct from the bare URL while the
		// request still goes to code.
		mEventManager.registerEventRunner(code+"_goods", new SimpleGetListRunner(code, Company.class));
		registerPlugin(new LocationHttpParamActivityPlugin());
		registerPlugin(new CompanyHttpParamActivityPlugin(this));
		// Adds have_order=1 to every company load, so only clients that have ordered are
		// requested.
		registerPlugin(new SimpleHttpParamActivityPlugin("have_order", "1"));
		setNoResultText(WUtils.buildNoResultTextByTitle(mTextViewTitle));
		// mAdapter is assigned only in onCreateAdapter, so that must already have run for this
		// plugin to fill the company section.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
			.setLoadEventCode(code+"_goods")
			.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)));
		// The activity listens for clicks on search results as well, so search hits also arrive in
		// onItemClick as PurchaseRecord items.
		SearchPlugin<ClientPurchaseRecordsActivity.PurchaseRecord> searchPlugin = new PurchaseRecordSearchPlugin().setOnItemClickListener(this);
		registerPlugin(searchPlugin);
		searchPlugin.getContentStatusViewProvider().setNoResultText(getString(R.string.search_no_result));
		searchPlugin.getEditText().setHint(R.string.search_client);
		searchPlugin.setFastSearch();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.order_activity_clientpurchaserecords;
		ba.mTitleTextStringId = R.string.report_order_client_purchase_title;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// Section order sets row order: a 10dp blank row, the heading, then the nearby companies.
		SectionAdapter adapter = new SectionAdapter();
		adapter.addSection(new BlankAdapter(WUtils.dipToPixel(10)));
		adapter.addSection(new ClientPurchaseRecordsActivity.SimpleHeadAdapter(getString(R.string.report_order_history_client)));
		mAdapter = new NearbyCompanyAdapter();
		adapter.addSection(mAdapter);
		return adapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Company rows open that company's goods records with an empty third argument, because a
		// company row carries no stock number.
		if(item instanceof Company){
			Company c = (Company) item;
			Bundle bundle = new Bundle();
			GoodsPurchaseRecordsActivity.buildLaunchBundle(bundle, c.getId(), c.getName(), "");
			SystemUtils.launchActivity(this, GoodsPurchaseRecordsActivity.class, bundle);
		}else if(item instanceof String){
			Bundle extras = getIntent().getExtras();
			if(extras!=null){
				SystemUtils.launchActivity(this, ClientPurchaseRecordsActivity.class, extras);
			}
		}else if(item instanceof ClientPurchaseRecordsActivity.PurchaseRecord){
			ClientPurchaseRecordsActivity.PurchaseRecord record = (ClientPurchaseRecordsActivity.PurchaseRecord) item;
			Bundle bundle = new Bundle();
			// stock_num + "" turns the record's stock number into the text argument the goods
			// screen expects.
			GoodsPurchaseRecordsActivity.buildLaunchBundle(bundle, record.getId(), record.name, record.stock_num+"");
			SystemUtils.launchActivity(this, GoodsPurchaseRecordsActivity.class, bundle);
		}
	}

	/**
	 * Reuses the generic company row layout and adapts it once per new view: the info icon is
	 * cleared, the code is hidden and the check image becomes a gray arrow.
	 */
	private static class NearbyCompanyAdapter extends SetBaseAdapter<Company>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// These tweaks run only when a row is inflated, because recycled rows already carry
			// them.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.company_adapter_list);
				((TextView)convertView.findViewById(R.id.tvInfo)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				convertView.findViewById(R.id.tvCode).setVisibility(View.GONE);
				((ImageView)convertView.findViewById(R.id.ivCheck)).setImageResource(R.drawable.gen2_arrow_gray);
			}
			Company company = (Company) getItem(position);
			
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			TextView tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
			
			tvName.setText(company.company);
			// Distance is read as metres: 999 shows as metres, while 1500 becomes 1500/1000f = 1.5
			// and shows as "1.5" kilometres.
			if(company.distance < 1000){
				tvInfo.setText(parent.getContext().getString(R.string.clientmanage_within_metre, company.distance));
			}else{
				tvInfo.setText(parent.getContext().getString(R.string.clientmanage_within_kilometre, new DecimalFormat("0.0").format(company.distance/1000f)));
			}
			return convertView;
		}

	}

}
