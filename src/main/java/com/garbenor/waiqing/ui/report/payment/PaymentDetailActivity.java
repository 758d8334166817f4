package com.garbenor.waiqing.ui.report.payment;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportDetailActivity;
import com.garbenor.waiqing.utils.WUtils;

/**
 * One payment record ("/payment/record/info"): client, money, its state, remark, who and when,
 * photos.
 */
public class PaymentDetailActivity extends ReportDetailActivity{
	
	@Override
	protected void onInitParams() {
		super.onInitParams();
		detail_url = "/payment/record/info";
		detailDataClazz = PaymentRecord.class;
	}
	
	@Override
	public void onAddFieldsItem() {
		super.onAddFieldsItem();
		new SimpleFieldsItem("money", R.string.report_payment)
			.setValuesDataContextCreator(new ValuesDataContextCreator() {
				@Override
				public DataContext createDataContext(Propertys p) {
					String money = PaymentUtils.getFormatedMoney(p.getStringValue("money"));
					return new DataContext(money, money);
				}
			}).addToBuild(this);
		new SimpleFieldsItem("status", R.string.report_repayment_status_1)
			.setValuesDataContextCreator(new ValuesDataContextCreator() {
				@Override
				public DataContext createDataContext(Propertys p) {
					String status = p.getStringValue("status");
					String text = null;
					if("2".equals(status)){
						text = WUtils.getString(R.string.report_payment_not_confirm);
					}else if("3".equals(status)){
						text = WUtils.getString(R.string.report_payment_confirm_failed);
					}
					return new DataContext(status, text);
				}
			}).addToBuild(this);
		new SimpleFieldsItem("remark", R.string.remark).setSimpleValuesDataContextCreator().addToBuild(this);
		addUnameAndTimeFields();
		new PhotoFieldsItem("pics").setSimplePhotoValuesDataContextCreator().addToBuild(this);
	}
}
