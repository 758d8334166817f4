/*
 * Shows the order report list. Rows are OrderCfy items loaded through SimpleGetListRunner, with
 * add, delete, edit and approve events wired to the same list adapter. onCreate and
 * initReportActivity set up events and runners, and offline mode adds approval and upload-reload
 * plugins. onInitPullToRefreshPlugin picks a per-client plugin when a "cli_id" extra exists;
 * otherwise it picks ListActivityPlugin, which adds a hidden header for new orders and a
 * purchase-record tab button. After each successful refresh, boolean flags from the reply are
 * pushed into ActivityValueTransfer and the intents. Two status providers draw approve, verify and
 * delivery states: one as coloured badge backgrounds and one as icons with coloured text.
 */
package com.garbenor.waiqing.ui.report.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.AddOrModifyActivityEventHandler;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.activity.fun.SimpleItemAdapter;
import com.garbenor.waiqing.activity.fun.SimpleListActivityPlugin;
import com.garbenor.waiqing.adapter.SimpleDirectCreateViewAdapter;
import com.garbenor.waiqing.baseui.XScreenView;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.a.offline.GoodsXmlDownloadFileHandler;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonHideableListener;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.offline.OfflineListItemActivityPlugin;
import com.garbenor.waiqing.ui.offline.OfflineUploadData;
import com.garbenor.waiqing.ui.report.ClientPurchaseRecordsActivity;
import com.garbenor.waiqing.ui.report.GoodsPurchaseRecordsActivity;
import com.garbenor.waiqing.ui.report.NearbyClientPurchaseRecordActivity;
import com.garbenor.waiqing.ui.report.PatrolParams;
import com.garbenor.waiqing.ui.report.ReportActivity;
import com.garbenor.waiqing.ui.report.ReportSettingGetActivityPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report screen for OrderCfy items; ReportActivity calls the overridden hooks below to get event
 * codes, adapters and plugins.
 */
public class OrderActivity extends ReportActivity<OrderCfy>{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered after super.onCreate. It passes mSetAdapter and the item class, so
		// approve-order results act on the list already shown.
		registerActivityEventHandlerEx(
				"/report/approveorder", 
				new AddOrModifyActivityEventHandler(mSetAdapter, getItemClass()));
		((XScreenView)findViewById(R.id.xscreen_view)).setBackgroundColor(WUtils.getColor(R.color.bg_color_version2));
		// The offline-only setup has three steps: the approval tab intercepter keyed on
		// "approve_id", forwarding the warehouse flag to later screens, and reloading upload data
		// whenever an offline record changes.
		if(WUtils.isOfflineMode(this)){
			registerPlugin(new ApprovalPerspectiveTabButtonIntercepter("approve_id"));
			if(GoodsXmlDownloadFileHandler.isShowWareHouse()){
				ActivityValueTransfer.addContinueTransValue(this, "is_show_warehouse", true);
			}
			registerPlugin(new OfflineListItemActivityPlugin.SimpleOfflineUploadDataHandlePlugin<OrderCfy>(){
				@Override
				public void onOfflineUploadDataUpdated(OfflineUploadData data) {
					// Reloads the offline upload list so a changed record shows its new state at
					// once.
					loadOfflineUploadDatas();
				}
			});
		}
	}

	@Override
	protected void initReportActivity() {
		// The same code is both the load event code and the runner's code, so list requests and
		// their results share one identifier.
		final String type = getLoadEventCode();
		// Event codes for adding, deleting and editing orders, in the order initEventAndRunner
		// expects them.
		initEventAndRunner("/reportups/orderadd", 
				"/reportdel/orderdel", 
				"/reportedit/ordercfyedit",
				type,
				new SimpleGetListRunner(type, OrderCfy.class));
	}

	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		String id = getIntent().getStringExtra("cli_id");
		// TextUtils.isEmpty covers both a missing extra (null) and "". Only a non-empty client id
		// opens the per-client view; any other case gets the general list plugin.
		if(TextUtils.isEmpty(id) == false){
			registerPlugin(new OrderClientRecordActivityPlugin(
					id, getIntent().getStringExtra("cli_name")));
		}else{
			registerPlugin(new ListActivityPlugin());
		}
		
		// Report settings are fetched in both branches.
		registerPlugin(new ReportSettingGetActivityPlugin());
	}

	@Override
	public Class<OrderCfy> getItemClass() {
		return OrderCfy.class;
	}
	
	@Override
	protected SetBaseAdapter<OrderCfy> onCreateSetAdapter() {
		return new OrderCfyAdapter();
	}
	
	@Override
	protected SetBaseAdapter<OrderCfy> onCreateDraftAdapter() {
		// Drafts use a fresh OrderCfyAdapter as well, so draft rows get the same layout plus the
		// draft prefix added in getView.
		return onCreateSetAdapter();
	}
	
	@Override
	public void refresh(HashMap<String, DataContext> offlineDatas) {
		super.refresh(offlineDatas);
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// Failed refreshes leave the flags and intent extras unchanged.
		if(event.isSuccess()){
			WQApplication.clearFunctionSubUnread("12");
			// If the event carries no JSONObject, jo.has throws and the catch below ends the
			// block, so no flag is stored.
			JSONObject jo = event.findReturnParam(JSONObject.class);
			try {
				// Keys are copied in this order. If one value cannot be read as a boolean, the
				// JSONException skips every key after it, including the intent extras.
				safeAddContinueTransValue(jo, "is_receive");
				safeAddContinueTransValue(jo, "is_show_warehouse");
				safeAddContinueTransValue(jo, "is_approve");
				safeAddContinueTransValue(jo, "is_verify");
				// The hosting parent activity, when present, gets the same "is_approve" extra as
				// this activity, so both read one value.
				final Activity parent = getParent();
				if(parent != null){
					parent.getIntent().putExtra("is_approve", WUtils.safeGetBoolean(jo, "is_approve"));
				}
				getIntent().putExtra("is_approve", WUtils.safeGetBoolean(jo, "is_approve"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An absent key changes nothing. A present key is read with getBoolean, so strings such as
	 * "true" work and other values throw to the caller.
	 */
	private void safeAddContinueTransValue(JSONObject jo,String key) throws JSONException{
		if(jo.has(key)){
			ActivityValueTransfer.addContinueTransValue(this, key, jo.getBoolean(key));
		}
	}
	
	/**
	 * Row adapter. It reuses views through ViewHolder, then fills each row with client, name,
	 * time, status and totals.
	 */
	private class OrderCfyAdapter extends SimpleItemAdapter<OrderCfy>{

		/**
		 * Fields are bound by FinalActivity.initInjectedView using the idString values, so each id
		 * must exist in order_report_adapter_item.
		 */
		private class ViewHolder{
			@ViewInject(idString="tvInfo")
			public TextView mTextViewInfo;
			@ViewInject(idString="tvName")
			public TextView mTextViewNameTime;
			@ViewInject(idString="tvStatus")
			public TextView mTextViewStatus;
			@ViewInject(idString="tvType")
			public TextView mTextViewType;
		}
		
		/**
		 * Property key used to pick the name shown online. When it is null or empty, uname is used
		 * instead.
		 */
		private String mFarmerNameKey;
		
		public OrderCfyAdapter() {
			// Read once when the adapter is built, so a configuration change needs a new adapter.
			mFarmerNameKey = (String) OrderActivity.this.getFunctionConfiguration().getValues().getValue("list_src_name_key");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			final ViewHolder viewHolder;
			// A new view is inflated and injected only when there is nothing to recycle. Recycled
			// views bring their holder back from the tag.
			if(convertView == null){
				convertView = SystemUtils.inflate(context, R.layout.order_report_adapter_item);
				viewHolder = new ViewHolder();
				FinalActivity.initInjectedView(viewHolder, convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final OrderCfy ol = (OrderCfy) getItem(position);
			onUpdateView(ol, viewHolder, convertView);
			// Runs after onUpdateView has set the info text, so the draft marker goes in front of
			// the totals line and not the other way round.
			if(ol.isDraft()){
				SpannableStringBuilder ssb = WUtils.buildDraftShowString();
				ssb.append(viewHolder.mTextViewInfo.getText());
				viewHolder.mTextViewInfo.setText(ssb);
			}
			return convertView;
		}
		
		protected void onUpdateView(OrderCfy ol,ViewHolder viewHolder,View convertView){
			CharSequence type = ol.cli_name;
			
			// is_shipment == 1 puts the deliver tag icon in front of the client name; other values
			// show the plain name.
			if(ol.is_shipment == 1){//cli_name前加载空格和图片
				type = WUtils.genPreSpannableText(R.drawable.tour_tag_deliver, convertView.getContext(), ol.cli_name);
			}
			
			// A draft with no client shows a prompt string instead of a blank field.
			if(ol.isDraft() && TextUtils.isEmpty(type)){
				viewHolder.mTextViewType.setText(R.string.no_choose_client);
			}else{
				viewHolder.mTextViewType.setText(type);
			}
			
			final boolean bOfflineMode = WUtils.isOfflineMode(OrderActivity.this);
			
			if(bOfflineMode){
				viewHolder.mTextViewNameTime.setText(DateFormatUtils.formatBarsYMdHm(ol.time));
				if(TextUtils.isEmpty(ol.approval_name)){
					// Cleared explicitly because the row may be a recycled view that still holds
					// the previous order's approver.
					viewHolder.mTextViewStatus.setText(null);
				}else{
					viewHolder.mTextViewStatus.setTextColor(Color.BLACK);
					StringBuilder sb = new StringBuilder();
					sb.append(WUtils.getString(R.string.approval_approver)).append(":").append(ol.approval_name);
					viewHolder.mTextViewStatus.setText(sb);
				}
			}else{
				
				final StringBuilder sb = new StringBuilder();
				
				final String nameKeyValue;
				// Name source: uname by default, or the configured property from mPropertys when
				// list_src_name_key is set.
				if(TextUtils.isEmpty(mFarmerNameKey)){
					nameKeyValue = ol.uname;
				}else{
					nameKeyValue = ol.mPropertys.getStringValue(mFarmerNameKey);
				}
				if(!TextUtils.isEmpty(nameKeyValue)){
					final String name;
					// Names longer than 10 characters are cut, e.g. a 12-character name becomes
					// its first 10 characters plus "...", 13 in total; a 10-character name stays
					// whole.
					if(nameKeyValue.length() > 10){
						name = nameKeyValue.substring(0, 10) + "...";
					}else{
						name = nameKeyValue;
					}
					// Name and time are joined with a full-width comma. With no name, only the
					// time is shown.
					sb.append(name).append("，");
				}
				sb.append(DateFormatUtils.formatBarsYMdHm(ol.time));
				viewHolder.mTextViewNameTime.setText(sb);
			
				// Online status is chosen by OrderUtils and drawn by ListOrderStatusUIProvider as
				// a badge background.
				OrderUtils.setOrderStatus(new ListOrderStatusUIProvider(), viewHolder.mTextViewStatus, ol);
			}
			
			
			
			// Total count and formatted price are filled into the report_order_total format for
			// every row, draft or not.
			String strInfo = convertView.getContext().getString(R.string.report_order_total,
					ol.total_num,WUtils.formatPrice(ol.total_price));
			
			viewHolder.mTextViewInfo.setText(strInfo);
		}
		
	}

	
	@Override
	public String onGetLoadEventCode() {
		return "/reportlist/ordercfylist";
	}
	
	/**
	 * Plugin for the general order list. It wraps the list with a "new orders" header section and,
	 * if the configuration allows, adds a purchase-record tab button.
	 */
	private static class ListActivityPlugin extends ActivityPlugin<ListItemActivity<OrderCfy>>
		implements PullToRefreshPlugin.AdapterCreatorPlugin,PullToRefreshPlugin.PullToRefeshStatusListener{

		/**
		 * Both fields are set in onWrapAdapter and read in onRefreshEventEnd, so the adapter must
		 * be wrapped before the first refresh ends.
		 */
		HideableAdapter mNewAdapter;
		TextView mTextViewNewAdded;

		@Override
		protected void onAttachActivity(ListItemActivity<OrderCfy> activity) {
			super.onAttachActivity(activity);
			activity.registerPlugin(new InputHttpValueActivityPlugin());
			activity.registerPlugin(new SimpleListActivityPlugin());
			// Registers this plugin for refresh status callbacks; onRefreshEventEnd below updates
			// the header.
			activity.getPullToRefreshPlugin().addPullToRefreshStatusListener(this);
			// has_purchase_record defaults to true, so the button appears unless the configuration
			// turns it off.
			if(mActivity.getFunctionConfiguration()
					.getValues().getBooleanValue("has_purchase_record",true)){
				activity.registerPlugin(new TabButtonHideableListener(activity.getTabButtonAdapter(),
						WUtils.getString(R.string.report_order_right_btn_text)));
				activity.getTabButtonAdapter().addItem(
						R.string.report_order_right_btn_text, 
						R.drawable.tab_btn_unplaned, 
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								final PatrolParams patrolParams = (PatrolParams) 
									mActivity.getIntent().getSerializableExtra("patrol");
								// Without patrol parameters, client purchase records open: the
								// offline list in offline mode, the nearby list otherwise. With
								// them, goods purchase records open for the patrol's client.
								if(patrolParams == null){
									Bundle bundle = new Bundle();
									mActivity.initLaunchFillActivityBundle(bundle);
									if(WUtils.isOfflineMode(mActivity)){
										SystemUtils.launchActivity(mActivity, ClientPurchaseRecordsActivity.class, bundle);
									}else{
										SystemUtils.launchActivity(mActivity, NearbyClientPurchaseRecordActivity.class, bundle);
									}
								}else{
									final Bundle bundle = GoodsPurchaseRecordsActivity.buildLaunchBundle(null, patrolParams.cli_id, patrolParams.cli_name);
									mActivity.initLaunchFillActivityBundle(bundle);
									SystemUtils.launchActivity(mActivity, GoodsPurchaseRecordsActivity.class, bundle);
								}
							}
						});
			}
		}
		@Override
		public ListAdapter onWrapAdapter(PullToRefreshPlugin<?> plugin,
				ListAdapter adapter) {
			// The header section comes first and starts hidden with zero counts, so the list looks
			// unchanged until a refresh reports new orders.
			SectionAdapter sectionAdapter = new SectionAdapter();
			SimpleDirectCreateViewAdapter newAdapter = new SimpleDirectCreateViewAdapter(mActivity, 
					R.layout.order_adapter_new);
			mNewAdapter = newAdapter;
			mTextViewNewAdded = (TextView) newAdapter.findViewById(R.id.tvInfo);
			mTextViewNewAdded.setText(mActivity.getString(R.string.report_order_new, 0,0));
			mNewAdapter.setIsShow(false);
			sectionAdapter.addSection(mNewAdapter);
			// The incoming adapter is cast to BaseAdapter, as SectionAdapter.addSection takes that
			// type here.
			sectionAdapter.addSection((BaseAdapter) adapter);
			return sectionAdapter;
		}
		@Override
		public void onRefreshEventEnd(Event event) {
			if(event.isSuccess()){
				JSONObject jo = event.findReturnParam(JSONObject.class);
				// Defaults used when the reply lacks the keys. Read errors are printed and the
				// defaults are kept.
				String new_num = "";
				String new_price = "";
				
				try {
					if(jo.has("new_num")){
						new_num = jo.getString("new_num");
					}
					
					if(jo.has("new_price")){
						new_price = jo.getString("new_price");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				int count = SystemUtils.safeParseInt(new_num);
				// The header is shown only for a positive count, e.g. new_num "3" shows it and "0"
				// hides it.
				mNewAdapter.setIsShow(count > 0);
				
				
				// The header text is updated even while hidden, so it is already current when it
				// next appears.
				final String str = mActivity.getString(R.string.report_order_new, new_num,WUtils.formatPrice(new_price));
				mTextViewNewAdded.setText(str);
			}
		}
		/**
		 * Required by PullToRefeshStatusListener; bottom, single and pull-up loads do not change
		 * the header.
		 */
		@Override
		public void onBottomLoadEventEnd(Event event) {
			
		}
		@Override
		public void onOneRefreshEventEnd(Event event) {
			
		}
		@Override
		public void onPullUpLoadEventEnd(Event event) {
			
		}
	}
	
	/**
	 * Draws order status as text on a coloured background shape. Cleared states also remove the
	 * background, so recycled list rows do not keep an old badge.
	 */
	static class ListOrderStatusUIProvider extends OrderUtils.BaseOrderStatusUIProvider<TextView>{
		
		@Override
		public void onSetEmpty(TextView v){
			v.setText(null);
			v.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			v.setBackgroundResource(0);
		}
		
		@Override
		public void onSetApproveStatus(TextView v, String status, boolean bApprovedByMe) {
			// bApprovedByMe matters only for status "2", where it picks between "passed by me"
			// (green) and waiting (gray).
			if("1".equals(status)){//approve_status == 1 通过
				v.setText(R.string.report_order_approve);
				v.setBackgroundResource(R.drawable.status_shape_bg_green);
			}else if("3".equals(status)){//approve_status == 3 驳回
				v.setText(R.string.report_order_approve_dis);
				v.setBackgroundResource(R.drawable.status_shape_bg_orange);
			}else if("2".equals(status)){//approve_status == 2 审批中
				if(bApprovedByMe){
					v.setText(R.string.approval_passed_by_me);
					v.setBackgroundResource(R.drawable.status_shape_bg_green);
				}else{
					v.setText(R.string.approval_wait_approval);
					v.setBackgroundResource(R.drawable.status_shape_bg_gray);
				}
			}else{
				v.setText(null);
				v.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
		
		@Override
		protected void onSetVerifyWait(TextView v,String status) {
			v.setText(R.string.report_order_verify_wait);
			v.setBackgroundResource(R.drawable.status_shape_bg_gray);
		}

		@Override
		protected void onSetVerifyPass(TextView v,String status) {
			v.setText(R.string.report_order_verify_pass);
			v.setBackgroundResource(R.drawable.status_shape_bg_green);
		}

		@Override
		protected void onSetVerifyNoPass(TextView v,String status) {
			v.setText(R.string.report_order_verify_dis);
			v.setBackgroundResource(R.drawable.status_shape_bg_orange);
		}

		/**
		 * Only delivery statuses "1" and "3" change the view; any other value leaves what was set
		 * before.
		 */
		@Override
		public void onSetDeliveryStatus(TextView v, String status) {
			if("1".equals(status)){//delevery_status == 1 已配送
				v.setText(R.string.report_order_delivery_status_1);
				v.setBackgroundResource(R.drawable.status_shape_bg_green);
			}else if("3".equals(status)){//delevery_status == 3 配送中
				v.setText(R.string.report_order_delivery_status_3);
				v.setBackgroundResource(R.drawable.order_delivery_shape_bg_blue);
			}
		}
	}
	
	/**
	 * Draws the same states as a left icon with coloured text instead of background shapes, so
	 * onSetEmpty here clears only text and icons.
	 */
	static class MessageOrderStatusUIProvider extends OrderUtils.BaseOrderStatusUIProvider<TextView>{
		
		@Override
		public void onSetEmpty(TextView v){
			v.setText(null);
			v.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		@Override
		public void onSetApproveStatus(TextView v, String status, boolean bApprovedByMe) {
			if("1".equals(status)){//approve_status == 1 通过
				v.setText(R.string.report_order_approve);
				v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_state_agree, 0, 0, 0);
				SystemUtils.setTextColorResId(v, R.color.green);
			}else if("3".equals(status)){//approve_status == 3 驳回
				v.setText(R.string.report_order_approve_dis);
				v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_state_disagree, 0, 0, 0);
				SystemUtils.setTextColorResId(v, R.color.orange);
			}else if("2".equals(status)){//approve_status == 2 审批中
				if(bApprovedByMe){
					v.setText(R.string.approval_passed_by_me);
					v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_state_agree, 0, 0, 0);
					SystemUtils.setTextColorResId(v, R.color.green);
				}else{
					v.setText(R.string.approval_wait_approval);
					v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_state_waiting, 0, 0, 0);
					// The waiting state uses a literal ARGB colour instead of a colour resource,
					// as in onSetVerifyWait.
					v.setTextColor(0xff848da0);
				}
			}else{
				v.setText(null);
				v.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
		
		@Override
		protected void onSetVerifyWait(TextView v,String status) {
			v.setText(R.string.report_order_verify_wait);
			v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_state_waiting, 0, 0, 0);
			v.setTextColor(0xff848da0);
		}

		@Override
		protected void onSetVerifyPass(TextView v,String status) {
			v.setText(R.string.report_order_verify_pass);
			v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_state_agree, 0, 0, 0);
			SystemUtils.setTextColorResId(v, R.color.green);
		}

		@Override
		protected void onSetVerifyNoPass(TextView v,String status) {
			v.setText(R.string.report_order_verify_dis);
			v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_state_disagree, 0, 0, 0);
			SystemUtils.setTextColorResId(v, R.color.orange);
		}

		/**
		 * As in the list provider, delivery values other than "1" and "3" leave the view
		 * unchanged.
		 */
		@Override
		public void onSetDeliveryStatus(TextView v, String status) {
			if("1".equals(status)){//delevery_status == 1 已配送
				v.setText(R.string.report_order_delivery_status_1);
				v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_state_agree, 0, 0, 0);
				SystemUtils.setTextColorResId(v, R.color.green);
			}else if("3".equals(status)){//delevery_status == 3 配送中
				v.setText(R.string.report_order_delivery_status_3);
				v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_state_waiting_blue, 0, 0, 0);
				SystemUtils.setTextColorResId(v, R.color.blue);
			}
		}
	}
}
