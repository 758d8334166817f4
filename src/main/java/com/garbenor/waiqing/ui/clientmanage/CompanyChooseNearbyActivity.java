/*
 * Lists companies near the device from the ClientNearby endpoint in a pull-to-refresh screen,
 * sharing the selection provider of CompanyChooseTabActivity with the other tabs. onCreate
 * registers a location parameter plugin and the company and choose plugins, maps the event code to
 * a Company list runner, and hooks the pull-to-refresh plugin to the adapter. Each row shows the
 * name with an optional template tag, the distance and a check mark. Unlike CompanyAdapter, this
 * adapter holds no selectable of its own and reads mProvider from the enclosing activity.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.choose.NotifyAdapterSelectObserver;
import com.garbenor.common.choose.SelectableProvider;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.wrapper.GraySeperatorAutoTopAdapterWrapper;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.LocationHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.text.DecimalFormat;

public class CompanyChooseNearbyActivity extends PullToRefreshActivity{
	
	private NearbyCompanyAdapter mAdapter;
	private SelectableProvider<Company> mProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mProvider = CompanyChooseTabActivity.getChooseProvider(this);
		// mAdapter is set only in onCreateAdapter, so that must have run during super.onCreate for
		// this observer and the refresh plugin below to get the adapter rather than null.
		mProvider.addSelectObserver(new NotifyAdapterSelectObserver<Company>(mAdapter));
		
		registerPlugin(new LocationHttpParamActivityPlugin().setIsLocationFailRefreshBreak(true));
		registerPlugin(new CompanyHttpParamActivityPlugin(this));
		registerPlugin(new CompanyChooseTabActivity.CompanyChoosePlugin());
		
		// The same code keys the runner and is the plugin's load event, so both must match.
		String event = CompanyChooseTabActivity.getUrlProvider(this).ClientNearby;
		mEventManager.registerEventRunner(event, new SimpleGetListRunner(event, Company.class));
		
		setNoResultText(WUtils.buildNoResult(getString(R.string.clientmanage_nearby_client)));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
				.setLoadEventCode(event).setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		mAdapter = new NearbyCompanyAdapter();
		return new GraySeperatorAutoTopAdapterWrapper(mAdapter);
	}

	private class NearbyCompanyAdapter extends SetBaseAdapter<Company>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Clearing the info drawables and hiding the code view happen only on inflation.
			// Recycled rows always come from here, so these settings carry over. No holder is
			// tagged, so views are looked up by id on every call.
			if(view == null){
				view = SystemUtils.inflate(parent.getContext(), R.layout.company_adapter_list);
				TextView tvInfo = (TextView)view.findViewById(R.id.tvInfo);
				tvInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				view.findViewById(R.id.tvCode).setVisibility(View.GONE);
			}
			
			Company item = (Company) getItem(position);
			TextView tvCompany = (TextView)view.findViewById(R.id.tvName);
			TextView tvInfo = (TextView)view.findViewById(R.id.tvInfo);
			ImageView ivCheck = (ImageView)view.findViewById(R.id.ivCheck);
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			// A null name is skipped, leaving only the template tag, if any.
			if(item.company != null){
				ssb.append(item.company);
			}
			String templet_name = item.getPropertys().getStringValue("templet_name");
			// Same tag styling as CompanyAdapter: "Acme" with "VIP" gives "Acme (VIP)",
			// secondStart 5 and spans 5..10.
			if(!TextUtils.isEmpty(templet_name)){
				ssb.append(" ");
				int secondStart = ssb.length();
				ssb.append("(").append(templet_name).append(")");
				ssb.setSpan(new RelativeSizeSpan(0.8f), secondStart, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new ForegroundColorSpan(0xff7a879a), secondStart, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}		
			tvCompany.setText(ssb);
			// Below 1000 the distance is shown in metres, otherwise in kilometres with one
			// decimal. For example, 999 uses the metre string, and 1530 becomes 1.53, which "0.0"
			// formats as "1.5".
			if (item.distance < 1000) {
				tvInfo.setText(parent.getContext().getString(
						R.string.clientmanage_within_metre, item.distance));
			} else {
				//保留一位小数
				tvInfo.setText(parent
						.getContext()
						.getString(
								R.string.clientmanage_within_kilometre,
								new DecimalFormat("0.0")
										.format((float) item.distance / 1000)));
			}
			
			// This reads the enclosing activity's mProvider, so the adapter works only inside this
			// activity.
			CompanyChooseTabActivity.updateSelectStatus(item,ivCheck,mProvider);
			return view;
		}
		
	}

}
