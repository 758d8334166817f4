package com.garbenor.waiqing.ui.report.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemSelectViewProvider;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the warehouse an order ships from ("/report/warehouse"); the choice goes back as "result"
 * (id and name), and the current one ("data") is shown selected.
 */
public class SelectStorehouseActivity extends PullToRefreshTabButtonActivity{
	
	private InfoItemAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsHideViewFirstLoad(true);
		super.onCreate(savedInstanceState);
		setNoResultText(WUtils.buildNoResultTextByTitle(mTextViewTitle));
		mEventManager.registerEventRunner("/report/warehouse", 
				new SimpleGetListRunner<Warehouse>("/report/warehouse", Warehouse.class));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.report_order_storehouse;
	}
	
	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh("/report/warehouse");
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mAdapter = new InfoItemAdapter().setDefaultViewProvider(new InfoItemSelectViewProvider());
		return mAdapter;
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.isSuccess()){
			@SuppressWarnings("unchecked")
			List<Warehouse> list = event.findReturnParam(List.class);
			List<InfoItem> items = new ArrayList<InfoItem>();
			if(list != null){
				for(Warehouse w : list){
					items.add(new InfoItem(w.getId(), w.name));
				}
			}
			mAdapter.replaceAll(items);
			DataContext dc = WUtils.getInputDataContext(this);
			if(dc != null){
				mAdapter.setSelectItem(new InfoItem(dc.id, ""));
			}
		}
	}
	
	@Override
	protected void onInfoItemClicked(InfoItem item, View v) {
		super.onInfoItemClicked(item, v);
		Intent data = new Intent();
		data.putExtra("result", new DataContext(item.getId(), String.valueOf(item.mName)));
		setResult(RESULT_OK, data);
		finish();
	}
	
	public static class Warehouse extends IDObject{
		private static final long serialVersionUID = 1L;
		public String name;
		
		public Warehouse(String id){
			super(id);
		}
	}
}
