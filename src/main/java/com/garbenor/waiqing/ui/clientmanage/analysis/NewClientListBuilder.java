/*
 * List of newly developed clients. buildTitle joins optional time, user and client-type values
 * from mUrlValues around two fixed strings. onRefreshEventEnd stores the total as header text
 * after a successful staff-develop or client-list request. Rows are IdAndName items, and a tap
 * opens the client's detail page.
 */
package com.garbenor.waiqing.ui.clientmanage.analysis;

import android.app.Activity;
import android.text.TextUtils;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.clientmanage.ClientManageDetailActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.SimpleClientAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NewClientListBuilder extends BaseContentBuilder{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Empty values are skipped and the two fixed strings are always appended; e.g. time_str "T",
	 * no user_name and cli_type_name "K" give "T" + develop + "K" + customer.
	 */
	public NewClientListBuilder buildTitle(){
		StringBuffer sb = new StringBuffer();
		if(!TextUtils.isEmpty(mUrlValues.get("time_str"))){
			sb.append(mUrlValues.get("time_str"));
		}
		if(!TextUtils.isEmpty(mUrlValues.get("user_name"))){
			sb.append(mUrlValues.get("user_name"));
		}
		sb.append(WUtils.getString(R.string.clientmanage_analysis_develop));
		if(!TextUtils.isEmpty(mUrlValues.get("cli_type_name"))){
			sb.append(mUrlValues.get("cli_type_name"));
		}
		sb.append(WUtils.getString(R.string.customer));
		
		mUrlValues.put("title", sb.toString());
		
		return this;
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		// The same two URLs as in FollowListBuilder qualify here, and the count is put into the
		// same sum string.
		if((event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(mActivity)).ClientManageStaffDevelop) ||event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(mActivity)).ClientManageList)) && event.isSuccess()){
			JSONObject jsonObject = event.findReturnParam(JSONObject.class);
			try {
				String count = jsonObject.getString("count");
				mUrlValues.put("header_right_str",WUtils.getString(R.string.clientmanage_staff_develop_sum, count));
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
	public void onItemClickCallback(Activity activity, Object obj) {
		// Other object types are ignored; an IdAndName passes its raw id and name fields to the
		// detail page.
		if(obj instanceof IdAndName){
			SystemUtils.launchIDAndNameActivity(activity, ClientManageDetailActivity.class, ((IdAndName)obj).id, ((IdAndName)obj).name);
		}
	}

}
