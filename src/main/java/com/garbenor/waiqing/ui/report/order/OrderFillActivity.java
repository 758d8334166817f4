package com.garbenor.waiqing.ui.report.order;

import android.os.Bundle;

import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.ui.a.offline.OrderOfflineUploadDataProvider;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.report.ReportAddRunner;
import com.garbenor.waiqing.ui.report.ReportFillActivity;
import com.garbenor.waiqing.ui.report.ReportModifyRunner;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Place or modify an order: the client and the goods with their amounts and prices. Submit opens
 * OrderConfirmActivity, where the order is posted.
 */
public class OrderFillActivity extends ReportFillActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initEventRunner("/reportups/orderadd", "/reportedit/ordercfyedit", 
				new ReportAddRunner("/reportups/orderadd"), new ReportModifyRunner("/reportedit/ordercfyedit"));
		mEventManager.registerEventRunner("/report/goodscliprice", new GetPriceRunner());
		setSubmitExecutor(new OrderConfirmSubmitExecutor(this));
	}
	
	/**
	 * Offline an order is kept whole, its goods under "data" (the report types keep a record a
	 * goods).
	 */
	@Override
	public void onSaveOfflineUploadData() {
		OfflineManager.getInstance().saveUploadData(getParentFunId(), buildOfflineHttpValues(), generateOfflineTag());
	}
	
	/**
	 * The confirm screen (and, through what it posts, the detail) shows the payable amount and what is paid, both the sum
	 * of the goods' prices (as the offline order sums them) until a discount is given there; a draft's row counts and sums them too.
	 */
	@Override
	protected void onBuildHttpValues(HashMap<String, String> datas) {
		super.onBuildHttpValues(datas);
		try {
			if(datas.get("data") != null){
				JSONArray goods = new JSONArray(datas.get("data"));
				String sum = WUtils.formatPrice(OrderOfflineUploadDataProvider.calculateTotalPrice(goods));
				datas.put("amount_payable", sum);
				datas.put("total_price", sum);
				datas.put("total_num", String.valueOf(goods.length())); // the goods' kinds, as a draft's row counts them
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The prices of goods for a client: the list of SelectSinglePriceActivity.Price (the first is
	 * the one to use) and the reply, whose "is_edit" tells whether the price may be changed.
	 */
	public static class GetPriceRunner extends SimpleGetListRunner<SelectSinglePriceActivity.Price>{
		public GetPriceRunner() {
			super("/report/goodscliprice", SelectSinglePriceActivity.Price.class);
		}
	}
}
