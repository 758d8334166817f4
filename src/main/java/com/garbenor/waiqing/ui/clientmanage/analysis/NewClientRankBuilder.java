/*
 * Configures a ranked list of staff and how many clients each developed. Each row maps a JSON
 * object whose "uid" key becomes the item id. Tapping a row builds a NewClientListBuilder for that
 * staff member. That builder copies this builder's time window and title prefix and launches
 * ClientAnalyzeeListActivity with it. Requests send only the start and end of the time window.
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

import java.util.HashMap;

public class NewClientRankBuilder extends BaseContentBuilder{

	private static final long serialVersionUID = 1L;

	@Override
	public Class<UserRankDevelop> getItemClass() {
		return UserRankDevelop.class;
	}

	@Override
	public SetBaseAdapter<?> createAdapter() {
		ClientAnalyzeeRankAdapter adapter = new ClientAnalyzeeRankAdapter();
		// Passes false here, while StaffSaleRankBuilder passes true for its price values, so this
		// rank shows plain counts.
		adapter.setIsMoney(false);
		return adapter;
	}

	/**
	 * Left empty, so nothing from the response is turned into header text for this list.
	 */
	@Override
	public void onRefreshEventEnd(Event event) {
	}

	@Override
	public void onItemClickCallback(Activity activity, Object item) {
	    
		// The cast holds because getItemClass declares UserRankDevelop as the item type, so every
		// row handed back is one.
		UserRankDevelop userRank = (UserRankDevelop) item;
		String time_start = this.mUrlValues.get("time_start");
        String time_end = this.mUrlValues.get("time_end");
        String time_str = this.mUrlValues.get("time_str");
        // The new builder carries the same time_start, time_end and time_str, and it adds the
        // clicked row's id and name as the user filter.
        NewClientListBuilder builder = new NewClientListBuilder();
        builder.setUrl(ClientManageUtils.getUrlProvider(WUtils.getFunId(mActivity)).ClientManageStaffDevelop)
        	   .setTimeStart(time_start)
        	   .setTimeEnd(time_end)
               .setTimeStr(time_str)
               .setUserIdAndName(userRank.getId(), userRank.getName())
               .setHeaderRightColor(String.valueOf(R.color.orange))
               .setDistributionBtn();
        // The left header is set only when both bounds are present, because both are parsed with
        // Long.valueOf, which throws on empty or non-numeric text. For example, a time_str of "T"
        // gives "T: " followed by the formatted range. An empty time_str gives the range alone.
        if(!TextUtils.isEmpty(time_start) && !TextUtils.isEmpty(time_end)){
        	builder.setHeaderLeft(
        			new StringBuilder().append(TextUtils.isEmpty(time_str) ? "" : time_str+": ")
					.append(ClientManageUtils.getCommonAnalysisDate(Long.valueOf(time_start), Long.valueOf(time_end))).toString());
        }
        builder.buildTitle();
        // The function id comes from the activity passed in, while the URL above used mActivity.
        FunUtils.launchActivity(activity, WUtils.getFunId(activity), ClientAnalyzeeListActivity.class, ClientAnalyzeeListActivity.buildLaunchBundle(builder));
        		
        
	}

	@Override
	protected void onAddHttpValues(HashMap<String, String> map) {
	    // This does not call super.onAddHttpValues, unlike NoSaleListBuilder and SaleRankBuilder,
	    // so only these two keys are added here. A missing key is stored as null.
	    map.put("time_start", mUrlValues.get("time_start"));
        map.put("time_end",  mUrlValues.get("time_end"));
	}
	
	/**
	 * The idJsonKey maps the response's "uid" field to the IDObject id that getId returns in the
	 * click handler.
	 */
	@JsonImplementation(idJsonKey="uid")
    private static class UserRankDevelop extends IDObject implements NameAndCount{

        private static final long serialVersionUID = 1L;
        
        String count;
        String name;
        
        public UserRankDevelop(String id) {
            super(id);
        }
        
        @Override
        public String getName() {
            return name;
        }
        @Override
        public String getCount() {
            return count;
        }
        
    }

}
