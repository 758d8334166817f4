/*
 * Configures a ranked list of staff by sales amount, where each row maps a JSON object with a
 * "uid" id and a price. Tapping a row builds a SaleRankBuilder for that staff member and launches
 * ClientAnalyzeeListActivity. That builder copies this builder's time window and client-type
 * filter. No header is derived from the refresh response.
 */
package com.garbenor.waiqing.ui.clientmanage.analysis;

import android.app.Activity;
import android.text.TextUtils;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class StaffSaleRankBuilder extends BaseContentBuilder{
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public Class<UserRankSale> getItemClass() {
		return UserRankSale.class;
	}

	@Override
	public SetBaseAdapter<?> createAdapter() {
		ClientAnalyzeeRankAdapter adapter = new ClientAnalyzeeRankAdapter();
		// Passes true, while NewClientRankBuilder passes false, because each row's count is a
		// price here.
		adapter.setIsMoney(true);
		return adapter;
	}

	/**
	 * Left empty, so a refresh does not set any header text for this list.
	 */
	@Override
	public void onRefreshEventEnd(Event event) {
		
	}
	
	/**
	 * Returns void, unlike the other builders' buildTitle methods, so it cannot be chained. For
	 * example, staff "S" gives "S" followed by the rank title string.
	 */
	public void buildTitle(String staffName){
		 StringBuffer sb = new StringBuffer();
		 if(!TextUtils.isEmpty(staffName)){
			 sb.append(staffName);
		 }
		 sb.append(WUtils.getString(R.string.clientmanage_staff_sales_rank_title));
		 this.mUrlValues.put("title", sb.toString());
	}

	@Override
	public void onItemClickCallback(Activity activity, Object item) {
		UserRankSale userRank = (UserRankSale) item;
		String time_start = this.mUrlValues.get("time_start");
        String time_end = this.mUrlValues.get("time_end");
        String time_str = this.mUrlValues.get("time_str");
        // The four client-type values are passed unchanged to setClientTypeIdAndName, so the next
        // list keeps the same client filter.
        String cli_type = this.mUrlValues.get("cli_type");
        String cli_type_str = this.mUrlValues.get("cli_type_str");
        String cli_type_id = this.mUrlValues.get("cli_type_id");
        String cli_type_name = this.mUrlValues.get("cli_type_name");
        SaleRankBuilder builder = new SaleRankBuilder();
        builder.setTimeStart(time_start)
        	   .setTimeEnd(time_end)
               .setTimeStr(time_str)
               .setUserIdAndName(userRank.getId(), userRank.getName())
               .setUrl(ClientManageUtils.getUrlProvider(WUtils.getFunId(mActivity)).ClientManageClientSales)
               .setClientTypeIdAndName(cli_type, cli_type_str, cli_type_id , cli_type_name)
               .setHeaderRightColor(String.valueOf(R.color.orange))
               .setDistributionBtn();
        // Both bounds must be present before Long.valueOf parses them, because it throws on empty
        // text. time_str, when present, is prefixed with ": ".
        if(!TextUtils.isEmpty(time_start) && !TextUtils.isEmpty(time_end)){
        	builder.setHeaderLeft(
					new StringBuilder().append(TextUtils.isEmpty(time_str) ? "" : time_str + ": ")
					.append(ClientManageUtils.getCommonAnalysisDate(Long.valueOf(time_start), Long.valueOf(time_end))).toString());
		}
        // time_str is the date part and the clicked name is the staff part. typeName is null, so
        // no client-type segment or customer word is added.
        builder.buildTitle(time_str, userRank.getName(), null);
        FunUtils.launchActivity(activity, WUtils.getFunId(activity), ClientAnalyzeeListActivity.class, ClientAnalyzeeListActivity.buildLaunchBundle(builder));
        		
	}
	
	/**
	 * "uid" becomes the id that the click handler passes on as the user filter. getCount returns
	 * price for the money-style rank adapter.
	 */
	@JsonImplementation(idJsonKey = "uid")
	private static class UserRankSale extends IDObject implements NameAndCount{
		
	    private static final long serialVersionUID = 1L;
		
		String price;
		String name;

		public UserRankSale(String id) {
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
