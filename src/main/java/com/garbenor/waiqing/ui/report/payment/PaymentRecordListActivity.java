package com.garbenor.waiqing.ui.report.payment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.a.common_modules.CommonModulesPlugin;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * The payment records ("/payment/record/list") in a chosen time, newest first; the http values of
 * the intent (e.g. a client's cli_id) narrow them. A record opens its detail.
 */
public class PaymentRecordListActivity extends PullToRefreshTabButtonActivity implements TimeMenuActivityPlugin.OnChooseTimeListener{
	
	/**
	 * A row of a payment record list.
	 */
	public interface IRecord{
		/**
		 * The time in seconds.
		 */
		public String getDate();
		public String getName();
		public String getMoney();
		public String getStatus();
		public String getDescription();
	}
	
	private RecordAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoResultTextId(R.string.report_payment_no_result);
		mEventManager.registerEventRunner("/payment/record/list", 
				new SimpleGetListRunner<PaymentRecord>("/payment/record/list", PaymentRecord.class));
		addAndManageEventListener("/payment/record/add");
		registerPlugin(new InputHttpValueActivityPlugin());
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
				.setLoadEventCode("/payment/record/list")
				.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)));
		mTabButtonAdapter.addItem(R.string.choose_time, R.drawable.tab_btn_history);
		registerPlugin(PaymentUtils.addChooseTimes(new TimeMenuActivityPlugin(this)));
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mAdapter = new RecordAdapter();
		return mAdapter;
	}
	
	@Override
	public void onTimeChoosed(long startTime, long endTime) {
		startRefresh();
	}
	
	@Override
	public void onEventRunEnd(com.garbenor.core.Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode("/payment/record/add") && event.isSuccess()){
			startRefresh();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof PaymentRecord){
			FunUtils.launchDetailActivity(this, CommonModulesPlugin.FunId_ReportPayment, ((PaymentRecord) item).getId());
		}
	}
	
	private static class RecordAdapter extends SetBaseAdapter<PaymentRecord>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.payment_adapter_record);
				holder = new ViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			IRecord record = (IRecord) getItem(position);
			holder.tvDateDivider.setVisibility(View.GONE);
			holder.ivLine.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
			holder.ivLineMargin.setVisibility(position > 0 ? View.GONE : View.VISIBLE);
			try{
				holder.tvDate.setText(PaymentUtils.simpleFormatDate(record.getDate(), "MM-dd"));
			}catch(NumberFormatException e){
				holder.tvDate.setText(null);
			}
			holder.tvUser.setText(record.getName());
			holder.tvMoney.setText(PaymentUtils.getFormatedMoney(record.getMoney()));
			// As on the client's record list: "2" not confirmed, "3" confirm failed, else confirmed.
			if("2".equals(record.getStatus())){
				holder.tvConfirm.setVisibility(View.VISIBLE);
				holder.tvConfirm.setText(R.string.report_payment_not_confirm);
				holder.tvMoney.setTextColor(WUtils.getColor(R.color.payment_orange_red));
				holder.ivPoint.setImageResource(R.drawable.gen_timeline_pink);
			}else if("3".equals(record.getStatus())){
				holder.tvConfirm.setVisibility(View.VISIBLE);
				holder.tvConfirm.setText(R.string.report_payment_confirm_failed);
				holder.tvMoney.setTextColor(WUtils.getColor(R.color.payment_money_blue));
				holder.ivPoint.setImageResource(R.drawable.gen_timeline_blue);
			}else{
				holder.tvConfirm.setVisibility(View.GONE);
				holder.tvMoney.setTextColor(WUtils.getColor(R.color.payment_money_blue));
				holder.ivPoint.setImageResource(R.drawable.gen_timeline_blue);
			}
			holder.tvDescription.setText(record.getDescription());
			return convertView;
		}
		
		private static class ViewHolder{
			@ViewInject(idString="tvDateDivider")
			TextView tvDateDivider;
			@ViewInject(idString="tvDate")
			TextView tvDate;
			@ViewInject(idString="tvUser")
			TextView tvUser;
			@ViewInject(idString="ivPoint")
			ImageView ivPoint;
			@ViewInject(idString="ivLine")
			ImageView ivLine;
			@ViewInject(idString="ivLineMargin")
			ImageView ivLineMargin;
			@ViewInject(idString="tvConfirm")
			TextView tvConfirm;
			@ViewInject(idString="tvMoney")
			TextView tvMoney;
			@ViewInject(idString="tvDescription")
			TextView tvDescription;
		}
	}
}
