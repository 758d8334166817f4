/*
 * Lists the arrival distribution items of one map region page by page, and returns the tapped item
 * to the map screen. The registered plugins supply the request parameters and set is_page to "1".
 * The pull-to-refresh plugin loads through a suffixed event code whose runner requests the same
 * ordermap path as the map. SectionAdapter wraps the single ClientListAdapter that the load plugin
 * fills.
 */
package com.garbenor.waiqing.ui.report.arrival;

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

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ArrivalWaitDistributionListActivity extends PullToRefreshActivity{
	
	/**
	 * Appended to the ordermap event code so that this screen's event and runner are separate from
	 * the map screen's, although both request the same path.
	 */
	public static final String EVENT_CODE_SUFFIX = "ArrivalWait";
	
	private ClientListAdapter mAdapter = new ClientListAdapter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slides up on opening; finish() pairs this with a slide down.
		overridePendingTransition(R.anim.slide_up, R.anim.stay);
		setNoResultTextId(R.string.no_result_company);
		((ImageView)getButtonBack()).setImageResource(R.drawable.top_close);
		((ImageView)getButtonBack()).setPadding(
				SystemUtils.dipToPixel(this, 15), 
				SystemUtils.dipToPixel(this, 10), 
				SystemUtils.dipToPixel(this, 10), 
				SystemUtils.dipToPixel(this, 10));
		registerPlugin(new InputHttpValueActivityPlugin());
		// The map sends is_page "0" to get every point; here "1" asks for paged results.
		registerPlugin(new SimpleHttpParamActivityPlugin("is_page", "1"));
		registerPlugin(new SimplePullToRefreshPlugin(
				mPullToRefreshPlugin, mAdapter)
				.setLoadEventCode("/distribution/deliverylist/ordermap" + EVENT_CODE_SUFFIX)
				.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)));
		mEventManager.registerEventRunner("/distribution/deliverylist/ordermap" + EVENT_CODE_SUFFIX,
				new SimpleGetListRunner("/distribution/deliverylist/ordermap", ArrivalDistribution.class));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mHasTitle = true;
		// The map screen passes the text of its total label as this title.
		baseAttribute.mTitleText = getIntent().getStringExtra("title");
		baseAttribute.mAddBackButton = true;
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sadapter = new SectionAdapter();
		sadapter.addSection(mAdapter);
		return sadapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// The tapped item goes back through ArrivalUtils; the map screen reads an
		// ArrivalDistribution from the "result" extra.
		if(item instanceof ArrivalDistribution){
			ArrivalUtils.returnDistributionCompany(this, (ArrivalDistribution)item);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish() so that the slide-down exit animation applies to this close.
		overridePendingTransition(R.anim.stay, R.anim.slide_down);
	}
	
	private static class ClientListAdapter extends SetBaseAdapter<ArrivalDistribution>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Each new row is inflated once and given a holder with its injected views. Recycled
			// rows reuse their holder from the view tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.map_distribution_list_item, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			ArrivalDistribution arrivalDistribution = mListObject.get(position);
			viewHolder.mTextViewCompanyName.setText(arrivalDistribution.company);
			viewHolder.mTextViewCompanyAddr.setText(arrivalDistribution.location);
	       
			return convertView;
		}
		
		private static class ViewHolder{
			@ViewInject(idString="tvCompanyName")
			TextView mTextViewCompanyName;
			@ViewInject(idString="tvCompanyAddr")
			TextView mTextViewCompanyAddr;
			
			public ViewHolder(View view) {
				FinalActivity.initInjectedView(this,view);
			}
		}
	}
}
