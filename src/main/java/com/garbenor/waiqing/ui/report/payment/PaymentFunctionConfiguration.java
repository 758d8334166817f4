package com.garbenor.waiqing.ui.report.payment;

import com.garbenor.waiqing.function.FunctionConfiguration;

/**
 * The payment function: PaymentTabActivity, and PaymentFillActivity and PaymentDetailActivity found
 * by the Payment prefix.
 */
public class PaymentFunctionConfiguration extends FunctionConfiguration{

	public PaymentFunctionConfiguration(String funId, Class<?> activityClass) {
		super(funId, activityClass);
	}
}
