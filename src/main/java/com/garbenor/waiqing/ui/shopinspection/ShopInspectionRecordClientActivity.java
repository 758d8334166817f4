/*
 * Shows one client's inspection history. It reads the client id from the "id" extra and loads the
 * same record list endpoint, filtered by cli_id. A ClientWorkListActivityPlugin header shows the
 * client's name and visit count, both updated from each response, and rows are drawn by the inner
 * adapter. Tapping a row opens the fill screen for that record.
 */
package com.garbenor.waiqing.ui.shopinspection;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.draft.DraftGroupValueLoaderActivityPlugin;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkListActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopInspectionRecordClientActivity extends PullToRefreshActivity{
	
	private String cli_id;
	private ShopInspectionHistoryAdapter mShopInspectionHistoryAdapter;
	private ClientWorkListActivityPlugin mClientBusinessPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so cli_id is already set if super.onCreate calls
		// onInitPullToRefreshPlugin, which passes it to the header plugin.
		cli_id = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		
		// Same endpoint and row type as the main record list; only the request params differ.
		mEventManager.registerEventRunner("/patrol/Patrol/NewRecordList", new SimpleGetListRunner("/patrol/Patrol/NewRecordList", ShopInspectionRecord.class));
		
		setNoResultTextId(R.string.shopinspection_record_no_result);
		
		// IdLoadEventParamProvider sends cli_id under the key "cli_id" with every load, so only
		// this client's records come back.
		registerPlugin(new SimplePullToRefreshPlugin(
				mPullToRefreshPlugin, mShopInspectionHistoryAdapter)
				.setLoadEventCode("/patrol/Patrol/NewRecordList")
				.setLoadEventParamProvider(new SimplePullToRefreshPlugin.IdLoadEventParamProvider(cli_id).setIdHttpKey("cli_id")));
		// Sign events refresh matching rows in the history adapter, as on the main record screen.
		registerActivityEventHandlerEx("/Patrol/Sign", new ShopInspectionRecordItemRefreshActivityEventHandler(mShopInspectionHistoryAdapter));
		
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.shopinsepction_history;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}

	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		String client_name = getIntent().getStringExtra("name");
		// The "name" extra wins; when it is null or empty, "cli_name" is used instead.
		if(TextUtils.isEmpty(client_name)){
			client_name = getIntent().getStringExtra("cli_name");
		}

		mClientBusinessPlugin = new ClientWorkListActivityPlugin(
				ClientManageUtils.getAssociatedClientFunId(WUtils.getFunId(this)),
				cli_id, 
				client_name);
		// The header plugin is labelled with the inspection string and then registered, so it
		// takes part in this screen's lifecycle.
		mClientBusinessPlugin.setWorkText(getString(R.string.shopinspection));
		registerPlugin(mClientBusinessPlugin);
	}

	@Override
	public ListAdapter onCreateAdapter() {
		mShopInspectionHistoryAdapter = new ShopInspectionHistoryAdapter(this);
		return mShopInspectionHistoryAdapter;
	}

	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		// Only a JSONObject return param updates the header. A missing "cli_name" throws before
		// the count line runs, so neither value changes.
		JSONObject jobjRet = event.findReturnParam(JSONObject.class);
		if(jobjRet != null){
			try {
				mClientBusinessPlugin.setClientName(jobjRet.getString("cli_name"));
				TextView tvHistoryNum = mClientBusinessPlugin.getBusinessInfoTextView();
				// With num 5 the header shows the history-count string formatted with 5.
				tvHistoryNum.setText(WUtils.getString(R.string.shopinsepction_history_num,jobjRet.getInt("num")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object obj, View v) {
		super.onItemClick(parent, obj, v);
		if(obj instanceof ShopInspectionRecord){
			ShopInspectionRecord record = (ShopInspectionRecord)obj;
			SystemUtils.launchActivity(this, ShopInspectionFillActivity.class, 
					ShopInspectionUtils.buildFillBundle(record.getId(),record.time, record.cli_id,record.uid));
		}
	}
	
	/**
	 * Inner class, so it can use the activity's resources. Each row shows an avatar, a "user,
	 * date" line ending in the inspection word, the department and the shared bottom area.
	 */
	class ShopInspectionHistoryAdapter extends SetBaseAdapter<ShopInspectionRecord>{
		
		DraftGroupValueLoaderActivityPlugin mDraftGroupValueLoader;

		public ShopInspectionHistoryAdapter(BaseActivity activity) {
			mDraftGroupValueLoader = new DraftGroupValueLoaderActivityPlugin(activity, "store_draft");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.shopinspection_adapter_history);
				vh = new ViewHolder();
				FinalActivity.initInjectedView(vh, convertView);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			
			ShopInspectionRecord record = (ShopInspectionRecord)getItem(position);
			
			// Falls back to the default user avatar drawable when no image is loaded.
			XApplication.setBitmap(vh.mIvAvatar, record.avatar, R.drawable.avatar_user);
			
			StringBuffer sb = new StringBuffer(record.user_name);
			// The date is formatted with DateFormatUtils.formatBarsYMd and followed directly by
			// the inspection word.
			sb.append(",  "+DateFormatUtils.formatBarsYMd(record.time)+WUtils.getString(R.string.shopinspection));
			vh.mTvName.setText(sb);
			// Same draft rule as the main record adapter: bind for the local user's records and
			// unbind otherwise, so recycled rows never show another record's draft.
			if(IMKernel.isLocalUser(record.uid)){
				mDraftGroupValueLoader.bindView(vh.mTvName, ShopInspectionUtils.getDraftGroupId(record.getId(), WUtils.getDayZeroClockSecond(record.time)));
			}else{
				mDraftGroupValueLoader.removeBindView(vh.mTvName);
			}
			vh.mTvDepart.setText(record.dept_name);
			
			// The bottom area is drawn by the same helper the main record list uses.
			ShopInspectionUtils.updateShopInspectionBottom(vh.mLayoutBottom,record);
			return convertView;
		}
		
		private class ViewHolder{
			@ViewInject(idString = "ivAvatar")
			ImageView mIvAvatar;
			@ViewInject(idString = "tvName")
			TextView mTvName;
			@ViewInject(idString = "tvDepart")
			TextView mTvDepart;
			@ViewInject(idString = "layoutBottom")
			View mLayoutBottom;
		}
	}
}
