package com.garbenor.waiqing.ui.report.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemSelectViewProvider;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the prices of a goods for a client (the "prices" extra). The choice goes back as
 * "result": the price as id and text, with the Price as item.
 */
public class SelectSinglePriceActivity extends PullToRefreshTabButtonActivity{
	
	private InfoItemAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableRefresh();
		@SuppressWarnings("unchecked")
		List<Price> prices = (List<Price>) getIntent().getSerializableExtra("prices");
		List<InfoItem> items = new ArrayList<InfoItem>();
		if(prices != null){
			for(Price p : prices){
				InfoItem item = new InfoItem(p.getId(), p.name + "  \uffe5" + WUtils.formatPrice(p.price));
				item.mExtra = p;
				items.add(item);
			}
		}
		mAdapter.replaceAll(items);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleText = WUtils.getInputTitle(this);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mAdapter = new InfoItemAdapter().setDefaultViewProvider(new InfoItemSelectViewProvider());
		return mAdapter;
	}
	
	@Override
	protected void onInfoItemClicked(InfoItem item, View v) {
		super.onInfoItemClicked(item, v);
		Price p = (Price) item.mExtra;
		Intent data = new Intent();
		data.putExtra("result", new DataContext(p.price, p.price, p));
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * One price of a goods: its name (e.g. the unified or the client's special price), the price,
	 * and whether it is in use.
	 */
	public static class Price extends IDObject{
		private static final long serialVersionUID = 1L;
		public String name;
		public String price;
		public boolean is_use;
		
		public Price(String id){
			super(id);
		}
	}
}
