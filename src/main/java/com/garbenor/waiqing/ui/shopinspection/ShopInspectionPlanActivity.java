/*
 * Shows one day's shop-inspection plan for a chosen user. A month/week calendar picks the day, a
 * multi-level org/user list picks the user, and a grouped client list shows each client's sign-in
 * state. onCreate builds the tab buttons and registers the HTTP runners for the plan list and the
 * branch tree. onCreateLevelHandler installs the plan-list plugin, whose pull-to-refresh plugin
 * creates the group adapter and reads the in_turn_patrol flag after each successful refresh. That
 * flag and the group adapter's items decide whether the local user may sign an unfinished client,
 * and tapping a client or its sign view opens ShopInspectionFillActivity with the calendar day in
 * seconds.
 */
package com.garbenor.waiqing.ui.shopinspection;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.adapter.wrapper.PaddingLineAdapterWrapper;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.draft.DraftGroupValueLoaderActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.plan.HasPlanCalendarViewActivityPlugin;
import com.garbenor.waiqing.ui.a.plan.PlanClientGroupAdapter;
import com.garbenor.waiqing.ui.a.plan.PlanClientGroupProtocol;
import com.garbenor.waiqing.ui.a.plan.PlanClientProtocol;
import com.garbenor.waiqing.ui.a.plan.PlanListMultiLevelActivityPlugin;
import com.garbenor.waiqing.ui.a.plan.PlanListOrgAdapter;
import com.garbenor.waiqing.ui.a.plan.PlanOrgItem;
import com.garbenor.waiqing.ui.a.plan.PlanStatistic;
import com.garbenor.waiqing.ui.a.plan.PlanStatisticAdapter;
import com.garbenor.waiqing.ui.a.plan.PlanUtils;
import com.garbenor.waiqing.ui.a.plan.RouteManageActivity;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.PatrolParams;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.CalendarMonthWeekView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for user selection in the plan list, calendar day changes and
 * tab-button clicks, so each of these keeps the tab menu title or the launched screens in step
 * with mCurrentUid and the calendar day.
 */
public class ShopInspectionPlanActivity extends BaseUserMultiLevelActivity 
										implements PlanListMultiLevelActivityPlugin.OnPlanListUserSelectPlugin,CalendarMonthWeekView.OnTimeChooseListener
										,TabButtonClickActivityPlugin{
	
	private CalendarMonthWeekView mMonthView;
	/**
	 * Set only by onPlanListUserSelect; it is both the user whose plan is opened on item click and
	 * the id tested by IMKernel.isLocalUser to decide whether signing and drafts apply.
	 */
	private String mCurrentUid;
	private String mCurrentUName;
	/**
	 * Assigned when the pull-to-refresh plugin builds the group adapter; canSign reads all its
	 * items, so it must exist before any item is rendered or clicked.
	 */
	private ShopInspectionClientGroupAdapter mGroupAdapter;
	private DraftGroupValueLoaderActivityPlugin mDraftGroupValueLoader;
	/**
	 * Copied from PlanStatistic.in_turn_patrol on each successful plan-list refresh; while false,
	 * every unfinished client of the local user can be signed regardless of order.
	 */
	private boolean mbTurn;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addImageButtonInTitleRight(R.drawable.nav_btn_search_w);

        mMonthView = (CalendarMonthWeekView) findViewById(R.id.mv);
        mMonthView.addOnTimeChooseListener(this);
        
        // A plan type above zero marks a user who may manage plans; only such users get the
        // route-manage, edit and add tabs and the "add plan" empty text.
        boolean canMng = WUtils.getPlanType(this) > 0;
        
        getTabButtonAdapter().setAutoCombine(true);
        
        // Tab ids are the string of their title, which is what onTabButtonClicked and the
        // TabBtnEnableInfo entries compare against.
        getTabButtonAdapter().addItem(R.string.shopinspection_unplan,R.drawable.tab_btn_unplaned);
        if (canMng) {
            getTabButtonAdapter().addItem(R.string.plan_route_manage, R.drawable.tab_btn_path);
        }
        getTabButtonAdapter().addItem(
        		new TabButtonAdapter.TabButtonInfo(getString(R.string.map_mode), R.drawable.tab_btn_map).setCombineIcon(R.drawable.tab2_btn_map_b));
        if (canMng) {
        	// The first string is the id "edit" that the plan-list plugin enables by edit state,
        	// while the second string is the longer label shown to the user.
        	getTabButtonAdapter().addItem(new TabButtonAdapter.TabButtonInfo(getString(R.string.edit), 
                                                            getString(R.string.edit)+getString(R.string.shopinspection)+getString(R.string.plan),
                                                            R.drawable.tab_btn_edit)
                    								.setCombineIcon(R.drawable.tab2_btn_edit_b));
        	getTabButtonAdapter().addItem(new TabButtonAdapter.TabButtonInfo(getString(R.string.visit_plan_add),R.drawable.tab_btn_plus));
        }
        
        // Registering the activity itself lets its TabButtonClickActivityPlugin implementation
        // receive tab clicks through the plugin mechanism.
        registerPlugin(this);
        
    	// Draft loader for the "store_draft" group; the item adapter binds finished clients' name
    	// views to it so a saved draft can be shown on them.
    	mDraftGroupValueLoader = new DraftGroupValueLoaderActivityPlugin(this,"store_draft");

        // One response yields both the client groups and a PlanStatistic; the refresh handler
        // later pulls the PlanStatistic out with findReturnParam.
        mEventManager.registerEventRunner("/Patrol/PlanList",new SimpleGetListRunner(
                                                                        "/Patrol/PlanList",
                                                                            ShopInspectionClientGroup.class)
        																.addItemClass(PlanStatistic.class));
        
        
        // Loads the org levels as PlanOrgItem, the same class getItemClass reports; the plan-list
        // plugin fetches through this code via setGetOrgEventCode.
        mEventManager.registerEventRunner("/Patrol/Branch", new SimpleMultiLevelHttpRunner(
        													"/Patrol/Branch",PlanOrgItem.class));
        registerPlugin(new HasPlanCalendarViewActivityPlugin(mMonthView));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
        // The layout must contain R.id.mv, since onCreate looks the calendar up right after
        // super.onCreate inflates it.
        baseAttribute.mActivityLayoutId = R.layout.planvisit_activity;
	}

    @Override
    public LevelHandler onCreateLevelHandler() {
        
        PlanListMultiLevelActivityPlugin planListMlPlugin = new PlanListMultiLevelActivityPlugin(
        		new ShopInspectionPlanListPullToRefreshPlugin());
        // More and edit tabs follow the edit state, map mode stays enabled even for an empty plan
        // list, and any add, edit or delete plan event reloads everything.
        planListMlPlugin.setSearchInfo("/Patrol/SearchList")
                        .addTabBtnIdEnableByPlanList(new PlanListMultiLevelActivityPlugin.TabBtnEnableInfo(getString(R.string.more))
                        		.setEnableByEdit(true))
                        .addTabBtnIdEnableByPlanList(new PlanListMultiLevelActivityPlugin.TabBtnEnableInfo(getString(R.string.edit))
                        		.setEnableByEdit(true))
                        .addTabBtnIdEnableByPlanList(new PlanListMultiLevelActivityPlugin.TabBtnEnableInfo(getString(R.string.map_mode))
                        		.setEnableByPlanListSize(false))
                        .setUseViewType(true)
                        .setEditFinishStatusClient(false)
                        .bindRefreshAllEventCode("/Patrol/AddPlan")
                        .bindRefreshAllEventCode("/Patrol/EditPlan")
                        .bindRefreshAllEventCode("/Patrol/DelPlan")
                        .setGetOrgEventCode("/Patrol/Branch")
                        .setLaunchAddPlanActivityClass(ShopInspectionAddPlanActivity.class)
        				.setNoPlanNoResultText(getString(R.string.no_result_prefix)+getString(R.string.shopinspection)+getString(R.string.plan));
        
        // The plugin is registered before the base class creates its level handler.
        registerPlugin(planListMlPlugin);
        
        return super.onCreateLevelHandler();
    }

    @Override
    public Class<?> getItemClass() {
        return PlanOrgItem.class;
    }
	@Override
	public void onTimeChoosed(long time) {
		// A new calendar day changes the date part of the combined tab menu title.
		updateTabButtonMenuTitle();
	}

	@Override
	public void onPlanListUserSelect(String uid,String name) {
		mCurrentUid = uid;
		mCurrentUName = name;
		updateTabButtonMenuTitle();
	}
	
	/**
	 * Builds "name,date" plus the inspection-plan words; the calendar time is in milliseconds, so
	 * e.g. 1700000000000 is divided to 1700000000 seconds before formatting with the
	 * year-month-day pattern.
	 */
	private void updateTabButtonMenuTitle(){
		getTabButtonAdapter().setAutoCombineMenuTitle(mCurrentUName
														+","
														+DateFormatUtils.format(mMonthView.getCurrentTime()/1000, DateFormatUtils.getYMd())
														+getString(R.string.shopinspection)+getString(R.string.plan));
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo info) {
		// Returns true only for the three tabs handled here; any other tab (edit, add, more)
		// returns false and is left to other handlers.
		if(info.getId().equals(WUtils.getString(R.string.map_mode))){
			// The map screen gets the calendar time still in milliseconds, unlike the fill
			// screens, which get seconds.
			SystemUtils.launchActivity(this, LinePlanActivity.class, 
					LinePlanActivity.buildLaunchBundle(mMonthView.getCurrentTime(), 
					mCurrentUid));
			return true;
		}else if(info.getId().equals(WUtils.getString(R.string.plan_route_manage))){
			SystemUtils.launchActivity(this, RouteManageActivity.class);
            return true;
		}else if(info.getId().equals(WUtils.getString(R.string.shopinspection_unplan))){
			Bundle bundle = new Bundle();
			// An unplanned inspection is dated by the corrected current time in seconds, not by
			// the day selected in the calendar.
			bundle.putLong("day_time", XApplication.getFixSystemTime()/1000);
			SystemUtils.launchActivity(this, 
					ShopInspectionFillActivity.class,
					ShopInspectionUtils.buildFillPlanOutBundle(bundle));
			return true;
		}
		return false;
	}
	
    @Override
    public void onBuildHttpValues(HashMap<String, String> values) {
        super.onBuildHttpValues(values);
        // Every request built from buildHttpValues carries type=1, including the plan-list refresh
        // pushed by onPullDownToRefresh.
        values.put("type", "1");
    }
    
    @Override
    public void onClick(View v) {
		
    	super.onClick(v);
    	
    	// The sign view carries its client as tag, set by the item adapter whenever it is made
    	// visible, so the cast finds a client.
    	if(v.getId() == R.id.viewSign){
    		ShopInspectionClient client = (ShopInspectionClient) v.getTag();
    		PatrolParams params = client.createPatrolParams(mMonthView.getCurrentTime()/1000);
    		// Signing always fills for the local user, since the sign view is only shown when the
    		// selected user is the local one.
    		Bundle bundle = ShopInspectionUtils.buildFillBundle(params.patrol_cli_id, params.day_time, params.cli_id,
    				IMKernel.getLocalUser());
    		ShopInspectionUtils.setLaunchSignExtra(bundle);
    		SystemUtils.launchActivity(this, ShopInspectionFillActivity.class, bundle);
    	}
	}
    
    @Override
	protected BaseUserAdapter onCreateUserAdapter() {
    	return new PlanListOrgAdapter(this);
	}
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
        super.onItemClick(parent, view, position, id);
        // Items come from the group adapter as PosInfo; group heads are skipped and only client
        // rows open a form.
        Object obj = parent.getItemAtPosition(position);
        if(obj != null){
        	if(obj instanceof DataGroupAdapter.PosInfo<?, ?>){
        		DataGroupAdapter.PosInfo<?, ?> posinfo = (DataGroupAdapter.PosInfo<?, ?>) obj;
        		if(!posinfo.isHead()){
        			ShopInspectionClient item = (ShopInspectionClient) posinfo.item;
        			// A local user's unfinished client in turn-patrol mode that is out of order
        			// gets a notice dialog and no form; every other row opens the fill screen.
        			if(IMKernel.isLocalUser(mCurrentUid) && item.status == PlanClientProtocol.Status_NoFinish && isTurn() && !canSign(item)){
        				showYesNoDialog(R.string.sure, 0, R.string.shopinsepction_plan_sign_disable, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
        				return;
        			}
        			// Uses mCurrentUid, so a manager viewing another user opens that user's record
        			// for the calendar day in seconds.
        			SystemUtils.launchActivity(this, 
        					ShopInspectionFillActivity.class, 
        					ShopInspectionUtils.buildFillBundle(item.getId(),mMonthView.getCurrentTime()/1000,
        							item.cli_id,
                                    mCurrentUid));
        		}
        	}
        }
    }
    
    /**
     * Renders one client row; the group adapter wraps it in PaddingLineAdapterWrapper and calls it
     * through that wrapper.
     */
    class ShopInspectionClientAdapter extends SetBaseAdapter<ShopInspectionClient>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The click listener is attached once per inflated view; the client tag is refreshed
			// on every bind because rows are recycled.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.shopinspection_adapter_plan_client);
				SimpleViewHolder.get(convertView).findView(R.id.viewSign).setOnClickListener(ShopInspectionPlanActivity.this);
			}
			
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			ShopInspectionClient item = (ShopInspectionClient) getItem(position);
			
			TextView tvName = (TextView) holder.findView(R.id.tvName);
			View viewSign = holder.findView(R.id.viewSign);
			ImageView iv = (ImageView) holder.findView(R.id.iv);
			View viewInfo = holder.findView(R.id.viewInfo);
			
			tvName.setText(item.name);
			// status 1: not yet signed in
			if(item.status == PlanClientProtocol.Status_NoFinish){
				
				// Unfinished client: no info block, and the sign view appears only for the local
				// user, hidden in turn mode when the client is out of order.
				viewInfo.setVisibility(View.GONE);
				if(IMKernel.isLocalUser(mCurrentUid)){
					if(isTurn()){
						if(canSign(item)){
							viewSign.setVisibility(View.VISIBLE);
							viewSign.setTag(item);
						}else{
							viewSign.setVisibility(View.GONE);
						}
					}else{
						viewSign.setVisibility(View.VISIBLE);
						viewSign.setTag(item);
					}

					// Nearby clients get a right-side tag icon; the left icon is cleared, unlike
					// finished rows.
					tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, PlanUtils.isNearby(item) ? R.drawable.visit_tag_nearby : 0, 0);
				}else{
					viewSign.setVisibility(View.GONE);
					tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				iv.setVisibility(View.GONE);
				
				// A recycled view may still be bound to a draft from a finished row, so the
				// binding is dropped here.
				mDraftGroupValueLoader.removeBindView(tvName);
			}else{
				
				// Finished client: show arrival/leave times and the check icon, and hide the sign
				// view.
				viewInfo.setVisibility(View.VISIBLE);
				viewSign.setVisibility(View.GONE);
				iv.setVisibility(View.VISIBLE);

				holder.setText(R.id.tvTimeTable,
						ShopInspectionUtils.buildTimeTableShowString(item.arrive_shop_time, item.leave_shop_time));
				
				// The order line shows only for a positive order count, e.g. 3 orders at price
				// "120" give the count text, ", ", the money label, " 120" and the yuan word.
				if(item.order_num > 0){
					holder.show(R.id.tvOrder);
					StringBuffer sb = new StringBuffer();
					sb.append(WUtils.getString(R.string.shopinspection_record_order_num,item.order_num));
					sb.append(", ");
					sb.append(WUtils.getString(R.string.shopinspection_record_order_money)+" "+item.order_price+WUtils.getString(R.string.yuan));
					holder.setText(R.id.tvOrder, sb);
				}else{
					holder.hide(R.id.tvOrder);
				}
				
				// pat_type 2: unplanned inspection
				tvName.setCompoundDrawablesWithIntrinsicBounds(item.pat_type == PlanClientProtocol.PlanType_PlanOut?
																R.drawable.tour_unplanned : 0, 0, 0, 0);
				// The draft key combines the client id with the calendar day's zero-clock second,
				// so drafts from different days stay apart.
				if(IMKernel.isLocalUser(mCurrentUid)){
					//有可能是草稿
					mDraftGroupValueLoader.bindView(tvName, 
							ShopInspectionUtils.getDraftGroupId(
									item.getId(),WUtils.getDayZeroClockSecond(mMonthView.getCurrentTime())));
				}else{
					mDraftGroupValueLoader.removeBindView(tvName);
				}
			}
			// INVISIBLE rather than GONE keeps the row layout the same whether or not the client
			// is marked important.
			holder.setVisible(R.id.ivImportant, item.is_important ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
    	
    }
    
    /**
     * Reflects the last successful refresh; false before any refresh has returned a PlanStatistic.
     */
    public boolean isTurn(){
    	return mbTurn;
    }
    
    /**
     * Checks the client against every client of every group in the group adapter, so it depends on
     * mGroupAdapter being already created.
     */
    public boolean canSign(ShopInspectionClient client){
    	return PlanUtils.isSortRight(client, mGroupAdapter.getAllItem());
    }
    
    private class ShopInspectionPlanListPullToRefreshPlugin extends PlanListMultiLevelActivityPlugin.PlanListPullToRefreshPlugin{
    	
    	@Override
		public PlanStatisticAdapter onCreatePlanStatisticAdapter(BaseUserMultiLevelActivity self) {
    		return new ShopStatisticAdapter(self);
		}
    	
    	@Override
		public PlanClientGroupAdapter onCreatePlanClientGroupAdapter(BaseUserMultiLevelActivity self) {
			// Keeps the adapter in the activity so canSign can see all loaded clients.
			mGroupAdapter = new ShopInspectionClientGroupAdapter();
	    	mGroupAdapter.setItemAdaper(new ShopInspectionClientAdapter());
			return mGroupAdapter;
		}
    	
		@Override
    	protected void onAttachActivity(BaseUserMultiLevelActivity self) {
			super.onAttachActivity(self);
			
			// A sign event triggers a refresh of the plan list so new sign-ins show.
			ShopInspectionPlanActivity.this.registerActivityEventHandlerEx("/Patrol/Sign", new RefreshActivityEventHandler(this));

	        // The "add plan" empty text is used only for users allowed to manage plans.
	        if(WUtils.getPlanType(self) > 0)
	        	getContentStatusViewProvider().setNoResultText(ShopInspectionPlanActivity.this.getString(R.string.shopinspection_add_plan));
		}

		@Override
		public void onPullDownToRefresh() {
			// The refresh sends the activity's HTTP values, which include type=1 and whatever the
			// base class adds.
			pushEventRefresh("/Patrol/PlanList", new Object[]{ShopInspectionPlanActivity.this.buildHttpValues()});
		}
    	
    	@Override
    	protected void onRefreshEventEnd(Event event) {
    		// A failed refresh or one without statistics leaves mbTurn as it was; the flag is set
    		// before super runs, so anything super triggers already sees the new value.
    		if(event.isSuccess()){
    			PlanStatistic statistic = event.findReturnParam(PlanStatistic.class);
    	        if(statistic != null){
    	        	mbTurn = statistic.in_turn_patrol;
    	        }
    		}
    		super.onRefreshEventEnd(event);
    	}
    }
    
    private class ShopStatisticAdapter extends PlanStatisticAdapter{

		public ShopStatisticAdapter(Context context) {
			super(context);
			// Uses the inspection-specific finish text and a white card with 12dp padding on every
			// side.
			setFinishInfoResId(R.string.shopinspection_finish_info);
			mConvertView.setBackgroundResource(R.drawable.gen_list_withe);
			int padding = WUtils.dipToPixel(12);
			mConvertView.setPadding(padding, padding, padding, padding);
		}
		
		@Override
		public void setStatistic(PlanStatistic statistic) {
			super.setStatistic(statistic);
			// An unplanned count is appended to the finish text only when it is positive, e.g. 2
			// adds ", " plus the unplanned-count string for 2.
			if(statistic.unplanned_num > 0){
				mTextViewFinishInfo.append(", "+WUtils.getString(R.string.shopinspection_finish_unplaned_num,statistic.unplanned_num));
			}
		}
    	
    }
    
    /**
     * One group of clients in the plan-list response; type 1 marks a route, and any other value a
     * plain client group.
     */
    static class ShopInspectionClientGroup extends IDObject implements PlanClientGroupProtocol<ShopInspectionClient>{

		private static final long serialVersionUID = 1L;
		
		public String name;
		public int type;//1：路线，0:客户
		public String is_near;
		
		/**
		 * Starts as an empty list, so a response without cli_list still gives getDataItems a list
		 * to iterate.
		 */
		@JsonAnnotation(listItem = ShopInspectionClient.class)
		public List<ShopInspectionClient> cli_list = Collections.emptyList();

		public ShopInspectionClientGroup(String id) {
			super(id);
		}

		@Override
		public List<ShopInspectionClient> getDataItems() {
			return cli_list;
		}

		@Override
		public boolean isRoute() {
			return type == 1;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean isDelete() {
			// Groups here are never reported as deleted.
			return false;
		}
    }
    
    /**
     * Group list whose heads show the group name and whose client rows go through a padding-line
     * wrapper around the item adapter.
     */
    static class ShopInspectionClientGroupAdapter extends PlanClientGroupAdapter<ShopInspectionClient, ShopInspectionClientGroup>{
    	
    	private PaddingLineAdapterWrapper mPaddingLineAdapterWrapper;
    	
    	@Override
    	public DataGroupAdapter<ShopInspectionClient, ShopInspectionClientGroup> setItemAdaper(SetBaseAdapter<ShopInspectionClient> itemAdapter) {
    		// Wraps the item adapter with 16dp padding lines, including after the last row;
    		// getItemView uses this wrapper, so setItemAdaper must run before rows are drawn.
    		mPaddingLineAdapterWrapper = new PaddingLineAdapterWrapper(itemAdapter,WUtils.dipToPixel(16)
    				).setLastLineOnPadding(true);
    		return super.setItemAdaper(itemAdapter);
    	}

		@Override
		public View getGroupHeadView(ShopInspectionClientGroup group, int position, View convertView,
				ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.shopinspection_adapter_plan_client_group);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvName.setText(group.name);
			return convertView;
		}

		@Override
		public View getItemView(DataGroupAdapter.PosInfo<ShopInspectionClientGroup, ShopInspectionClient> posInfo,
				ShopInspectionClient item, int position, View convertView, ViewGroup parent) {
			return mPaddingLineAdapterWrapper.getView(position, convertView, parent);
		}
	}
}
