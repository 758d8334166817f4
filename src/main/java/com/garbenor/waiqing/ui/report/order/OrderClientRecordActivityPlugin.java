/*
 * Shows one client's order records as a pull-to-refresh list screen, attached as a plugin to a
 * ListItemActivity of OrderCfy items. On attach it creates a client header plugin for the given
 * client id and name, adds an order look-range filter and listens for refresh results. Each row is
 * built by a private adapter wrapper that stacks a client work header, a totals line and an
 * optional payment line. After each successful refresh, the header plugin's client name and
 * summary text are updated from the returned list and JSON totals.
 */
package com.garbenor.waiqing.ui.report.order;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.adapter.wrapper.GraySeperatorAdapterWrapper;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkListActivityPlugin;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkListItemHeadUpdater;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportSetting;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

import org.json.JSONObject;

public class OrderClientRecordActivityPlugin extends ActivityPlugin<ListItemActivity<OrderCfy>>
        implements ListItemActivity.SetAdapterWrapPlugin,ListItemActivity.SetTitlePlugin,ListItemActivity.GetLoadEventCodeActivityPlugin,
        PullToRefreshPlugin.PullToRefeshStatusListener,ListItemActivity.DraftUsePlugin{

	/**
	 * Client name and id given at construction; both are handed to the header plugin when the
	 * activity is attached.
	 */
	private String mCliName;
	private String mCliId;
	/**
	 * Header plugin created in onAttachActivity; onRefreshEventEnd writes to it, so it must exist
	 * before any refresh ends.
	 */
	private ClientWorkListActivityPlugin mClientBusinessPlugin;
	
	public OrderClientRecordActivityPlugin(String cliId,String cliName){
		mCliId = cliId;
		mCliName = cliName;
	}
	
	@Override
	protected void onAttachActivity(ListItemActivity<OrderCfy> activity) {
		super.onAttachActivity(activity);
		// The header plugin is keyed to the client function id that ClientManageUtils associates
		// with this activity's function id, and its work text is the order report tag.
		mClientBusinessPlugin = new ClientWorkListActivityPlugin(ClientManageUtils.getAssociatedClientFunId(WUtils.getFunId(activity)),mCliId,mCliName)
									.setWorkText(WUtils.getString(R.string.report_tag_order));
		new OrderLookRangeFilterItem().addListActivityFilter(mActivity);
		activity.registerPlugin(mClientBusinessPlugin);
		activity.registerPlugin(new InputHttpValueActivityPlugin());
		// Registering as a status listener is what routes onRefreshEventEnd here after each
		// refresh.
		activity.getPullToRefreshPlugin().addPullToRefreshStatusListener(this);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Hides the activity's add control once the activity has been created, so this list offers
		// no add action.
		mActivity.getAddHideable().setIsShow(false);
	}

	@Override
	public BaseAdapter onWrapSetAdapter(BaseAdapter adapter) {
		// The base adapter is wrapped twice: the inner wrapper builds each record row, and the
		// outer gray separator wrapper is told not to handle the content view itself.
		return new GraySeperatorAdapterWrapper(new OrderClientRecordAdapter(adapter)).setHandleContentView(false);
	}
	
	@Override
	public void onSetTitle(TextView tvTitle) {
		tvTitle.setText(R.string.report_order_client_record);
	}

	@Override
	public void onBottomLoadEventEnd(Event event) {
		
	}
	
	@Override
	public String onGetLoadEventCode() {
		return "/report/reportOrder/record";
	}
	
	/**
	 * Replaces the wrapped adapter's rows with a vertical layout: client header at child 0, a
	 * divider line, the totals text (tvInfo) and the payment text (tvTotalPayment).
	 */
	private class OrderClientRecordAdapter extends AdapterWrapper{
		
		/**
		 * One head updater serves every row; it fills a header from the order and is given the
		 * existing header when a row is recycled.
		 */
		private ClientWorkListItemHeadUpdater<OrderCfy, OrderClientRecordAdapter> mHeadUpdater = 
				new ClientWorkListItemHeadUpdater<OrderCfy, OrderClientRecordAdapter>(mActivity);
		
		public OrderClientRecordAdapter(ListAdapter adapter) {
			super(adapter);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderCfy orderCfy = (OrderCfy)getItem(position);
			// A new row is built only when there is no recycled view; otherwise only the header is
			// refreshed in place and the text views are found by id below.
			if(convertView == null){
				LinearLayout layout = new LinearLayout(parent.getContext());
				convertView = layout;
				layout.setOrientation(LinearLayout.VERTICAL);
				View header = mHeadUpdater.getView(orderCfy, this, position, null, layout);
				layout.addView(header,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				layout.setBackgroundResource(R.drawable.selector_list_item_bg);
				WUtils.inflate(parent.getContext(), R.layout.gen_list_line, layout);
				TextView tvInfo = new TextView(parent.getContext());
				{
					tvInfo.setId(R.id.tvInfo);
					SystemUtils.setTextColorResId(tvInfo, R.color.gray);
					tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					tvInfo.setMinimumHeight(WUtils.dipToPixel(45));
					tvInfo.setGravity(Gravity.CENTER_VERTICAL);
					tvInfo.setCompoundDrawablePadding(WUtils.dipToPixel(5));
					tvInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tour_icon_shopping_cart, 0, 0, 0);
					tvInfo.setPadding(WUtils.dipToPixel(12), 0, WUtils.dipToPixel(12), 0);
					layout.addView(tvInfo);
				}
				layout.addView(createTvPayment(parent.getContext()));
			}else{
				ViewGroup layout = (ViewGroup)convertView;
				// Passing child 0 as the header's convertView depends on the header having been
				// added first when the row was built.
				mHeadUpdater.getView(orderCfy, this, position, layout.getChildAt(0), layout);
			}
			
			{
				// Both branches reach this block, so the totals and payment text are set on every
				// call, for new and recycled rows alike.
				TextView tvInfo = (TextView)convertView.findViewById(R.id.tvInfo);
				// The totals string is formatted with the order's item count and its formatted
				// total price.
				tvInfo.setText(mActivity.getString(R.string.report_order_record_total
						, orderCfy.total_num,WUtils.formatPrice(orderCfy.total_price)));
				
				TextView tvTotalPayment = (TextView)convertView.findViewById(R.id.tvTotalPayment);
									
				// pay_status: "0" unpaid, "1" partly paid, "2" paid
				if(ReportSetting.isSettingOn(mActivity, "1")){
					if("0".equals(orderCfy.pay_status)){
						tvTotalPayment.setVisibility(View.GONE);
					}else if("1".equals(orderCfy.pay_status)){
						tvTotalPayment.setVisibility(View.VISIBLE);
						tvTotalPayment.setText(WUtils.getString(R.string.report_repayment_status_1)+" "+WUtils.formatPrice(orderCfy.pay_money)+WUtils.getString(R.string.yuan));
					}else if("2".equals(orderCfy.pay_status)){
						tvTotalPayment.setVisibility(View.VISIBLE);
						tvTotalPayment.setText(WUtils.getString(R.string.report_repayment_status_2)+" "+WUtils.formatPrice(orderCfy.pay_money)+WUtils.getString(R.string.yuan));
					}
				}
			}
			
			return convertView;
		}
		
		
		/**
		 * Builds the payment line, hidden by default with a payback icon; unlike tvInfo it has no
		 * minimum height and adds 12dp bottom padding as the last child of the row.
		 */
		private TextView createTvPayment(Context context){
			TextView tv = new TextView(context);
			{
				tv.setId(R.id.tvTotalPayment);
				SystemUtils.setTextColorResId(tv, R.color.gray);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setCompoundDrawablePadding(WUtils.dipToPixel(5));
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_icon_payback, 0, 0, 0);
				tv.setPadding(WUtils.dipToPixel(12), 0, WUtils.dipToPixel(12), WUtils.dipToPixel(12));
				tv.setVisibility(View.GONE);
			}
			return tv;
		}
	}

	@Override
	public boolean onCheckUseDraft() {
		return false;
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		// Only successful refreshes update the header; a failed one leaves the previous name and
		// totals.
		if(event.isSuccess()){
			@SuppressWarnings("unchecked")
			List<OrderCfy> list = event.findReturnParam(List.class);
			JSONObject json = event.findReturnParam(JSONObject.class);
			// The client name comes from the first returned record, so an empty result keeps the
			// name passed at construction.
			if(list.size() > 0){
				mClientBusinessPlugin.setClientName(WUtils.getFirstItem(list).cli_name);
			}
			// The summary text reads total_num as an int and total_price as a string from the
			// response JSON through the WUtils safe getters.
			mClientBusinessPlugin.getBusinessInfoTextView().setText(
					mActivity.getString(R.string.report_order_record_info
							, WUtils.safeGetInt(json, "total_num")
							, WUtils.safeGetString(json, "total_price")));
		}
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
	}
	
	@Override
	public void onPullUpLoadEventEnd(Event event) {
	}
	
}
