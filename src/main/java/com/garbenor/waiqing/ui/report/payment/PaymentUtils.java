package com.garbenor.waiqing.ui.report.payment;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.common_modules.CommonModulesPlugin;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PaymentUtils {
	
	/**
	 * The time choices of the payment screens, in this order: all, today, yesterday, this week,
	 * this month, this quarter, a custom range.
	 */
	public static TimeMenuActivityPlugin addChooseTimes(TimeMenuActivityPlugin plugin){
		return plugin.addChooseTime(R.string.all)
				.addChooseTime(R.string.today)
				.addChooseTime(R.string.yesterday)
				.addChooseTime(R.string.this_week)
				.addChooseTime(R.string.this_month)
				.addChooseTime(R.string.this_quarter)
				.addChooseTime(R.string.custom_date);
	}
	
	/**
	 * "1234.5" gives "\uffe51234.50".
	 */
	public static String getFormatedMoney(String money){
		return "\uffe5" + WUtils.formatPrice(money);
	}
	
	/**
	 * Formats a time given in seconds; a value that is not a number throws NumberFormatException.
	 */
	public static String simpleFormatDate(String seconds,String pattern){
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.valueOf(seconds) * 1000));
	}
	
	/**
	 * The orders and payment records of one client.
	 */
	public static void launchPaymentClientRecordActivity(Activity activity,String cliId){
		Bundle bundle = new Bundle();
		bundle.putString("fun_id", CommonModulesPlugin.FunId_ReportPayment);
		bundle.putString("cli_id", cliId);
		SystemUtils.launchActivity(activity, PaymentClientRecordActivity.class, bundle);
	}
}
