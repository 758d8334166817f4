/*
 * A detail field item that shows goods rows, each with a display name, picture and goods id. A
 * ValuesDataContextCreator turns each Propertys into a DataContext. An InfoItemUpdater then copies
 * that DataContext's picture and mer_id into item extras, which GoodsInfoViewProvider reads to
 * draw and open the row.
 */
package com.garbenor.waiqing.ui.report;

import android.text.TextUtils;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;

import java.util.List;

public class GoodsInfoFieldsItem extends SimpleFieldsItem{
	
	private GoodsNameProvider mGoodsNameProvider;

	public interface GoodsNameProvider{
		public String getGoodsName(Propertys p);
	}
	
	/**
	 * Example: merchandise "Tea" and mer_standard "500g" give "Tea  500g", with two spaces. When
	 * both are empty the name is "", and when only one is set the other side of the two spaces is
	 * still joined in.
	 */
	public static class GoodsNameProviderImpl implements GoodsNameProvider{
		@Override
		public String getGoodsName(Propertys p) {
			String name = p.getStringValue("merchandise");
			String standard = p.getStringValue("mer_standard");
			name = name + "  " + standard;
			if(TextUtils.isEmpty(standard) && TextUtils.isEmpty(p.getStringValue("merchandise"))){
				name = "";
			}
			return name;
		}
	}
	
	public GoodsInfoFieldsItem(String id) {
		super(id, "");
	}
	
	public GoodsInfoFieldsItem setGoodsNameProvider(GoodsNameProvider goodsNameProvider) {
		mGoodsNameProvider = goodsNameProvider;
		return this;
	}

	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter fillAdapter) {
		super.onBuildFillItem(activity, fillAdapter);
	}
	
	@Override
	protected void onBuildDetailItems(DetailActivity activity,
			List<InfoItemAdapter.InfoItem> list) {
		// Falls back to the default name format when no provider was set.
		if(mGoodsNameProvider == null){
			mGoodsNameProvider = new GoodsNameProviderImpl();
		}
		setNameChangeByCustomFields(false);
		// Rows are drawn by GoodsInfoViewProvider, so the extras set below must use
		// GoodsInfoItemCallback's keys.
		setInfoItemViewProvider(new GoodsInfoViewProvider())
		.setInfoItemUpdater(new InfoItemAdapter.InfoItemUpdater() {
			@Override
			public boolean onUpdateInfoItem(InfoItemAdapter.InfoItem item, DataContext dc) {
				item.setExtra(GoodsInfoItemCallback.KEY_PIC, dc.getItem(String.class));
				item.setExtra(GoodsInfoItemCallback.KEY_GOODS_ID, dc.getValue("mer_id"));
				item.name(dc.showString);
				// Also sets the item name from the DataContext's showString.
				return false;
			}
		});
		setValuesDataContextCreator(new ValuesDataContextCreator() {
			@Override
			public DataContext createDataContext(Propertys p) {
				String goodsName = mGoodsNameProvider.getGoodsName(p);
				// The goods name is passed as both constructor arguments; the picture goes into
				// the DataContext's item slot and is read back by dc.getItem(String.class) above.
				DataContext ret = new DataContext(goodsName,goodsName);
				ret.setItem(p.getStringValue("mer_pic"));
				ret.setValue("mer_id", p.getStringValue("mer_id"));
				return ret;
			}
		});
		// All providers are configured before delegating, so the items that super builds use them.
		super.onBuildDetailItems(activity, list);
	}
}
