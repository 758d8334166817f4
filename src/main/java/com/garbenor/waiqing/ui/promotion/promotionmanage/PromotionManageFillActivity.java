/*
 * Builds the form for adding or modifying a promotion: name and start/end time, then budget and
 * explanation, then the charge person with a reminder line, then photos, each group in its own
 * section of mSectionAdapter. Adding and modifying both push "/sales/promotionadd" with the values
 * gathered from the field providers plus the local user's uid. The list screen's handler picks up
 * the result. When an existing promotion is opened, onSetDraftOrModifyData fills the name, budget,
 * explanation and charge person from it. Draft saving is switched off for this form.
 */
package com.garbenor.waiqing.ui.promotion.promotionmanage;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.SimpleTextViewAdapter;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.http.SimpleAddRunner;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.draft.DraftManager;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.StartAndEndTimeFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.MoneyInfoItemDisplayer;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.promotion.Promotion;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.HashMap;

public class PromotionManageFillActivity extends FillActivity implements DraftManager.DraftFillInterface{

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// One runner serves both add and modify, because both pushes below use the same event
		// code.
		mEventManager.registerEventRunner("/sales/promotionadd", new SimpleAddRunner<Promotion>("/sales/promotionadd", Promotion.class));
		registerPlugin(new ModifyIdProviderHttpParamActivityPlugin());
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// The title is built from the action string and switches wording through isModify().
		ba.mTitleText = FunUtils.getFillTitle(WUtils.getString(R.string.promotion_action), isModify());
	}
	
	@Override
	protected void pushAddEvent() {
		// Add and modify send identical values and differ only in the success toast.
		pushEventSuccessFinish("/sales/promotionadd", R.string.toast_add_success, buildHttpValuesByFillProvider());
	}
	
	@Override
	protected void pushModifyEvent() {
		pushEventSuccessFinish("/sales/promotionadd", R.string.toast_modify_success, buildHttpValuesByFillProvider());
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String, String> params) {
		super.onBuildHttpValues(params);
		
		// Put after the base parameters, so uid is always the local user and overrides any uid the
		// base class set.
		params.put("uid", IMKernel.getLocalUser());
	}
	
	@Override
	public void onAddFieldsItem() {
		addWifiTipAdapter(mSectionAdapter);
		
		InfoItemAdapter infoAdapter = new InfoItemAdapter();
		infoAdapter.setForFill();
		
		// 促销案名称
		new SimpleFieldsItem(getString(R.string.promotion_name), R.string.promotion_name)
		.setFillInfoBuilder(new FillInfoBuilder()
			.httpProvider(new SimpleFillDataContextHttpValueProvider("name")))
		.setUseEdit()
		.buildFillItem(this, infoAdapter);
		
		// 活动起止时间
		new StartAndEndTimeFieldsItem("start_end_time")
			.setMinTime(XApplication.getFixSystemTime())
			.setFillValuesDataContextCreator()
			.buildFillItem(this, infoAdapter);
		
		mSectionAdapter.addSection(infoAdapter);
		
		// 费用预算
		infoAdapter = new InfoItemAdapter();
		infoAdapter.setForFill();
		
		// Budget values are shown through MoneyInfoItemDisplayer and sent under "budget".
		new SimpleFieldsItem(getString(R.string.promotion_budget), R.string.promotion_budget)
		.setFillInfoBuilder(new FillInfoBuilder()
			.httpProvider(new SimpleFillDataContextHttpValueProvider("budget")))
		.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().infoItemDisplayer(new MoneyInfoItemDisplayer()))
		.setUseEdit(2)
		.buildFillItem(this, infoAdapter);
		
		// 活动说明
		new SimpleFieldsItem(getString(R.string.promotion_explain), R.string.promotion_explain)
		.setFillInfoBuilder(new FillInfoBuilder()
			.httpProvider(new SimpleFillDataContextHttpValueProvider("explain"))
			.canEmpty(true))
		.setUseEdit()
		.buildFillItem(this, infoAdapter);
		
		mSectionAdapter.addSection(infoAdapter);

		// 负责人
		infoAdapter = new InfoItemAdapter();
		infoAdapter.setForFill();
		
		// The charge person is picked from OrgActivity and sent as charge_uid. It defaults to the
		// local user's id and cached name, which is what makes the list screen show that user the
		// fill-summary prompt.
		new SimpleFieldsItem(getString(R.string.promotion_chargeperson), R.string.promotion_chargeperson)
		.setLaunchProvider(new LaunchActivityInfoItemLaunchProvider(OrgActivity.class).setBundle(WUtils.buildChooseBundle(false))
			.setTitle(getString(R.string.select) + getString(R.string.promotion_chargeperson)))
		.setHttpProvider(new SimpleFillDataContextHttpValueProvider("charge_uid"))
		 .setDataContext(new DataContext(IMKernel.getLocalUser(),
		                VCardProvider.getInstance().getCacheName(IMKernel.getLocalUser())))
		.buildFillItem(this, infoAdapter);
		
		mSectionAdapter.addSection(infoAdapter);
		
		SimpleTextViewAdapter textAdapter = new SimpleTextViewAdapter(this);
		textAdapter.setText(getString(R.string.promotion_chargeperson_remind)).setPadding(10, 4, 0, 0);
		
		mSectionAdapter.addSection(textAdapter);
		
		// 照片
		infoAdapter = new InfoItemAdapter();
		infoAdapter.setForFill();
		
		// This section is added before its photo item is built, so its position follows the
		// reminder text in either case.
		mSectionAdapter.addSection(infoAdapter);
		
		new PhotoFieldsItem("pics")
			.setSimplePhotoValuesDataContextCreator()
			.setUIParam(true)
			.buildFillItem(this, infoAdapter);
	}
	
	@Override
	protected void onSetDraftOrModifyData(Serializable draftItem) {
		super.onSetDraftOrModifyData(draftItem);
		
		// The cast requires that the modify data is a Promotion. Values are keyed by the same
		// string resource ids the fields were created with; start/end time and photos are not set
		// here.
		Promotion promotion = (Promotion)draftItem;
		setDataContextUpdateUI(R.string.promotion_name, new DataContext(promotion.name, promotion.name));
		setDataContextUpdateUI(R.string.promotion_budget, new DataContext(promotion.budget, promotion.budget));
		setDataContextUpdateUI(R.string.promotion_explain, new DataContext(promotion.explain, promotion.explain));
		setDataContextUpdateUI(R.string.promotion_chargeperson, new DataContext(promotion.charge_uid, promotion.charge_uname));
	}
	
	// 不提供“保存草稿”按钮
	@Override
	public boolean hasDraft() {
		return false;
	}
}
