package com.garbenor.waiqing.ui.report.payment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONObject;

/**
 * The clients with unpaid orders ("/payment/client/list"), under a line that sums them. A client
 * opens its orders and payment records.
 */
public class PaymentClientListActivity extends PullToRefreshTabButtonActivity{
	
	private SetBaseAdapter<PaymentClient> mAdapter;
	private PaymentClientSummaryAdapter mSummaryAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoResultTextId(R.string.report_payment_no_result);
		mEventManager.registerEventRunner("/payment/client/list", 
				new SimpleGetListRunner<PaymentClient>("/payment/client/list", PaymentClient.class));
		registerPlugin(new InputHttpValueActivityPlugin());
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
				.setLoadEventCode("/payment/client/list")
				.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)));
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(mSummaryAdapter = new PaymentClientSummaryAdapter(this));
		mSummaryAdapter.setIsShow(false);
		sa.addSection(mAdapter = new ClientAdapter());
		return sa;
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isEventCode("/payment/client/list") && event.isSuccess()){
			JSONObject json = event.findReturnParam(JSONObject.class);
			String money = WUtils.safeGetString(json, "need_pay_money");
			mSummaryAdapter.setIsShow(true);
			mSummaryAdapter.replace(WUtils.getString(R.string.report_payment_client_record_summary_1,
					WUtils.safeGetString(json, "need_pay_num"), PaymentUtils.getFormatedMoney(money)));
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof PaymentClient){
			PaymentUtils.launchPaymentClientRecordActivity(this, ((PaymentClient) item).getId());
		}
	}
	
	/**
	 * A client with its unpaid orders.
	 */
	public static class PaymentClient extends IDObject{
		private static final long serialVersionUID = 1L;
		public String cli_name;
		public String need_pay_num;
		public String need_pay_money;
		public PaymentClient(String id){
			super(id);
		}
	}
	
	private static class ClientAdapter extends SetBaseAdapter<PaymentClient>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				LinearLayout layout = new LinearLayout(parent.getContext());
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(WUtils.dipToPixel(13), WUtils.dipToPixel(13), WUtils.dipToPixel(13), WUtils.dipToPixel(13));
				TextView tvName = new TextView(parent.getContext());
				tvName.setId(R.id.tvName);
				tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
				tvName.setTextColor(WUtils.getColor(R.color.normal_black));
				layout.addView(tvName);
				TextView tvInfo = new TextView(parent.getContext());
				tvInfo.setId(R.id.tvInfo);
				tvInfo.setTextColor(WUtils.getColor(R.color.gray));
				layout.addView(tvInfo);
				convertView = layout;
			}
			PaymentClient pc = (PaymentClient) getItem(position);
			((TextView) convertView.findViewById(R.id.tvName)).setText(pc.cli_name);
			((TextView) convertView.findViewById(R.id.tvInfo)).setText(WUtils.getString(
					R.string.report_payment_client_record_summary_1, pc.need_pay_num, 
					PaymentUtils.getFormatedMoney(pc.need_pay_money)));
			return convertView;
		}
	}
	
	/**
	 * One line that sums a payment list.
	 */
	public static class PaymentClientSummaryAdapter extends HideableAdapter{
		
		private final TextView mTextView;
		
		public PaymentClientSummaryAdapter(Context context){
			mTextView = new TextView(context);
			mTextView.setPadding(WUtils.dipToPixel(13), WUtils.dipToPixel(8), WUtils.dipToPixel(13), WUtils.dipToPixel(8));
			mTextView.setTextColor(WUtils.getColor(R.color.gray));
			// Opaque, so the blue band behind the top of a client's records (blueMask) does not show through.
			mTextView.setBackgroundColor(WUtils.getColor(R.color.bg_color));
		}
		
		public void replace(String text){
			mTextView.setText(text);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mTextView;
		}
	}
}
