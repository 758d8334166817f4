/*
 * Provides the order goods check-and-edit screen on top of the report fill screen: after creation
 * it turns off draft reading and location checks, relabels submit as OK and submits through a
 * property-building executor. A goods detail group is added that may stay empty; before it builds,
 * a listener gives it an empty-state adapter holding a divider and a centred "no goods"
 * placeholder. A bound-name field follows, and a plugin hides it or its text depending on the
 * loaded data. After values are set the customer field is locked, location is hidden, and the
 * goods group is hidden when checkEmpty returns true for its id.
 */
package com.garbenor.waiqing.ui.report.order;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Listener;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivityPropertysBuildSubmitExecutor;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.DividerFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.build.BaseFieldsBuilder;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportFillActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;

/**
 * 填写订单商品验证修改
 *
 */
public class OrderGoodsFillCheckEditActivity extends ReportFillActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mReadDraft = false;
		setCheckAddLocationParams(false);
		
		getFillSubmitButtonInterface().setText(R.string.ok);
		this.setSubmitExecutor(new FillActivityPropertysBuildSubmitExecutor());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		// The format string receives the function's short name, so the title varies per configured
		// function.
		ba.mTitleText = getString(R.string.report_check_goods_edit_title, getFunctionConfiguration().getShortName());
	}
	
	@Override
	public void onAddFieldsItem() {
		// The custom-fields builder must be set before super.onAddFieldsItem so the superclass
		// builds its fields with it.
		if(getFunctionConfiguration().isUseCustomFields())
			setUseCustomFields(new BaseFieldsBuilder(this, getInfoItemSectionAdapter()));
		super.onAddFieldsItem();
		
		mInfoItemGroupFields.setCanEmpty(true);
		mInfoItemGroupFields.setPreBuildListener(new Listener<FieldsItem>() {
			
			@Override
			public void onListenCallback(FieldsItem fi) {
				// Runs only when the goods group is about to build, so the empty-state adapter is
				// created then rather than here.
				InfoItemAdapter adapter = createInfoItemAdapter();
				mInfoItemGroupFields.setEmptyAddAdapter(adapter);
				
				// The divider's name always ends in "(0)", because it only shows while the group
				// has no items.
				new DividerFieldsItem(fi.getId()+"_divider")
				.setFillCanCollapse(false)
				.setName(getString(R.string.report_goods_detail)+"(0)")
				.buildFillItem(OrderGoodsFillCheckEditActivity.this, adapter);
				
				adapter.addItem(InfoItemAdapter.InfoItem.build(fi.getId()+"_emptyadd").viewProvider(new InfoItemAdapter.FillItemViewProvider() {
					
					@Override
					public View getView(int pos, InfoItemAdapter.InfoItem item, View view, ViewGroup parent, InfoItemAdapter adapter) {
						// A recycled view is returned as is, so the placeholder TextView is
						// created once and then reused.
						if(view == null){
							TextView tv = new TextView(parent.getContext());
							view = tv;
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							tv.setGravity(Gravity.CENTER);
							tv.setText(WUtils.buildNoResult(WUtils.getString(R.string.goods)));
							tv.setMinimumHeight(WUtils.dipToPixel(50));
							tv.setTextColor(WUtils.getColor(R.color.normal_black));
							tv.setBackgroundColor(Color.WHITE);
						}
						return view;
					}
				}));
			}
		});
			
		// Declared final because the anonymous plugin below reads it.
		final BindGoodsFieldsItem fi = new BindGoodsFieldsItem("bind_name", R.string.report_order_bind_name, getMinCount(), getReportNumText());
		fi.setCanAdd(false).setEmptyChangeByCustomFields(false).setCanEmpty(true)
		.addToBuild(this);
		
		registerPlugin(new FillActivity.SetModifyOrDraftDataPlugin() {
			
			@Override
			public void onSetModifyOrDraftData(BaseItem item) {
				// The checks are ordered: a field that checkEmpty flags is hidden entirely,
				// otherwise one whose id has no value in the loaded properties keeps its row but
				// hides its text.
				if(checkEmpty(fi.getId())){
					fi.setIsShow(false);
				}else if(!item.mPropertys.hasValue(fi.getId())){
					fi.setShowText(false);
				}
			}
		});
	}
	
	@Override
	protected void onInitValue() {
		super.onInitValue();
		
		// Runs after super.onInitValue, so these fields already exist when the customer field is
		// locked and location is hidden.
		getFieldsItem("cli_id").setCanFill(false);
		getFieldsItem("location").setIsShow(false);
	}
	
	@Override
	protected void onSetDraftOrModifyData(Serializable sourceData) {
		super.onSetDraftOrModifyData(sourceData);
		
		if(checkEmpty(mInfoItemGroupFields.getId())){
			mInfoItemGroupFields.setIsShow(false);
		}
	}
	
	@Override
	protected boolean hasAddAndRemoveGoodsBtns() {
		return false;
	}
	
	@Override
	public boolean isBuildInfoItemGroupDetail() {
		return true;
	}
	
}
