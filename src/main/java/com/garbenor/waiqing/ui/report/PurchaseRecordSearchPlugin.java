/*
 * Searches client purchase records by name through the "/report/clistock" event and shows the
 * server's total above the results. The SearchInterface supplies the result adapter, the request
 * values and the event code. onWrapAdapter puts a small gray text row in front of the result list
 * only when the wrapped plugin is a SearchPlugin. onRefreshEventEnd fills that row from the
 * response's count.
 */
package com.garbenor.waiqing.ui.report;

import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.SimpleTextViewAdapter;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class PurchaseRecordSearchPlugin extends SearchPlugin<ClientPurchaseRecordsActivity.PurchaseRecord> implements PullToRefreshPlugin.AdapterCreatorPlugin{
	
	SimpleTextViewAdapter textViewAdapter;

	public PurchaseRecordSearchPlugin() {
		super(new SearchPlugin.SearchInterface<ClientPurchaseRecordsActivity.PurchaseRecord>() {
			
			@Override
			public SetBaseAdapter<ClientPurchaseRecordsActivity.PurchaseRecord> createSearchAdapter() {
				return new ClientPurchaseRecordsActivity.PurchaseRecordAdapter();
			}
			
			@Override
			public HashMap<String, String> buildSearchValues(String text) {
				// The typed text is sent as the "name" parameter.
				return new HttpMapValueBuilder().put("name", text).build();
			}
			
			@Override
			public String getSearchEventCode() {
				return "/report/clistock";
			}
		});
	}

	@Override
	public ListAdapter onWrapAdapter(
			PullToRefreshPlugin<?> pullToRefreshPlugin, ListAdapter baseAdapter) {
		// Other plugins get their adapter back unchanged, and textViewAdapter is created only
		// here.
		if(pullToRefreshPlugin instanceof SearchPlugin){
			textViewAdapter = new SimpleTextViewAdapter(pullToRefreshPlugin.getListView().getContext());
			int p = SystemUtils.dipToPixel(pullToRefreshPlugin.getListView().getContext(), 5);
			textViewAdapter.setPadding(p, p, p, p);
			textViewAdapter.setColorResId(R.color.gray);
			textViewAdapter.setTextSize(12);
			SectionAdapter adapter = new SectionAdapter();
			adapter.addSection(textViewAdapter);
			adapter.addSection((BaseAdapter)baseAdapter);
			// Hides the count row whenever the result list becomes empty, and shows it again once
			// results are present.
			getSearchAdapter().registerItemObserver(new SetBaseAdapter.ItemObserver() {
				
				@Override
				public void onItemCountChanged(SetBaseAdapter<?> adapter) {
					textViewAdapter.setIsShow(adapter.getCount()>0);
				}
			});
			return adapter;
		}
		return baseAdapter;
	}
	
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// Failed events leave the count row as it was; a count of 0 or less hides it.
		if(event.isSuccess()){
			JSONObject jo = event.findReturnParam(JSONObject.class);
			int count = WUtils.safeGetInt(jo, "count");
			if(count > 0){
				textViewAdapter.setIsShow(true);
				textViewAdapter.setText(WUtils.getString(R.string.purchase_search_num,""+count));
			}else{
				textViewAdapter.setIsShow(false);
			}
		}
	}

}
