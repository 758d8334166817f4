package com.garbenor.waiqing.ui.report.payment;

/**
 * The payment records of the client of a store visit (its cli_id comes as an http value).
 */
public class PaymentListActivity extends PaymentRecordListActivity{
}
