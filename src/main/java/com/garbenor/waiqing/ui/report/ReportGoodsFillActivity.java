/*
 * Edits a single goods entry of a report on a fill screen. onCreate turns off draft reading and
 * location params and installs a submit executor that builds propertys. onAddFieldsItem reads the
 * "goods" and "cli_id" extras written by buildLaunchBundle. It builds a goods group through the
 * function's ReportInfoItemGroupCreator, then adds a hidden client item, the group's items and the
 * error-info item. Once the fields are initialised, a plugin loads sub custom fields into the
 * group and can prefill the group and error items from an optional "values" extra.
 */
package com.garbenor.waiqing.ui.report;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivityPropertysBuildSubmitExecutor;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapterCreator;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.WrapAdapterFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.build.BaseFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsBuilderWrapper;
import com.garbenor.waiqing.ui.a.fieldsitem.view.EmptyViewProvider;
import com.garbenor.waiqing.ui.clientmanage.ClientFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.goods.Goods;
import com.garbenor.waiqing.ui.report.order.OrderExceptionPlugin;
import com.garbenor.waiqing.utils.WUtils;

public class ReportGoodsFillActivity extends FillActivity{
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mReadDraft = false;
		setCheckAddLocationParams(false);
		
		getFillSubmitButtonInterface().setText(R.string.ok);
		
		setSubmitExecutor(new FillActivityPropertysBuildSubmitExecutor());
	}
	
	/**
	 * The keys written here must match the ones onAddFieldsItem reads. The "values" extra used for
	 * prefilling is not set here, so a caller that needs it adds it separately.
	 */
	public static Bundle buildLaunchBundle(Goods goods,String clientId){
		final Bundle bundle = new Bundle();
		bundle.putString("cli_id", clientId);
		bundle.putSerializable("goods", goods);
		return bundle;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);

		baseAttribute.mTitleTextStringId = R.string.report_edit_goods;
	}
	
	@Override
	protected void onAddFieldsItem() {
		super.onAddFieldsItem();
		
		// The creator is looked up from the configuration of the current function id;
		// createDefaultItem is then called on it without a null check.
		FunctionConfiguration configuration = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		final ReportInfoItemGroupCreator creator = configuration.getInterfaceHelper().getInterface(ReportInfoItemGroupCreator.class);

		final Goods goods = (Goods)getIntent().getSerializableExtra("goods");
		// A fresh default report is overwritten from the passed goods, and the group is built with
		// isCreator set to true.
		final Report report = creator.createDefaultItem();

		report.setAll(goods);
		final InfoItemGroupAdapter.InfoItemGroup group = creator.buildInfoItemGroup(this, report, true);

		BaseFieldsBuilder builder = new BaseFieldsBuilder(this, mSectionAdapter)
			.setInfoItemAdapterCreator(new InfoItemAdapterCreator() {
				@Override
				public InfoItemAdapter onCreateInfoItemAdapter() {
					return new InfoItemAdapter();
				}
			});
		if(configuration.isUseCustomFields()){
			setUseCustomFields(builder);
		}else{
			setDefaultCustomFieldsListener(builder);
		}
		
		// Uses an empty view provider so the client is not displayed, while its data context still
		// carries cli_id; canEmpty keeps a missing client id from blocking the fill.
		new ClientFieldsItem()
			.setInfoItemViewProvider(new EmptyViewProvider())
			.setDataContext(new DataContext(getIntent().getStringExtra("cli_id")))
			.setCanEmpty(true)
			.addToBuild(this);

		// Wraps the whole goods group's section adapter as one fields item with the id "group".
		new WrapAdapterFieldsItem("group", group.mSectionAdapter)
			.addToBuild(this);
		
		buildFieldsItem();
		
		// The error-info item is added after buildFieldsItem, so it comes after the group in the
		// build order.
		OrderExceptionPlugin.buildErrorInfoFieldsItem(this);
		
		registerPlugin(new FieldsBaseActivity.FieldsItemInitedPlugin() {
			
			@Override
			public void onFieldsItemInited() {
				// The tag is set only while custom fields load and values are applied; the finally
				// block clears it even if loading throws.
				setIdTag(ReportFillActivity.UpdateGoodsAllInfoIdTag, Boolean.TRUE);
				try {
					getCustomFieldsHandler().loadCustomFields(getSubCustomFields(), new InfoItemGroupFieldsBuilderWrapper(ReportGoodsFillActivity.this, group));
					Propertys propertys = (Propertys)getIntent().getSerializableExtra("values");
					if(propertys != null){
						for(FieldsItem item : getAllFieldsItem()){
							// Only the group's own items pass this test, because their ids come
							// from group.buildSubId and start with the group id (the report's
							// mer_id), plus the "error_info" item.
							if(item.getId().startsWith(group.getId())
									|| item.getId().equals("error_info")){
								item.updateFieldsItemValue(ReportGoodsFillActivity.this, propertys);
							}
						}
					}
				} finally {
					setIdTag(ReportFillActivity.UpdateGoodsAllInfoIdTag, null);
				}
			}
		});
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.FillVersion2;
	}
}
