/*
 * Builds one expense line group for the reimbursement form and the detail screen. Each group holds
 * a type chosen from a server list, an amount, an optional explanation and optional photos.
 * onAddInfoItemGroup adds an empty group, while onInitModifyInfoItemGroup prefills a group from an
 * existing ApplyItem.SubItem. Field ids are built with the group's buildSubId, so several groups
 * can hold fields with the same base names.
 */
package com.garbenor.waiqing.ui.approval.reimburse;

import android.os.SystemClock;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.ChooseItemActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.MoneyFillDataContextHttpValueProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.ui.approval.ApplyItem;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.WUtils;

public class ReimburseInfoItemGroupBuildListener implements InfoItemGroupFieldsItem.InfoItemGroupBuildListener{

	/**
	 * The counter belongs to this listener instance, so groups created in the same elapsed-time
	 * millisecond still get different ids: at 5000 ms the ids become "50000", then "50001".
	 */
	private int mIndex = 0;
	
	@Override
	public void onAddInfoItemGroup(InfoItemGroupFieldsItem.InfoItemGroupBuilder builder) {
		// Passing null leaves every field of the new group empty.
		builder.addInfoItemGroup(createInfoItemGroup(null)).build();
	}
	
	@Override
	public InfoItemGroupAdapter.InfoItemGroup onInitModifyInfoItemGroup(InfoItemGroupFieldsItem.SubDataProtocol subData) {
		// The cast relies on the group's values being created as ApplyItem.SubItem, which is what
		// the ListValuesDataContextCreator in both activities uses.
		return createInfoItemGroup((ApplyItem.SubItem)subData);
	}
	
	public InfoItemGroupAdapter.InfoItemGroup createInfoItemGroup(ApplyItem.SubItem subItem){
		InfoItemGroupAdapter.InfoItemGroup ig = new InfoItemGroupAdapter.InfoItemGroup(String.valueOf(SystemClock.elapsedRealtime())+mIndex++);
		// The type is picked from a list loaded via "/restitution/gettype" and submitted as
		// "type_id". When prefilled, the stored type is used as the id and typename as the display
		// text.
		new SimpleFieldsItem(ig.buildSubId("type_id"), R.string.reimbursement_type)
		.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
			.launchProvider(ChooseItemActivity.buildChooseItemLaunchProvider("/restitution/gettype"))
			.httpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider("type_id")))
		.setDataContext(subItem == null ? null : new DataContext(subItem.type, subItem.typename))
		.addToBuild(ig);
		// The id ends in "cost", which ReimburseFillActivity matches to keep its total current.
		// The amount is edited with the price editor and submitted through the money provider.
		new SimpleFieldsItem(ig.buildSubId("cost"), R.string.reimbursement_quota)
		.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
			.httpProvider(new MoneyFillDataContextHttpValueProvider()))
		.setInfoItemBuilder(FieldsItem.buildEditPriceBuilder())
		.setDataContext(subItem == null ? null : new DataContext(subItem.cost, subItem.cost))
		.addToBuild(ig);
		// The explanation is optional and is edited inline, with the same text used as both id and
		// display.
		new SimpleFieldsItem(ig.buildSubId("explain"), R.string.reimbursement_explain)
		.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
			.httpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider("explain"))
			.canEmpty(true))
		.setDataContext(subItem == null ? null : new DataContext(subItem.explain, subItem.explain))
		.setUseEdit()
		.addToBuild(ig);
		// Photos are optional and submitted under "pics". The 10 dip top padding is converted to
		// pixels, and an existing item's pictures are loaded through buildFindResult.
		new PhotoFieldsItem(ig.buildSubId("pics"))
		.setHttpKey("pics")
		.setUIParam(new UIParam()
			.setAddTip(false)
			.setPhotoTextPaddingTop(WUtils.dipToPixel(10)))
		.setDataContext(subItem != null ? PhotoFieldsItem.buildFindResult(subItem.pics) : null)
		.setCanEmpty(true)
		.addToBuild(ig);
		return ig;
	}

	
}
