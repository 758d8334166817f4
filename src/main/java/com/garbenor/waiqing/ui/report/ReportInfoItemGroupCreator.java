/*
 * Abstract builder of per-goods field groups for report screens. Subclasses supply the default
 * Report and fill each group with items through createGroupItemAdapter. buildInfoItemGroup keys a
 * group by mer_id and registers a "goods_info" sub item whose HTTP conversion writes the report's
 * goods fields into the submitted propertys. It then hands the group to the subclass. A
 * remark-item helper, a count-change listener that syncs data contexts, and overridable hooks with
 * fixed defaults complete the API.
 */
package com.garbenor.waiqing.ui.report;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.goods.Goods;
import com.garbenor.waiqing.ui.report.goods.GoodsCountHelper;

public abstract class ReportInfoItemGroupCreator {
	
	public static final String DEFAULT_ID = "default";
	
	/**
	 * HTTP parameter key of a goods amount; onBuildGoodsPropertys reads the amount under this key.
	 */
	private final String mAmountKey;
	
	public ReportInfoItemGroupCreator(String amountKey){
		this.mAmountKey = amountKey;
	}
	
	/**
	 * 创建默认GroupItem
	 * @return
	 */
	public abstract Report createDefaultItem();
	
	/**
	 * 创建GroupAdapter
	 * @param activity
	 * @param group
	 * @param item
	 * @param isCreator
	 */
	protected abstract void createGroupItemAdapter(FillActivity activity, InfoItemGroupAdapter.InfoItemGroup group, Report item, boolean isCreator);
	
	/**
	 * 添加备注Item
	 * @param group
	 * @param item
	 */
	protected void addRemarkItem(InfoItemGroupAdapter.InfoItemGroup group, Report item){
		// The remark's default value is item.remark, used as both id and show string, and the
		// field may be left empty.
		new SimpleFieldsItem(group.buildSubId("remark"), R.string.remark)
		.setValuesDataContextCreator(new SimpleValuesDataContextCreator("remark"))
		.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
			.canEmpty(true)
			.httpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider("remark"))
			.defaultFindResult(new DataContext(item.remark, item.remark)))
		.setUseEdit()
		.addToBuild(group);
	}
	
	/**
	 * 获取单品Amount的http参数Key
	 * @return
	 */
	public String getAmountHttpKeyName(){
		return mAmountKey;
	}
	
	/**
	 * 生成InfoItemGroup
	 * @param activity
	 * @param report
	 * @param isCreator
	 * @return
	 */
	public InfoItemGroupAdapter.InfoItemGroup buildInfoItemGroup(final FillActivity activity, final Report report, boolean isCreator){
		// Keying the group by mer_id makes every sub id built from it start with that id; mTag
		// keeps the report on the group.
		InfoItemGroupAdapter.InfoItemGroup group = new InfoItemGroupAdapter.InfoItemGroup(report.mer_id);
		group.mTag = report;
		
		String subId = group.buildSubId("goods_info");
		// The goods_info sub item gets launch info and an empty data context, so it has no visible
		// value but still produces HTTP values on submit.
		activity.addInfoItemLaunchInfo(subId, null, true);
		activity.setEmptyDataContext(subId);
		//转化更新数据
		activity.registerInfoItemIdToHttpConvertProvider(subId, new FillActivity.FillDataContextHttpValueProvider() {
			
			@Override
			public void onBuildFillHttpValue(String idPre, DataContext dataContext, Propertys propertys) {
				propertys.put("mer_id", report.mer_id);
				propertys.put("mer_standard", report.mer_standard);
				propertys.put("mer_price", report.mer_price);
				propertys.put("merchandise", report.merchandise);
				
				// mer_pic is sent only when building offline; every other goods field is always
				// sent.
				if(activity.isBuildingOffline()){//当离线添加订单的商品
					propertys.put("mer_pic", report.mer_pic);
				}
				propertys.put("sort_key", report.sort_key);
			}
		});
		
		createGroupItemAdapter(activity, group, report, isCreator);
		
		return group;
	}
	
	/**
	 * 客户名key
	 * @return
	 */
	public String getClientNameKey(){
		return null;
	}
	
	/**
	 * 子数据key
	 * @return
	 */
	public String getSubDataskey(){
		return null;
	}
	
	/**
	 * 是否允许数量归零
	 * @return
	 */
	public boolean isAmountCanZero(){
		return false;
	}
	
	/**
	 * 单品数量变化时回调
	 * @param valueString
	 * @param propertys
	 */
	public void onGoodsAmountChanged(String valueString, Propertys propertys){
	}
	
	protected NumberViewProvider.OnCountChangeListener createCountChangeListener(final FillActivity activity){
		return new NumberViewProvider.OnCountChangeListener() {
			
			@Override
			public void onCountChange(InfoItemAdapter.InfoItem infoItem) {
				// The formatted count is written back as both id and show string; an existing data
				// context is updated in place, otherwise a new one is created, and it is then set
				// again on the activity.
				String showStr = GoodsCountHelper.formatCharSequence(infoItem.mInfo);
				DataContext dc = activity.getDataContext(infoItem.getId());
				if(dc == null){
					dc = new DataContext(showStr, showStr);
				}else{
					dc.showString = dc.id = showStr;
				}
				activity.setDataContext(infoItem.getId(), dc);
			}
		};
	}
	
	/**
	 * 用于验证产品是否存在,merId不为空,或单品数量大于0
	 * @param propertys
	 * @param data
	 * @return
	 */
	public boolean onBuildGoodsPropertys(Propertys propertys, Goods data){
		// Returns true when mer_id has a value or the amount is above 0; with no mer_id and an
		// amount of 0 the goods counts as absent. isAmountCanZero is not consulted here.
		return propertys.hasValue("mer_id") || propertys.getDoubleValue(getAmountHttpKeyName()) > 0;
	}
}
