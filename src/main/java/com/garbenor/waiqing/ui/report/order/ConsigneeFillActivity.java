/*
 * Form activity for editing a consignee's name, phone and address. It pre-fills the three fields
 * from the Consignee carried by the input data context. Its submit sends no request: it packs the
 * field texts into a new Consignee, returns it in the "result" extra with RESULT_OK, and closes.
 * The nested provider writes a Consignee back into properties under the keys that
 * ConsigneeDataContextCreator reads.
 */
package com.garbenor.waiqing.ui.report.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;

public class ConsigneeFillActivity extends FillActivity{
	
	/**
	 * Each string resource id serves as both the field's label text and the key used to get and
	 * set its data context.
	 */
	int mInfoItemReceiptPeople = R.string.report_order_receipt_people;
	int mInfoItemReceiptAddr = R.string.report_order_receipt_addr;
	int mInfoItemReceiptPhoneNum = R.string.clientmanage_client_phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base class runs its
		// creation.
		mReadDraft = false;
		super.onCreate(savedInstanceState);
		getFillSubmitButtonInterface().setIsShow(true);
		getFillSubmitButtonInterface().setText(R.string.ok);
		Consignee consignee = null;
		DataContext dataContext = WUtils.getInputDataContext(this);
		if(dataContext != null){
			consignee = dataContext.getItem(Consignee.class);
		}
		// With no input, or no Consignee in it, the fields start blank.
		if(consignee != null){
			setDataContextUpdateUI(mInfoItemReceiptAddr, 				
					new DataContext("addr", consignee.consignee_address));
			setDataContextUpdateUI(mInfoItemReceiptPeople, 				
					new DataContext("people", consignee.consignee));
			setDataContextUpdateUI(mInfoItemReceiptPhoneNum, 				
					new DataContext("phone", consignee.consignee_phone));
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleText = WUtils.getInputTitle(this);
	}
	
	@Override
	public void onAddFieldsItem() {
		new SimpleFieldsItem(getString(mInfoItemReceiptPeople), mInfoItemReceiptPeople)
		.setUseEdit().setCanEmpty(true).addToBuild(this);		
		new SimpleFieldsItem(getString(mInfoItemReceiptPhoneNum), mInfoItemReceiptPhoneNum)
		.setUseEdit(2).setCanEmpty(true).addToBuild(this);		
		new SimpleFieldsItem(getString(mInfoItemReceiptAddr), mInfoItemReceiptAddr)
		.setUseEdit().setCanEmpty(true).addToBuild(this);		
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.FillVersion2;
	}
	
	/**
	 * Reads the three fields' show strings back and wraps them in a new Consignee. The Consignee
	 * is attached as the context's item so receivers can get the separate parts with
	 * getItem(Consignee.class).
	 */
	private void setReturnData() {
		Intent intent = new Intent();
		String consignee = getDataContextShowString(mInfoItemReceiptPeople);
		String consignee_address = getDataContextShowString(mInfoItemReceiptAddr);
		String consignee_phone = getDataContextShowString(mInfoItemReceiptPhoneNum);
		Consignee data = new Consignee(consignee, consignee_address, consignee_phone);
		DataContext dataContext = new DataContext(data.getShowString(), data.getShowString());
		dataContext.setItem(data);
		intent.putExtra("result", dataContext);
		setResult(RESULT_OK, intent);
	}
	
	@Override
	protected void submit() {
		setReturnData();
		// Finishing straight after setResult hands the data back to the caller.
		finish();
	};
	
	/**
	 * Serializable so it can travel inside the DataContext put into the result Intent.
	 */
	static class Consignee implements Serializable{
		private static final long serialVersionUID = 1L;
		
		public Consignee(String consignee, String consignee_address,
				String consignee_phone) {
			super();
			this.consignee = consignee;
			this.consignee_address = consignee_address;
			this.consignee_phone = consignee_phone;
		}
		/**
		 * Field initializers run before the rest of the constructor body, so these "" defaults are
		 * always replaced by the arguments, nulls included.
		 */
		public String consignee = "";
		public String consignee_address = "";
		public String consignee_phone = "";		
		
		/**
		 * Joins the non-empty parts in the order name, phone, address. For example ("Li", "Road
		 * 1", "") gives "Li,Road 1", and all-empty parts give "".
		 */
		public String getShowString(){
			StringBuffer stringBuffer = new StringBuffer();
			if(!TextUtils.isEmpty(consignee)){
				stringBuffer.append(consignee);
				stringBuffer.append(",");
			}
			if(!TextUtils.isEmpty(consignee_phone)){
				stringBuffer.append(consignee_phone);
				stringBuffer.append(",");
			}
			if(!TextUtils.isEmpty(consignee_address)){
				stringBuffer.append(consignee_address);
				stringBuffer.append(",");
			}
			// Any appended part adds at least two characters, so this drops exactly the trailing
			// comma whenever something was written.
			if(stringBuffer.length() > 1){
				stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
			}		
			return stringBuffer.toString();
		}
		
		@Override
		public String toString() {
			return getShowString();
		}
	};
	
	/**
	 * Copies a Consignee into the outgoing properties. When the data context carries no Consignee,
	 * nothing is written.
	 */
	static class ConsigneeFillFindResultToHttpValueProvider implements FillActivity.FillDataContextHttpValueProvider{

		@Override
		public void onBuildFillHttpValue(String id, DataContext dataContext,
				Propertys propertys) {
			Consignee consignee = dataContext.getItem(Consignee.class);
			if(consignee != null){
				propertys.put("consignee", consignee.consignee);
				propertys.put("consignee_address", consignee.consignee_address);
				propertys.put("consignee_phone", consignee.consignee_phone);
			}
		}		
	}
}
