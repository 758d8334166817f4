/*
 * Builds one repeatable fee-detail group, used by both the detail screen and the fill form. Each
 * group gets a unique id, and its type, cost, explanation and photo fields take sub ids derived
 * from it. When a SubItem is given, its values prefill the fields; with null, they start empty.
 * onAddInfoItemGroup appends a blank group, and onInitModifyInfoItemGroup rebuilds one from
 * existing data.
 */
package com.garbenor.waiqing.ui.approval.applyfees;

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

public class ApplyFeesInfoItemGroupBuildListener implements InfoItemGroupFieldsItem.InfoItemGroupBuildListener{
	
	/**
	 * Appended to the elapsed-time prefix so that groups made within the same millisecond still
	 * differ. For example, time 50000 with counts 0 and 1 gives "500000" and "500001".
	 */
	private int mIndex = 0;

	@Override
	public void onAddInfoItemGroup(InfoItemGroupFieldsItem.InfoItemGroupBuilder builder) {
		builder.addInfoItemGroup(createInfoItemGroup(null)).build();
	}
	@Override
	public InfoItemGroupAdapter.InfoItemGroup onInitModifyInfoItemGroup(InfoItemGroupFieldsItem.SubDataProtocol data) {
		// The cast relies on the group's data creator producing ApplyItem.SubItem entries.
		return createInfoItemGroup((ApplyItem.SubItem)data);
	}
	
	public InfoItemGroupAdapter.InfoItemGroup createInfoItemGroup(ApplyItem.SubItem subItem){
		InfoItemGroupAdapter.InfoItemGroup group = new InfoItemGroupAdapter.InfoItemGroup(String.valueOf(SystemClock.elapsedRealtime())+(mIndex++));
		// The type is picked from a list loaded from "/cost/gettype" and posted as "type_id"; when
		// prefilled, it takes the id from type and the label from typename.
		new SimpleFieldsItem(group.buildSubId("type_id"), R.string.apply_fees_type)
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
				.launchProvider(ChooseItemActivity.buildChooseItemLaunchProvider("/cost/gettype"))
				.httpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider("type_id")))
			.setDataContext(subItem==null?null:new DataContext(subItem.type, subItem.typename))
			.addToBuild(group);
		// The cost field uses the price edit builder and the money value provider. Its sub id ends
		// with "cost", which the fill form matches to recount the total.
		new SimpleFieldsItem(group.buildSubId("cost"), R.string.apply_fees_quota)
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
				.httpProvider(new MoneyFillDataContextHttpValueProvider()))
			.setInfoItemBuilder(FieldsItem.buildEditPriceBuilder())
			.setDataContext(subItem==null?null:new DataContext(subItem.cost, subItem.cost))
			.addToBuild(group);
		// The explanation is optional and edited inline.
		new SimpleFieldsItem(group.buildSubId("explain"), R.string.apply_fees_explain)
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
				.httpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider("explain"))
				.canEmpty(true))
			.setDataContext(subItem==null?null:new DataContext(subItem.explain, subItem.explain))
			.setUseEdit()
			.addToBuild(group);
		// Photos are optional, posted as "pics", and prefilled from the sub-item's pictures.
		new PhotoFieldsItem(group.buildSubId("pics"))
			.setHttpKey("pics")
			.setUIParam(new UIParam().setAddTip(false).setPhotoTextPaddingTop(WUtils.dipToPixel(10)))
			.setDataContext(subItem==null?null:PhotoFieldsItem.buildFindResult(subItem.pics))
			.setCanEmpty(true)
			.addToBuild(group);
		return group;
	}

}
