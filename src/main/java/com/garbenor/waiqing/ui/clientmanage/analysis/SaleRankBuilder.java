/*
 * Configures a list of clients ranked by sales amount for one period. It optionally narrows to a
 * staff member and client type, and builds the title from those parts. After a refresh for the
 * client sales URL, it shows the response's total price in the right header. Tapping a client
 * opens its order record with the same time window. Requests add a fixed sort value.
 */
package com.garbenor.waiqing.ui.clientmanage.analysis;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.order.OrderUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleRankBuilder extends BaseContentBuilder{

    private static final long serialVersionUID = 1L;
    
    /**
     * The parts are joined with no separators: date, staff name, and type name followed by the
     * customer word, then the sales word. For example, date "D" and staff "S" with no type give
     * "DS" and the sales word.
     */
    public SaleRankBuilder buildTitle(String date , String staffName , String typeName){
		StringBuffer sb = new StringBuffer();
        if(!TextUtils.isEmpty(date)){
		       sb.append(date);
        }
        if(!TextUtils.isEmpty(staffName)){
        	sb.append(staffName);
        }
        if(!TextUtils.isEmpty(typeName)){
			sb.append(typeName);
			sb.append(WUtils.getString(R.string.customer));
        }
        sb.append(WUtils.getString(R.string.clientmanage_analysis_sales));
		this.mUrlValues.put("title", sb.toString());
		return this;
    }
    
    /**
     * The map is created on first use, so callers always get a non-null map to read and write.
     */
    @Override
    public HashMap<String, String> getData() {
        if(mUrlValues == null){
            mUrlValues = new HashMap<String, String>();
        }
        return mUrlValues;
    }

	@Override
	public void onRefreshEventEnd(Event event) {
		// Events for other URLs are ignored, so only the client sales request updates the header.
		if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(mActivity)).ClientManageClientSales)){
			if(event.isSuccess()){
				JSONObject json = event.findReturnParam(JSONObject.class);
				// total_price stays null when the key is missing, and the empty check then leaves
				// the header unchanged.
				String total_price = null;
				try {
					total_price = json.getString("total_price");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(!TextUtils.isEmpty(total_price)){
					mUrlValues.put("header_right_str", "¥"+ClientManageUtils.getFormatedMoney(total_price));
				}
			}
		}
	}

	@Override
	public Class<SalesRank> getItemClass() {
		return SalesRank.class;
	}

	@Override
	public SetBaseAdapter<?> createAdapter() {
		return new ClientAnalyzeeSaleAdapter();
	}

	@Override
	public void onItemClickCallback(Activity activity, Object item) {
	    SalesRank salesRank = (SalesRank) item;
	    Bundle bundle = new Bundle();
        // Only the time window is forwarded to the order record screen. The client is identified
        // by the row's id and name.
        ActivityValueTransfer.addHttpMapValue(bundle, "time_start", mUrlValues.get("time_start"));
        ActivityValueTransfer.addHttpMapValue(bundle, "time_end", mUrlValues.get("time_end"));
        OrderUtils.launchOrderClientRecordActivity(activity, salesRank.getId(), salesRank.name,bundle);
	}
	
	@Override
    protected void onAddHttpValues(HashMap<String, String> map) {
        super.onAddHttpValues(map);
        // "2" is set after the base values on every request.
        map.put("sort", "2");
    }
	
	/**
	 * Public, with the id taken from the "id" key. getCount returns price, so the sale adapter
	 * sees the amount as the count.
	 */
	@JsonImplementation(idJsonKey = "id")
	public static class SalesRank extends IDObject implements NameAndCount{

		private static final long serialVersionUID = 1L;

		public String name;
		public String price;
		
		public SalesRank(String id) {
			super(id);
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getCount() {
			return price;
		}
	}
	
	
}
