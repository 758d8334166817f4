package com.garbenor.waiqing.ui.report.payment;

import android.text.TextUtils;

import com.garbenor.waiqing.ui.report.Report;

/**
 * One payment collected from a client: its money, its state ("1" confirmed, "2" not confirmed, "3"
 * confirm failed), who collected it and when (seconds).
 */
public class PaymentRecord extends Report implements PaymentRecordListActivity.IRecord{

	private static final long serialVersionUID = 1L;
	
	public String money;
	public String status;
	public String cli_name;
	
	public PaymentRecord(String id) {
		super(id);
	}

	@Override
	public String getDate() {
		return String.valueOf(time);
	}

	@Override
	public String getName() {
		return uname;
	}

	@Override
	public String getMoney() {
		return money;
	}

	@Override
	public String getStatus() {
		return status;
	}

	/**
	 * The client and the remark.
	 */
	@Override
	public String getDescription() {
		if(TextUtils.isEmpty(cli_name)){
			return remark;
		}
		return TextUtils.isEmpty(remark) ? cli_name : cli_name + ", " + remark;
	}
}
