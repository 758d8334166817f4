package com.garbenor.waiqing.ui.report.payment;

import com.garbenor.core.IDObject;

/**
 * An order of a client with what is paid of it (the order list of "/payment/client/info").
 */
public class PaymentOrder extends IDObject{

	private static final long serialVersionUID = 1L;
	
	public String code;
	public String money;
	public String user_name;
	public String time;
	public String need_pay_money;
	public String pay_money;
	
	public PaymentOrder(String id) {
		super(id);
	}
}
