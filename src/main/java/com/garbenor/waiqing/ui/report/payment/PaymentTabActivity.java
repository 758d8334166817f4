package com.garbenor.waiqing.ui.report.payment;

import android.content.Intent;

import com.garbenor.core.Event;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportSetting;
import com.garbenor.waiqing.ui.report.ReportTabActivity;
import com.garbenor.waiqing.utils.WUtils;

/**
 * The payment function: the clients with unpaid orders (when orders are on, report setting "1")
 * and the payment records.
 */
public class PaymentTabActivity extends ReportTabActivity{
	
	@Override
	protected void onGetSettingSuccess(Event event) {
		super.onGetSettingSuccess(event);
		if(ReportSetting.isSettingOn(this, "1")){
			addTab(R.string.customer, PaymentClientListActivity.class);
		}
		addTab(R.string.report_payment_client_record_tab_2, PaymentRecordListActivity.class);
		initViewPager();
	}
	
	@Override
	protected void onInitTabIntent(String tag, Intent intent) {
		super.onInitTabIntent(tag, intent);
		intent.putExtra("fun_id", WUtils.getFunId(this));
	}
}
