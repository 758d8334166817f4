package com.garbenor.waiqing.ui.report.payment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.http.SimpleAddRunner;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.clientmanage.ClientFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;

import java.util.HashMap;

/**
 * Reports a payment collected from a client ("/payment/record/add"): the client (given by
 * "cli_id"/"cli_name", fixed when "can_modify" is false), the money, a remark and photos; an
 * "order_id" extra names the order it pays.
 */
public class PaymentFillActivity extends FillActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner("/payment/record/add", new SimpleAddRunner("/payment/record/add", PaymentRecord.class));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = FunUtils.getFillTitleByFunId(this, false);
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.FillVersion2;
	}
	
	@Override
	protected void onAddFieldsItem() {
		super.onAddFieldsItem();
		addWifiTipAdapter(mSectionAdapter);
		ClientFieldsItem client = new ClientFieldsItem();
		String cliId = getIntent().getStringExtra("cli_id");
		if(!TextUtils.isEmpty(cliId)){
			client.setDataContext(new DataContext(cliId, getIntent().getStringExtra("cli_name")));
		}
		client.setCanFill(getIntent().getBooleanExtra("can_modify", true));
		client.addToBuild(this);
		new SimpleFieldsItem("money", R.string.report_payment)
			.setSimpleValuesDataContextCreator()
			.setUseEdit(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
			.addToBuild(this);
		new SimpleFieldsItem("remark", R.string.remark)
			.setSimpleValuesDataContextCreator().setUseEdit().setCanEmpty(true)
			.addToBuild(this);
		new PhotoFieldsItem("pics").setSimplePhotoValuesDataContextCreator().setUIParam(true)
			.setCanEmpty(true).addToBuild(this);
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		String orderId = getIntent().getStringExtra("order_id");
		if(!TextUtils.isEmpty(orderId)){
			values.put("order_id", orderId);
		}
	}
	
	@Override
	protected void pushAddEvent() {
		pushEventSuccessFinish("/payment/record/add", R.string.toast_add_success, buildHttpValuesByFillProvider());
	}
}
