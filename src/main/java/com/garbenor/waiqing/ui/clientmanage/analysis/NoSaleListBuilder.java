/*
 * Configures a list of clients that have had no order, visit or store check in a period. It builds
 * a title from a type code and reads a total count from the response for the right header. Tapping
 * a row opens the client detail screen for that id and name. Requests add a fixed type value on
 * top of the base values.
 */
package com.garbenor.waiqing.ui.clientmanage.analysis;

import android.app.Activity;
import android.text.TextUtils;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.clientmanage.ClientManageDetailActivity;
import com.garbenor.waiqing.ui.clientmanage.SimpleClientAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NoSaleListBuilder extends BaseContentBuilder{
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Sets which field of the response JSON onRefreshEventEnd reads as the total, and defaults to
     * "count". setCountKey replaces it and returns this for chaining.
     */
    private String mCountKey = "count";

    public NoSaleListBuilder setCountKey(String countKey) {
        this.mCountKey = countKey;
        return this;
    }
    
    /**
     * The title is time_str, then the phrase for the type, then the customer word. Types "1", "2"
     * and "3" choose no order, no visit and no store check. Any other type adds nothing between
     * them. type must not be null because equals is called on it.
     */
    public NoSaleListBuilder buildTitle(String type) {
    	StringBuffer sb = new StringBuffer();
		if(!TextUtils.isEmpty(mUrlValues.get("time_str"))){
			sb.append(mUrlValues.get("time_str"));
		}
		if(type.equals("1")){
			 sb.append(WUtils.getString(R.string.clientmanage_analysis_no_order));
		}else if(type.equals("2")){
		    sb.append(WUtils.getString(R.string.clientvisit_no_visit));
		}else if (type.equals("3")) {
		    sb.append(WUtils.getString(R.string.clientmanage_analysis_no_xundian));
		}
		sb.append(WUtils.getString(R.string.customer));
		this.mUrlValues.put("title", sb.toString());
		return this;
	}

    @Override
    public void onRefreshEventEnd(Event event) {
        // Only a successful event updates the header. If the count key is missing, the
        // JSONException is printed and header_right_str keeps its previous value.
        if(event.isSuccess()){
            JSONObject json = event.findReturnParam(JSONObject.class);
            try {
                String count = json.getString(mCountKey);
                this.mUrlValues.put("header_right_str", WUtils.getString(R.string.clientmanage_staff_develop_sum, count));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Class<?> getItemClass() {
        return IdAndName.class;
    }
    @Override
    public SetBaseAdapter<?> createAdapter() {
        return new SimpleClientAdapter<IdAndName>();
    }
    @Override
    public void onItemClickCallback(Activity activity, Object item) {
        // The instanceof check means rows of any other type are ignored and nothing is launched.
        if(item instanceof IdAndName){
            SystemUtils.launchIDAndNameActivity(activity, ClientManageDetailActivity.class, ((IdAndName) item).id, ((IdAndName) item).name);
        }
    }
    
    @Override
    protected void onAddHttpValues(HashMap<String, String> map) {
        super.onAddHttpValues(map);
        // "2" is added after the base values on every request. The type argument given to
        // buildTitle affects only the title text.
        map.put("type", "2");
    }

}
