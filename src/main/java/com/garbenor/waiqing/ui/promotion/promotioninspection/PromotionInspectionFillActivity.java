/*
 * Form for recording an inspection of one promotion, whose id and name arrive as intent extras.
 * The form holds the promotion name and client, sale and gift text, a remark and three photo
 * groups. Add and modify both post to "/sales/inspectionadd" with values built by the fill
 * providers. onBuildHttpValues adds the promotion, the local user and a default time. Drafts and
 * modify data use InspectionRecord.
 */
package com.garbenor.waiqing.ui.promotion.promotioninspection;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.http.SimpleAddRunner;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.clientmanage.ClientFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.promotion.promotioninspection.PromotionInspectionRecordActivity.InspectionRecord;

import java.io.Serializable;
import java.util.HashMap;

public class PromotionInspectionFillActivity extends FillActivity {

	private String mPromotionId;
	private String mPromotionName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mEventManager.registerEventRunner("/sales/inspectionadd", 
				new SimpleAddRunner("/sales/inspectionadd", InspectionRecord.class));
		// Set by the add button in PromotionInspectionActivity; both are sent again with every
		// request in onBuildHttpValues.
		mPromotionId = getIntent().getStringExtra("id");
		mPromotionName = getIntent().getStringExtra("name");
		
		registerPlugin(new ModifyIdProviderHttpParamActivityPlugin().setJustUseDetail(true));
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = FunUtils.getFillTitle(FunUtils.getFunName(this), isModify());
	}
	
	@Override
	public void onAddFieldsItem() {
		InfoItemAdapter iia;
		iia = new InfoItemAdapter();
		// This row is keyed by R.string.promotion_action, and onInitValue later fills it with the
		// promotion name.
		iia.addItem(InfoItemAdapter.InfoItem.build(R.string.promotion_action));
		new ClientFieldsItem().buildFillItem(this, iia);
		mSectionAdapter.addSection(iia);
		
		iia = new InfoItemAdapter();
		// Optional free-text fields; each field's value goes into the request under the key its
		// provider names ("sale_info", "largess_info", "remark").
		new SimpleFieldsItem(getString(R.string.promotion_salesituation), R.string.promotion_salesituation)
			.setFillInfoBuilder(new FillInfoBuilder().httpProvider(
					new SimpleFillDataContextHttpValueProvider("sale_info")
				).canEmpty(true)).setUseEdit().buildFillItem(this, iia);
		new SimpleFieldsItem(getString(R.string.promotion_giftsituation), R.string.promotion_giftsituation)
			.setFillInfoBuilder(new FillInfoBuilder().httpProvider(
					new SimpleFillDataContextHttpValueProvider("largess_info")
				).canEmpty(true)).setUseEdit().buildFillItem(this, iia);
		mSectionAdapter.addSection(iia);
		
		iia = new InfoItemAdapter();
		new SimpleFieldsItem(getString(R.string.remark), R.string.remark)
			.setFillInfoBuilder(new FillInfoBuilder().httpProvider(
					new SimpleFillDataContextHttpValueProvider("remark")
				).canEmpty(true)).setUseEdit().buildFillItem(this, iia);
		mSectionAdapter.addSection(iia);
		
		// The photo items are added to the remark section's adapter, which is already registered,
		// so they appear in the same section.
		new PhotoFieldsItem("activity_pic").setUIParam(true)
				.setSimplePhotoValuesDataContextCreator()
				.setName(R.string.promotion_activity)
				.buildFillItem(this, iia);
		new PhotoFieldsItem("shelf_row_pic").setUIParam(true)
				.setSimplePhotoValuesDataContextCreator()
				.setName(R.string.promotion_shelf_row)
				.buildFillItem(this, iia);
		new PhotoFieldsItem("end_socket_pic").setUIParam(true)
				.setSimplePhotoValuesDataContextCreator()
				.setName(R.string.promotion_end_socket)
				.buildFillItem(this, iia);
	}
	
	@Override
	protected void onInitValue() {
		super.onInitValue();
		InfoItemAdapter.updateInfoItem(mSectionAdapter, R.string.promotion_action, mPromotionName);
	}

	@Override
	protected void onSetDraftOrModifyData(Serializable serializable) {
		super.onSetDraftOrModifyData(serializable);
		InspectionRecord record = (InspectionRecord) serializable;
		// Restores the text fields from a draft or modify record; the same string is passed as
		// both DataContext arguments.
		setDataContextUpdateUI(R.string.promotion_salesituation, new DataContext(record.sale_info, record.sale_info));
		setDataContextUpdateUI(R.string.promotion_giftsituation, new DataContext(record.largess_info, record.largess_info));
		setDataContextUpdateUI(R.string.remark, new DataContext(record.remark, record.remark));
	}
	
	@Override
	public Class<?> getDraftClass() {
		return InspectionRecord.class;
	}
	
	@Override
	protected void pushAddEvent() {
		pushEventSuccessFinish("/sales/inspectionadd",
				R.string.toast_add_success,
				buildHttpValuesByFillProvider());
	}
	
	@Override
	protected void pushModifyEvent() {
		// Modify uses the same event code as add; only the success toast differs.
		pushEventSuccessFinish("/sales/inspectionadd",
				R.string.toast_modify_success,
				buildHttpValuesByFillProvider());
	}
	
	@Override
	public String getOfflineDataId() {
		// Combines the promotion id with the current time, so each offline save gets its own id,
		// for example "42-" followed by the millisecond time.
		return mPromotionId + "-" + XApplication.getFixSystemTime();
	}
	
	@Override
	protected boolean onInitCheckInfoItemEmpty() {
		// Returns true only when the base check passes and the form has content. Content means at
		// least one photo, or any field other than the client. "cli_id" is removed first, so
		// picking only a client does not count.
		if(super.onInitCheckInfoItemEmpty()){
			int photocount = getPhotoCount();
			if (photocount > 0) {
				return true;
			}
			HashMap<String, DataContext> dataContexts = buildCurrentDataContexts();
			dataContexts.remove("cli_id");
			return !isDataContextsEmpty(dataContexts);
		}
		return false;
	}
	
	@Override
	public boolean isModify() {
		// Modify mode depends only on whether a "data" extra is present.
		return getIntent().hasExtra("data");
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		values.put("promotion_id", mPromotionId);
		values.put("name", mPromotionName);
		values.put("uid", IMKernel.getLocalUser());
		values.put("uname", VCardProvider.getInstance().getCacheName(IMKernel.getLocalUser()));
		// Keeps a time already in the values; otherwise it uses the current time in seconds, since
		// the millisecond time is divided by 1000.
		if (TextUtils.isEmpty(values.get("time"))) {
			values.put("time", String.valueOf(XApplication.getFixSystemTime() / 1000L));
		}
	}
}
