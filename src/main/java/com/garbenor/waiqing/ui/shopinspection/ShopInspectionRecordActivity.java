/*
 * Shows a pull-to-refresh list of shop inspection records loaded from
 * "/patrol/Patrol/NewRecordList", topped by a header row that summarises the count for the chosen
 * time range. onCreate registers the list runner, the load plugin (with this activity supplying
 * request params), the tab buttons and the time menu. Once checkHasTemplate answers through its
 * listener, it also adds a launch interceptor that reroutes PlanSearchActivity launches, a filter
 * button and a find receiver. Each refresh response reaches onOneRefreshEventEnd, which fills
 * HeadAdapter. Picking a new time range clears the list, hides the header and refreshes again.
 */
package com.garbenor.waiqing.ui.shopinspection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.OnItemClickPlugin;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.Listener;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.activity.fun.ActivityFindReceiver;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.function.template.TemplateActivityInterface;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.ui.a.plan.PlanSearchActivity;
import com.garbenor.waiqing.ui.a.pulltorefresh.SimpleRefreshActivityPlugin;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class ShopInspectionRecordActivity extends PullToRefreshTabButtonActivity
							implements SimplePullToRefreshPlugin.LoadEventParamProvider,TimeMenuActivityPlugin.OnChooseTimeListener{
	
	/**
	 * Set only in onCreateAdapter, yet onCreate passes it to the load plugin and the sign handler
	 * after super.onCreate, so those steps rely on the adapter already existing by then.
	 */
	private ShopInspectionRecordAdapter mShopInspectionRecordAdapter;
	private HeadAdapter mHeadAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered under the same code that the load plugin uses below, so each pull-to-refresh
		// request runs this runner and parses the rows into ShopInspectionRecord.
		mEventManager.registerEventRunner("/patrol/Patrol/NewRecordList", new SimpleGetListRunner("/patrol/Patrol/NewRecordList", ShopInspectionRecord.class));
		// The template check uses the client function id linked to this screen's function id, not
		// this screen's own id.
		final String clientFunId = ClientManageUtils.getAssociatedClientFunId(WUtils.getFunId(this));
		// Everything inside the listener runs only when checkHasTemplate calls back, so the filter
		// button, find receiver and interceptor exist only from that point on.
		getInterface(TemplateActivityInterface.class).checkHasTemplate(this, 
				clientFunId, new Listener<List<IdAndName>>() {
			
			@Override
			public void onListenCallback(List<IdAndName> types) {
				// Redirect plan search launches to this function's own search screen
				final ActivityLaunchManager.LaunchIntercepter2 interceptor = new ActivityLaunchManager.LaunchIntercepter2() {
					
					@Override
					public boolean onInterceptLaunchActivity(Intent intent,Activity fromActivity, int requestCode) {
						// Only PlanSearchActivity launches are touched; a launch carrying
						// from_intercept comes from launchPlanSearchActivity and must pass, or
						// each rerouted launch would be caught again in an endless loop.
						if(intent.getComponent().getClassName().equals(PlanSearchActivity.class.getName())){
							if(intent.getBooleanExtra("from_intercept", false)){
								return false;
							}
							launchPlanSearchActivity();
							return true;
						}
						return false;
					}
				};
				// The interceptor lives in the ActivityLaunchManager singleton, so the plugin
				// below removes it in onDestroy to keep it from outliving this screen.
				ActivityLaunchManager.getInstance().registerLaunchIntercepter2(interceptor);
				FunctionConfiguration functioncConfig = FunctionManager.getFunctionConfiguration(WUtils.getFunId(ShopInspectionRecordActivity.this));
				functioncConfig.onCreateFilterItems(ShopInspectionRecordActivity.this, new ArrayList<>());
				registerPlugin(new ActivityPlugin<BaseActivity>(){
					@Override
					protected void onDestroy() {
						super.onDestroy();
						ActivityLaunchManager.getInstance().unregisterLaunchIntercepter2(interceptor);
					}
				});
				final FindStyle findStyle = functioncConfig.getFindStyle();
				
				addImageButtonInTitleRight(R.drawable.nav2_btn_filter_w).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The find screen is opened with from_template set, matching the extra
						// placed on this screen's own intent below.
						findStyle.getFindActivityShower(ShopInspectionRecordActivity.this).showFindActivity(new BundleBuilder().putBoolean("from_template", true).build());
					}
				});
				// Puts the same from_template flag on this screen's own intent, so code that later
				// reads the intent sees the same mode as the find screen bundle.
				ShopInspectionRecordActivity.this.getIntent().putExtra("from_template", true);
				registerPlugin(new ActivityFindReceiver());
				registerPlugin(new SimpleRefreshActivityPlugin(mPullToRefreshPlugin));
			}
		});
		// List views stay hidden until the first load finishes, and the no-result text below is
		// shown when it comes back empty.
		setIsHideViewFirstLoad(true);
		setNoResultTextId(R.string.shopinspection_record_no_result);
		
		registerPlugin(new SimplePullToRefreshPlugin(
				mPullToRefreshPlugin, mShopInspectionRecordAdapter)
						.setLoadEventCode("/patrol/Patrol/NewRecordList")
						.setLoadEventParamProvider(this));
		// The analysis tab is left out when the view type is 3; the add tab further down is always
		// present.
		if(WUtils.getViewType(this) != 3){
			mTabButtonAdapter.addItem(R.string.shopinspection_data_analyze,
					R.drawable.tab_btn_visit,
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							SystemUtils.launchActivity(ShopInspectionRecordActivity.this, ShopInspectionAnalysisActivity.class);
						}
					});
		}
		mTabButtonAdapter.addItem(R.string.shopinspection_record_add, 
				R.drawable.tab_btn_plus,
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens the fill screen for a new record, with the bundle built from null
						// instead of an existing record.
						SystemUtils.launchActivity(ShopInspectionRecordActivity.this, 
								ShopInspectionFillActivity.class, ShopInspectionUtils.buildFillPlanOutBundle(null));
					}
				});
		// The time menu sends the chosen range as "start_time" and "end_time", and calls back to
		// onTimeChoosed on this activity.
		registerPlugin(ShopInspectionUtils.addChooseTimes(this, new TimeMenuActivityPlugin(this)).setStartAndEndTimeHttpKey("start_time", "end_time"));
		// "/Patrol/Sign" events are passed to a handler that refreshes rows in the record adapter.
		registerActivityEventHandlerEx("/Patrol/Sign", new ShopInspectionRecordItemRefreshActivityEventHandler(mShopInspectionRecordAdapter));
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Goes through launchPlanSearchActivity, whose from_intercept flag lets the interceptor
		// pass the launch.
		launchPlanSearchActivity();
	}

	/**
	 * Builds the search bundle: code and url both "/Patrol/SearchList", plan_type taken from the
	 * view type, user names hidden. It also attaches PlanSearchItemClickPlugin by class name so
	 * the search screen hands result clicks back to this module.
	 */
	private void launchPlanSearchActivity(){
		Bundle bundle = new Bundle();
		bundle.putBoolean("from_intercept", true);
		bundle.putString("code", "/Patrol/SearchList");
		bundle.putString("url", "/Patrol/SearchList");
		bundle.putInt("plan_type", WUtils.getViewType(this));
		bundle.putBoolean("show_user_name", false);
		ActivityValueTransfer.addPluginClassName(bundle, PlanSearchItemClickPlugin.class);
		SystemUtils.launchActivity(this, PlanSearchActivity.class, bundle);
	}
	
	/**
	 * Passed by class name and built elsewhere, so it holds no reference to this activity and
	 * takes the Activity from the clicked view's context. Returning false for any other object
	 * leaves the click to the search screen's own handling.
	 */
	private static class PlanSearchItemClickPlugin implements OnItemClickPlugin{
		
		@Override
		public boolean onItemClicked(AdapterView<?> parent, Object obj, View v) {
			Activity context = (Activity) v.getContext();
			if(obj instanceof PlanSearchActivity.Client){
				SystemUtils.launchActivity(context, 
						ShopInspectionRecordClientActivity.class, 
						ShopInspectionUtils.buildClientBundle(((PlanSearchActivity.Client) obj).getId(),
								((PlanSearchActivity.Client) obj).name,0));
				return true;
			}else if(obj instanceof PlanSearchActivity.User){
				SystemUtils.launchIDAndNameActivity(context, 
						ShopInspectionRecordUserActivity.class, 
						((PlanSearchActivity.User) obj).getId(),
						((PlanSearchActivity.User) obj).name);
				return true;
			}
			return false;
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// Header section first, records second, so the summary row sits at the top of the list
		// above every record.
		SectionAdapter adapter = new SectionAdapter();
		mHeadAdapter = new HeadAdapter(this);
		adapter.addSection(mHeadAdapter);
		adapter.addSection(mShopInspectionRecordAdapter = new ShopInspectionRecordAdapter(this));
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object obj, View v) {
		super.onItemClick(parent, obj, v);
		if(obj instanceof ShopInspectionRecord){
			ShopInspectionRecord record = (ShopInspectionRecord)obj;
			SystemUtils.launchActivity(this, ShopInspectionFillActivity.class, 
					ShopInspectionUtils.buildFillBundle(record.getId(),record.time,record.cli_id,record.uid));
		}
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		return WUtils.buildHttpValuesByPlugin(this);
	}

	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		// The header changes only when the response carries a JSONObject. setIsShow(true) runs
		// before parsing, so if buildObject throws, the header still shows its previous values and
		// the error is only logged.
		JSONObject jobjData = event.findReturnParam(JSONObject.class);
		if(jobjData != null){
			try {
				mHeadAdapter.setIsShow(true);
				mHeadAdapter.setValue(JsonParseUtils.buildObject(Info.class, jobjData));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTimeChoosed(long startTime, long endTime) {
		// The list is cleared and the header hidden before refreshing, so rows and totals from the
		// old range never show under the new one.
		mShopInspectionRecordAdapter.clear();
		mHeadAdapter.setIsShow(false);
		startRefresh();
	}
	
	/**
	 * Filled by name from the response JSON via JsonParseUtils.buildObject; total_price is kept as
	 * text and num is the record count.
	 */
	private static class Info{
		String total_price;
		int num;
	}
	
	/**
	 * Returns one pre-inflated view for every position, and HideableAdapter's show flag decides
	 * whether the row appears at all.
	 */
	public static class HeadAdapter extends HideableAdapter{

		ShopInspectionRecordActivity mActivity;
		View mConvertView;
		TimeMenuActivityPlugin mTimeMenuActivityPlugin;
		
		@ViewInject(idString = "layoutTime")
		View mLayoutTime;
		@ViewInject(idString = "layoutHead")
		View mLayoutHead;
		
		/**
		 * Fields are injected from the inflated layout by id string; the time-range layout starts
		 * hidden, so only the today layout is visible until setValue runs.
		 */
		public HeadAdapter(ShopInspectionRecordActivity activity) {
			mActivity = activity;
			mConvertView = SystemUtils.inflate(activity, R.layout.shopinspection_adapter_head);
			FinalActivity.initInjectedView(this, mConvertView);
			
			mLayoutTime.setVisibility(View.GONE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
		
		public void setValue(Info value){
			if(mTimeMenuActivityPlugin == null){
				// Looked up lazily on the first setValue and then cached, because the plugin is
				// registered on the activity after this adapter is built.
				mTimeMenuActivityPlugin = WUtils.getSinglePlugin(mActivity, TimeMenuActivityPlugin.class);
			}
			// Index 0 or below shows the today layout with today's date, the count and the amount;
			// any other index shows the range label plus the count. Empty total_price shows plain
			// "0.00", while for example "12.50" shows as "12.50" followed by the yuan string,
			// since the suffix is only joined in the non-empty branch.
			if(mTimeMenuActivityPlugin.getSelectIndex() <= 0){
				mLayoutTime.setVisibility(View.GONE);
				mLayoutHead.setVisibility(View.VISIBLE);
				((TextView)mConvertView.findViewById(R.id.tvCollectName)).setText(R.string.today);
				((TextView)mConvertView.findViewById(R.id.tvTime)).setText(DateFormatUtils.format(XApplication.getFixSystemTime()/1000, DateFormatUtils.getDateFormat("yyyy-MM-dd")));
				((TextView)mConvertView.findViewById(R.id.tvNum)).setText(""+value.num);
				((TextView)mConvertView.findViewById(R.id.tvMoney))
					.setText(TextUtils.isEmpty(value.total_price)?"0.00":value.total_price+WUtils.getString(R.string.yuan));
			}else{
				mLayoutHead.setVisibility(View.GONE);
				mLayoutTime.setVisibility(View.VISIBLE);
				
				((TextView)mConvertView.findViewById(R.id.tvTimeX)).setText(ShopInspectionUtils.timeIndexToString(mTimeMenuActivityPlugin)
					+WUtils.getString(R.string.shopinspection_num)+":  ");
				((TextView)mConvertView.findViewById(R.id.tvNumX)).setText(""+value.num);
			}
		}
	}
}
