/*
 * Client list shown after drilling into a follow ranking or a client type. buildTitle writes a
 * title into mUrlValues from values already stored there. When a staff-develop or client-list
 * request succeeds, onRefreshEventEnd stores the total count as header text. Every list request
 * gets fixed type and sort values added, and tapping a row opens the client detail page with the
 * company as its name.
 */
package com.garbenor.waiqing.ui.clientmanage.analysis;

import android.app.Activity;
import android.text.TextUtils;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.clientmanage.ClientManage;
import com.garbenor.waiqing.ui.clientmanage.ClientManageDetailActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.SimpleClientAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowListBuilder extends BaseContentBuilder{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Reads only what is already in mUrlValues, so it must be called after those values are set.
	 * When neither user_name nor both type values are present, the title is stored as an empty
	 * string.
	 */
	public FollowListBuilder buildTitle(){
		StringBuffer sb = new StringBuffer();
		if(!TextUtils.isEmpty(mUrlValues.get("user_name"))){
			sb.append(WUtils.getString(R.string.clientmanage_analysis_client_follow,mUrlValues.get("user_name")));
		}else{
			String typeStr = mUrlValues.get("cli_type_str");
			String typeName = mUrlValues.get("cli_type_name");
			if(!TextUtils.isEmpty(typeStr) && !TextUtils.isEmpty(typeName)){
				sb.append(WUtils.getString(R.string.clientmanage_analysis_client_list,typeStr,typeName));
			}
		}
		mUrlValues.put("title", sb.toString());
		
		return this;
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		// Only a successful response to one of the two list URLs for the current function updates
		// the header, and the response's "count" goes into the sum string.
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
		return ClientManageImplName.class;
	}

	@Override
	public SetBaseAdapter<?> createAdapter() {
		return new SimpleClientAdapter<ClientManageImplName>();
	}

	@Override
	public void onItemClickCallback(Activity activity, Object obj) {
		if(obj instanceof ClientManageImplName){
			SystemUtils.launchIDAndNameActivity(activity, ClientManageDetailActivity.class, 
					((ClientManageImplName)obj).getId(), ((ClientManageImplName)obj).getName());
		}
	}
	
	@Override
	protected void onAddHttpValues(
			HashMap<String, String> values) {
		// The base values are added first, so these two puts replace any type or sort the base
		// supplied.
		super.onAddHttpValues(values);
		values.put("type", "1");
		values.put("sort", "1");
	}
	
	/**
	 * Client model whose name is its company field, so both the adapter and the detail launch show
	 * the company.
	 */
	private static class ClientManageImplName extends ClientManage implements VCardProvider.NameProtocol{

		private static final long serialVersionUID = 1L;
		
		public ClientManageImplName(String id) {
			super(id);
		}

		@Override
		public String getName() {
			return company;
		}
		@Override
		public void setName(String name) {
			this.company = name;
		}
		
	}
}
