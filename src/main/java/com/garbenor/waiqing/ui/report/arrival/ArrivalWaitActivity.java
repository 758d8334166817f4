/*
 * Shows a pull-to-refresh list of deliveries waiting for arrival confirmation, loaded through the
 * "/distribution/deliverylist/orderdelivelist" event, with a running total above the list. The
 * sort choice ("1", "2" or "3") takes one of two paths. When ArrivalUtils.isFromReportDetail is
 * true, a tab button menu records "select_type" on the intent. Otherwise
 * ArrivalFilterActivityPlugin puts it into the HTTP parameter map. Both paths then call
 * startRefresh. A successful arrival confirmation decrements a count that is kept in the total
 * TextView's tag.
 */
package com.garbenor.waiqing.ui.report.arrival;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.DeleteItemActivityEventHandler;
import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.common.menu.OnMenuClickListener;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.activity.fun.ActivityFindReceiver;
import com.garbenor.waiqing.adapter.SimpleTextViewAdapter;
import com.garbenor.waiqing.adapter.wrapper.GraySeperatorAdapterWrapper;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.LocationHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.menu.MenuAdapter;
import com.garbenor.waiqing.ui.a.menu.MenuInfo;
import com.garbenor.waiqing.ui.a.menu.OnMenuInfoSelectListener;
import com.garbenor.waiqing.ui.a.menu.TitleMenuViewShower;
import com.garbenor.waiqing.ui.a.pulltorefresh.SimpleRefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class ArrivalWaitActivity extends PullToRefreshTabButtonActivity implements SimplePullToRefreshPlugin.LoadEventParamProvider{
	
	/**
	 * Assigned only in onCreateAdapter. It must be non-null by the time onCreate passes it to the
	 * refresh plugin and the delete handler.
	 */
	WaitAdapter mWaitAdapter;
	
	/**
	 * Used only when the screen is not opened from a report detail. It drives a title drop-down
	 * filter bound to tvFilter.
	 */
	static class ArrivalFilterActivityPlugin extends ActivityPlugin<ArrivalWaitActivity> implements
		HttpParamActivityPlugin,View.OnClickListener,OnMenuInfoSelectListener{
		
		TextView mTvFilter;
		TitleMenuViewShower mMenuShower;
		/**
		 * The currently selected sort option, starting as the first item ("1"). Its id is sent as
		 * select_type.
		 */
		MenuInfo mMenuInfo;
		
		@Override
		protected void onAttachActivity(ArrivalWaitActivity activity) {
			super.onAttachActivity(activity);
			mTvFilter = (TextView) activity.findViewById(R.id.tvFilter);
			mTvFilter.setOnClickListener(this);
			MenuAdapter adapter = new MenuAdapter();
			adapter.addItem(new MenuInfo("1").setName(mActivity.getString(R.string.report_arrival_filter_1)));
			adapter.addItem(new MenuInfo("2").setName(mActivity.getString(R.string.report_arrival_filter_2)));
			adapter.addItem(new MenuInfo("3").setName(mActivity.getString(R.string.report_arrival_filter_3)));
			mMenuShower = new TitleMenuViewShower(adapter); 
			// Preselecting item "1" keeps the menu consistent with the distance label set just
			// below.
			mMenuInfo = (MenuInfo) adapter.getItem(0);
			adapter.setSelectItem(mMenuInfo);
			mTvFilter.setText(R.string.report_arrival_filter_distance);
			mMenuShower.addOnMenuInfoSelectListener(this);
			// Flips the arrow drawable on the filter text so it shows whether the menu is open.
			mMenuShower.addMenuViewVisibleListener(new TitleMenuViewShower.MenuViewVisibleListener() {
				@Override
				public void onMenuViewVisibleChanged(boolean visible) {
					if(visible){
						mTvFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_btn_sort_up, 0);
					}else{
						mTvFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_btn_sort_down, 0);
					}
				}
			});
		}
		
		@Override
		public void onClick(View v) {
			// Anchors the menu on the top bar when the layout has one, and falls back to the
			// clicked view otherwise.
			View content = mActivity.findViewById(R.id.layoutTop);
			if(content == null){
				content = v;
			}
			mMenuShower.showOrHide(content);
		}
		@Override
		public void onAddHttpParam(HashMap<String, String> map) {
			// Nothing is added while no option is selected, so the request then carries no
			// select_type.
			if (mMenuInfo != null) {
				map.put("select_type", mMenuInfo.getId());
			}
		}
		
		@Override
		public void onMenuInfoSelected(MenuInfo menuInfo) {
			mMenuInfo = menuInfo;
			// Maps each id to its label, for example "2" to the delivery label. Any other id
			// leaves the label unchanged.
			if ("1".equals(mMenuInfo.getId())) {
				mTvFilter.setText(R.string.report_arrival_filter_distance);
			}else if ("2".equals(mMenuInfo.getId())) {
				mTvFilter.setText(R.string.report_arrival_filter_delive);
			}else if ("3".equals(mMenuInfo.getId())) {
				mTvFilter.setText(R.string.report_arrival_filter_time);
			}
			// Reloads the list so the next request carries the new select_type.
			mActivity.startRefresh();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The runner parses the response list into ArrivalWait items. The refresh plugin below
		// loads through the same event code.
		mEventManager.registerEventRunner("/distribution/deliverylist/orderdelivelist", 
				new SimpleGetListRunner("/distribution/deliverylist/orderdelivelist", ArrivalWait.class));
		
		// Load parameters come from buildLoadEventParam on this activity.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mWaitAdapter)
			.setLoadEventCode("/distribution/deliverylist/orderdelivelist")
			.setLoadEventParamProvider(this)
		);
		setNoResultTextId(R.string.report_arrival_wait_empty);
		// Shows zero until the first successful refresh reports the real count.
		setTotleCount(0);
		
		// Report-detail screens get a sort tab button instead of the filter plugin.
		if(ArrivalUtils.isFromReportDetail(this)){
			mTabButtonAdapter.addItem(R.string.report_arrival_sort, R.drawable.tab_btn_sort_up, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clicked view's tag holds its TabButtonInfo. If the tag is null, no menu
					// is shown.
					TabButtonAdapter.TabButtonInfo tabButtonInfo = (TabButtonAdapter.TabButtonInfo) v.getTag();
					if(tabButtonInfo != null){
						ArrayList<Menu> menus = new ArrayList<Menu>();
						menus.add(new Menu(1, R.string.report_arrival_filter_1));
						menus.add(new Menu(2, R.string.report_arrival_filter_2));
						menus.add(new Menu(3, R.string.report_arrival_filter_3));
						MenuFactory.getInstance().showMenu(getDialogContext(), menus, new OnMenuClickListener() {
							@Override
							public void onMenuClicked(Dialog dialog, Menu menu) {
								// Records the chosen id under the same select_type key the filter
								// plugin uses. For example, menu 3 stores "3" and selects the time
								// label.
								ActivityValueTransfer.addHttpMapValue(getIntent(), 
										"select_type", ""+menu.getId());
								String distance = getString(R.string.report_arrival_filter_distance);
								if(menu.getId() == 2){
									distance = getString(R.string.report_arrival_filter_delive);
								}else if(menu.getId() == 3){
									distance = getString(R.string.report_arrival_filter_time);
								}
								// The tab label embeds the chosen sort name in the
								// report_arrival_sort format.
								tabButtonInfo.mName = getString(R.string.report_arrival_sort, distance);
								mTabButtonAdapter.notifyDataSetChanged();
								startRefresh();
							}
						});
					}
				}
			});
			// Starts the tab label at distance, matching option 1, before the user has picked
			// anything.
			TabButtonAdapter.TabButtonInfo tabButtonInfo = mTabButtonAdapter.findTabButtonInfo(R.string.report_arrival_sort);
			tabButtonInfo.mName = getString(R.string.report_arrival_sort, 
					getString(R.string.report_arrival_filter_distance));
			mTabButtonAdapter.notifyDataSetChanged();
		}else{
			registerPlugin(new ArrivalFilterActivityPlugin());
		}
		// The map tab is added on both paths.
		mTabButtonAdapter.addItem(R.string.report_arrival_map, R.drawable.tab_btn_map, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtils.launchActivity(ArrivalWaitActivity.this, ArrivalWaitDistributionTabActivity.class);
			}
		});
		registerPlugin(new ActivityFindReceiver());
		registerPlugin(new SimpleRefreshActivityPlugin(mPullToRefreshPlugin));
		registerPlugin(new LocationHttpParamActivityPlugin().setContinueLocate(true));
		
		// Two handlers listen for the same confirmation event. The second lowers the total only
		// when the event succeeds.
		registerActivityEventHandlerEx("/distribution/deliveryup/arrivalsureadd", new DeleteItemActivityEventHandler(mWaitAdapter));
		registerActivityEventHandlerEx("/distribution/deliveryup/arrivalsureadd", new BaseActivity.ActivityEventHandler() {
			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				if(event.isSuccess()){
					reduceTotleCount();
				}
			}
		});
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.arrival_activity_wait;
	}
	
	/**
	 * The count header is added only on the report-detail path, which also has no top filter bar.
	 */
	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		if(ArrivalUtils.isFromReportDetail(this)){
			registerPlugin(new HeadAdapterActivityPlugin());
		}
	}
	
	/**
	 * Replaces the hidden top bar with a count header row placed above the list through a section
	 * adapter.
	 */
	private static class HeadAdapterActivityPlugin extends ActivityPlugin<ArrivalWaitActivity> 
		implements PullToRefreshPlugin.AdapterCreatorPlugin,PullToRefreshPlugin.PullToRefeshStatusListener{
		SimpleTextViewAdapter mHeadTextAdapter;
		@Override
		protected void onAttachActivity(ArrivalWaitActivity a) {
			super.onAttachActivity(a);
			// Hides the top filter area, which this path does not use.
			WUtils.hideView(a, R.id.layoutTop);
			a.getPullToRefreshPlugin().setPullToRefreshStatusListener(this);
		}
		@Override
		public ListAdapter onWrapAdapter(PullToRefreshPlugin<?> plugin,
				ListAdapter adapter) {
			// Section order is the header text first, then the wrapped list adapter.
			SectionAdapter sectionAdapter = new SectionAdapter();
			mHeadTextAdapter = new SimpleTextViewAdapter(mActivity).setPadding(10, 10, 10, 0)
				.setColorResId(R.color.gray);
			sectionAdapter.addSection(mHeadTextAdapter);
			mHeadTextAdapter.getTextView().setBackgroundColor(
					mActivity.getResources().getColor(R.color.statistic_bg));
			// Stays hidden until a refresh reports a count above zero.
			mHeadTextAdapter.setIsShow(false);
			sectionAdapter.addSection((BaseAdapter) adapter);
			return sectionAdapter;
		}
		@Override
		public void onRefreshEventEnd(Event event) {
			if(event.isSuccess()){
				// For example, a returned count of 5 shows the header with the count text. A count
				// of 0 hides it.
				JSONObject json = event.findReturnParam(JSONObject.class);
				int count = WUtils.safeGetInt(json, "count");
				mHeadTextAdapter.setIsShow(count>0);
				mHeadTextAdapter.setText(mActivity.getString(R.string.report_arrival_wait_count, count));
			}
		}
		/**
		 * The other load stages need no header update.
		 */
		@Override
		public void onPullUpLoadEventEnd(Event event) {
			
		}
		@Override
		public void onBottomLoadEventEnd(Event event) {
			
		}
		@Override
		public void onOneRefreshEventEnd(Event event) {
			
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, Object item, View v) {
		super.onItemClick(l, item, v);
		// Only ArrivalWait rows open the detail screen.
		if(item instanceof ArrivalWait){
			ArrivalWait wait = (ArrivalWait) item;
			launchDetailActivity(wait);
		}
	}
	
	public void launchDetailActivity(ArrivalWait wait){
		Bundle bundle = new Bundle();
		bundle.putString("id", wait.getId());
		bundle.putString("title", 
				getString(R.string.report_arrival_detail_title));
		// Opens the detail screen for function code "12" with the item id and a fixed title.
		FunUtils.launchDetailActivity(this, "12", bundle);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mWaitAdapter = new WaitAdapter();
		// Only the raw adapter is kept in the field. The list shows it wrapped with gray
		// separators.
		return new GraySeperatorAdapterWrapper(mWaitAdapter).setHandleContentView(false);
	}
	
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		return WUtils.buildHttpValuesByPlugin(this);
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.isSuccess()){
			// After a successful refresh, clears the unread marker for function "16" and resets
			// the total from the response.
			WQApplication.clearFunctionSubUnread("16");
			setTotleCount(WUtils.safeGetInt(
					event.findReturnParam(JSONObject.class), "count"));
		}
	}
	
	/**
	 * The count is stored in the view's tag as an Integer so reduceTotleCount can read it back
	 * without parsing text.
	 */
	public void setTotleCount(int count){
		TextView tvTotle = (TextView) findViewById(R.id.tvTotle);
		tvTotle.setText(getString(R.string.report_arrival_wait_count, count));
		tvTotle.setTag(count);
	}
	
	public void reduceTotleCount(){
		TextView tvTotle = (TextView) findViewById(R.id.tvTotle);
		// For example, a tag of 4 becomes 3. If the tag is missing or not an Integer, the
		// exception is caught and the label is left unchanged.
		try {
			int count = ((Integer) tvTotle.getTag());
			count--;
			tvTotle.setText(getString(R.string.report_arrival_wait_count, count));
			tvTotle.setTag(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class WaitAdapter extends SetBaseAdapter<ArrivalWait> implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// Only the confirm button is handled. Its tag holds the row's ArrivalWait.
			if(v.getId() == R.id.btnOk){
				ArrivalWait wait = (ArrivalWait) v.getTag();
				ArrivalOkActivity.launch(ArrivalWaitActivity.this, wait.getId());
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Bolding is applied only to newly inflated rows, because recycled rows already carry
			// it.
			boolean convertViewIsNull = convertView == null;
			convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(),
					R.layout.arrival_adapter_wait);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (convertViewIsNull) {
				WUtils.setTextViewBold(holder.tvCliName);
			}
			ArrivalWait wait = (ArrivalWait) getItem(position);
			holder.tvCliName.setText(wait.cli_name);
			StringBuffer sb = new StringBuffer();
			sb.append(getString(R.string.report_arrival_goods_num,wait.total_num)).append(", ");
			// only the assigned delivery person may confirm arrival
			if(IMKernel.isLocalUser(wait.delive_id)){
				holder.mBtnOK.setVisibility(View.VISIBLE);
				// The listener is attached only while the button has no tag, meaning on its first
				// bind. Later binds reuse it.
				if(holder.mBtnOK.getTag() == null){
					holder.mBtnOK.setOnClickListener(this);
				}
				// The tag is updated on every bind, so a recycled button confirms the current
				// row's item.
				holder.mBtnOK.setTag(wait);
			}else{
				// INVISIBLE keeps the button's space, so row layout stays aligned.
				holder.mBtnOK.setVisibility(View.INVISIBLE);
			}
			sb.append(getString(R.string.report_arrival_order_delive_person,wait.delive_name));
			holder.tvDelive.setText(sb);
			return convertView;
		}
	}
	
	/**
	 * The annotations name the view ids for the row layout's fields.
	 */
	private static class ViewHolder{
		@ViewInject(idString="tv_client_name")
		TextView tvCliName;
		@ViewInject(idString="tvDelive")
		TextView tvDelive;
		@ViewInject(idString="btnOk")
		TextView mBtnOK;
	}

	/**
	 * Row model. getView reads cli_name, total_num, delive_id and delive_name, and the id goes to
	 * the detail and confirmation screens.
	 */
	static class ArrivalWait extends IDObject{
		private static final long serialVersionUID = 1L;
		String cli_id;
		String cli_name;
		String up_name;
		String delive_id;
		String delive_name;
		String code;
		long total_num;
		double lat;
		double lng;
	
		public ArrivalWait(String id) {
			super(id);
		}
	}
	
	/**
	 * Only delegates to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
