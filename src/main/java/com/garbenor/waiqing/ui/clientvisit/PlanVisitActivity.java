/*
 * Shows one user's visit plan as client groups (not yet visited, finished with an optional time,
 * deleted), with a month/week calendar that marks days holding plans, a header statistic and
 * per-row swipe buttons. onCreate registers HTTP runners keyed by their URL codes.
 * onCreateLevelHandler installs the plan-list plugin, whose pull-to-refresh plugin builds both
 * adapters and pushes list events; each successful refresh stores mHeadStatistic and redraws the
 * calendar. Swipe buttons push delete events or open the remark and remind screens. onEventRunEnd
 * and onActivityResult then patch the loaded PlanClient objects in place and notify the adapter.
 * mCurrentUid decides whether the viewer owns the plan, which gates reminders, the nearby tag and
 * the fill screen.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleIdRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.AlarmItem;
import com.garbenor.waiqing.AlarmItemManger;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.adapter.wrapper.PaddingLineAdapterWrapper;
import com.garbenor.waiqing.adapter.wrapper.SwipAdapterWrapper;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.plan.AddPlanVisitRemarkActivity;
import com.garbenor.waiqing.ui.a.plan.PlanClient;
import com.garbenor.waiqing.ui.a.plan.PlanClientGroupAdapter;
import com.garbenor.waiqing.ui.a.plan.PlanClientGroupProtocol;
import com.garbenor.waiqing.ui.a.plan.PlanDataContext;
import com.garbenor.waiqing.ui.a.plan.PlanDraftValueLoaderActivityPlugin;
import com.garbenor.waiqing.ui.a.plan.PlanListMultiLevelActivityPlugin;
import com.garbenor.waiqing.ui.a.plan.PlanListOrgAdapter;
import com.garbenor.waiqing.ui.a.plan.PlanOrgItem;
import com.garbenor.waiqing.ui.a.plan.PlanStatistic;
import com.garbenor.waiqing.ui.a.plan.PlanStatisticAdapter;
import com.garbenor.waiqing.ui.a.plan.PlanUtils;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.CalendarMonthWeekView;
import com.garbenor.waiqing.view.MonthView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * Registers itself as a plugin in onCreate, so tab clicks, plan-list user selection and the
 * calendar's day-view callback all reach this activity.
 */
public class PlanVisitActivity extends BaseUserMultiLevelActivity implements MonthView.OnDayViewUpdater, 
	TabButtonClickActivityPlugin,
	PlanListMultiLevelActivityPlugin.OnPlanListUserSelectPlugin,PlanListMultiLevelActivityPlugin.OnPlanListVisibleChangePlugin,PlanListMultiLevelActivityPlugin.OnPlanListRefreshPlugin{
	
	/**
	 * Calendar whose day cells are redrawn through onUpdateDayView after every successful refresh.
	 */
	private CalendarMonthWeekView mMonthWeekView;
	/**
	 * Assigned when the pull-to-refresh plugin creates it; the delete-client handler pushes
	 * updated counts through it.
	 */
	private HeadStatisticAdapter mHeadStatisticAdapter;
	/**
	 * Stays null until onCreatePlanClientGroupAdapter runs; the tab and activity-result paths
	 * check it before use.
	 */
	private PlanVisitSectionAdapter mPlanVisitSectionAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CalendarMonthWeekView monthWeekView = (CalendarMonthWeekView)findViewById(R.id.mv);
		// Day views are passed to onUpdateDayView, which toggles the plan dot from mHeadStatistic.
		monthWeekView.addOnDayViewUpdater(this);
		mMonthWeekView = monthWeekView;
		
		// Replaces the base tab buttons; onTabButtonClicked identifies buttons by comparing their
		// id to the resolved label strings.
		getTabButtonAdapter().clear();
		getTabButtonAdapter().addItem(R.string.visit_plan_out_plan, R.drawable.tab_btn_unplaned);
		getTabButtonAdapter().addItem(R.string.route, R.drawable.tab_btn_map);
		getTabButtonAdapter().addItem(R.string.edit, R.drawable.tab_btn_edit);
		getTabButtonAdapter().addItem(R.string.visit_plan_add, R.drawable.tab_btn_plus);
		
		registerPlugin(this);
		// The draft loader is kept so PlanVisitAdapter can bind and unbind draft markers on client
		// names.
		registerPlugin(mDraftValueLoader = new PlanDraftValueLoaderActivityPlugin(this));
		
		// Each runner is registered under the URL it calls, so pushing an event with that URL as
		// the code runs it. The list runner reads the "item" array into PlanVisitSection and also
		// parses a PlanStatistic, which onRefreshEventEnd picks up.
		mEventManager.registerEventRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitList,
				new SimpleGetListRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitList, PlanVisitSection.class).jsonListKey("item")
				.addItemClass(PlanStatistic.class));
		// Returns organisation items plus a parsed ClientVisitSetup; see GetOrgRunner.
		mEventManager.registerEventRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitOrg, 
				new GetOrgRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitOrg));
		// Id-based runners; onEventRunEnd reads the same id back with findParam(String.class) to
		// find the affected client.
		mEventManager.registerEventRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitSetImportant,
				new SimpleIdRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitSetImportant));
		mEventManager.registerEventRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitDeleteClient,
				new SimpleIdRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitDeleteClient));
		// Takes the HTTP map built in onActivityResult ("id", plus "time" in seconds when a
		// reminder is set).
		mEventManager.registerEventRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitSetRemindTime,
				new SimpleRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitSetRemindTime));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// This layout supplies the R.id.mv calendar that onCreate looks up.
		baseAttribute.mActivityLayoutId = R.layout.planvisit_activity;
	}
	
	@Override
	public LevelHandler onCreateLevelHandler() {
		// The pull-to-refresh plugin is kept in a field so onClick can later scroll the list.
		// Deleting, adding or modifying a plan, or deleting a client, triggers a full refresh when
		// the event ends. Edit is enabled only when the plan list's "is_can_edit" allows it, and
		// route is enabled by the plan list.
		mPlanListPullToRefreshPlugin = new PlanVisitMultiLevelPullToRefreshPlugin();
		registerPlugin(new PlanListMultiLevelActivityPlugin(mPlanListPullToRefreshPlugin)
		.bindRefreshAllEventCode(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitDeletePlan)
		.bindRefreshAllEventCode(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitAddPlan)
		.bindRefreshAllEventCode(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitModifyPlan)
		.bindRefreshAllEventCode(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitDeleteClient) // 拜访计划，删除客户后刷新
		.setGetOrgEventCode(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitOrg)
		.setSearchInfo(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitSearch)
		.setLaunchAddPlanActivityClass(PlanVisitAddActivity.class)
		.addTabBtnIdEnableByPlanList(new PlanListMultiLevelActivityPlugin.TabBtnEnableInfo(getString(R.string.edit))
		.setEnableByEdit(true)
		.setEnableByEditKey("is_can_edit"))
		.addTabBtnIdEnableByPlanList(WUtils.getString(R.string.route)));
		return super.onCreateLevelHandler();
	}
	
	@Override
	public Class<?> getItemClass() {
		return PlanOrgItem.class;
	}
	
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter, TabButtonAdapter.TabButtonInfo info) {
		// The out-of-plan button opens the fill screen. Route needs both the loaded sections and a
		// statistic, and forwards every section, the current uid and the same HTTP values so the
		// route screen matches this list. Other buttons return false so other handlers can take
		// them.
		if(info.getId().equals(getString(R.string.visit_plan_out_plan))){
			FunUtils.launchFillActivity(this, WUtils.getFunId(this));
		}else if(info.getId().equals(getString(R.string.route))){
			if(mPlanVisitSectionAdapter != null && mHeadStatistic != null){
				Bundle bundle = PlanVisitRouteActivity.buildLaunchBundle(mPlanVisitSectionAdapter.getAllItem(), mCurrentUid);
				ActivityValueTransfer.addAllHttpMapValue(bundle, buildHttpValues());
				SystemUtils.launchActivity(this, PlanVisitRouteActivity.class, bundle);
			}
		}else {
			return false;
		}
		
		return true;
	}
	
	/**
	 * User whose plan is shown, set on each user selection; IMKernel.isLocalUser on it decides
	 * owner-only features.
	 */
	private String mCurrentUid;
	private PlanDraftValueLoaderActivityPlugin mDraftValueLoader;
	
	@Override
	public void onPlanListUserSelect(String uid, String name) {
		mCurrentUid = uid;
	}
	
	@Override
	public void onPlanListRefresh() {
		
	}
	
	@Override
	public void onPlanListVisibleChanged(boolean visible) {
		
	}

	/**
	 * Used by onClick to jump the list to the deleted section.
	 */
	private PlanListMultiLevelActivityPlugin.PlanListPullToRefreshPlugin mPlanListPullToRefreshPlugin;
	
	@Override
	public void onUpdateDayView(long timeInMillis, View view) {
		// has_plan holds day starts in seconds as strings. A day at 1,700,000,000,000 ms is looked
		// up as "1700000000". Before the first refresh, views are left untouched.
		if(mHeadStatistic != null){
			view.findViewById(R.id.ivDot).setVisibility(mHeadStatistic.has_plan.contains(String.valueOf(timeInMillis / 1000)) ? View.VISIBLE : View.GONE);
		}	
	}
	
	/**
	 * Lets the parent parse the organisation items and keeps its return flag. It also adds a
	 * ClientVisitSetup parsed from the same JSON as an extra return parameter.
	 */
	static class GetOrgRunner extends SimpleMultiLevelHttpRunner{

		public GetOrgRunner(String eventCode) {
			super(eventCode,PlanOrgItem.class);
		}
		
		@Override
		protected boolean onHandleReturnParam(Event event, JSONObject jsonObj)
				throws Exception {
			boolean flag = super.onHandleReturnParam(event, jsonObj);
			
			ClientVisitSetup setup = new ClientVisitSetup();
			event.addReturnParam(JsonParseUtils.parseAll(jsonObj, setup));
			
			return flag;
		}
		
	}
	
	/**
	 * Sends clicks on the delete-count text to the activity's onClick, which scrolls to the
	 * deleted section.
	 */
	private class HeadStatisticAdapter extends PlanStatisticAdapter{
		public HeadStatisticAdapter(Context context) {
			super(context);
			mTextViewDeleteNum.setOnClickListener(PlanVisitActivity.this);
		}
		
		@Override
		public void setStatistic(PlanStatistic statistic) {
			super.setStatistic(statistic);
		}
		
	}

	/**
	 * Null until the first successful refresh. It supplies has_plan for the calendar, plan_num and
	 * del_num for the header, plan_id for alarm ids, and the "is_can_edit" property for swipe
	 * buttons.
	 */
	private PlanStatistic mHeadStatistic;
	
	/**
	 * One group from the list response. Type 1 is not visited, type 2 is finished with an optional
	 * time, and anything else is drawn as deleted, though isDelete is true only for 3. planvisits
	 * defaults to an empty immutable list so groups without "list" still iterate; the locally
	 * built deleted group gets an ArrayList because clients are inserted into it.
	 */
	static class PlanVisitSection implements PlanClientGroupProtocol<PlanClient>{
		
		int type;
		@JsonAnnotation(jsonKey="list",listItem=PlanClient.class)
		List<PlanClient> planvisits = Collections.emptyList();
		String time;
		@Override
		public List<PlanClient> getDataItems() {
			return planvisits;
		}

		@Override
		public String getId() {
			return null;
		}

		@Override
		public String getName() {
			return time;
		}

		@Override
		public boolean isDelete() {
			return type == 3;
		}

		@Override
		public boolean isRoute() {
			return false;
		}
		
	}
	
	/**
	 * Fields are filled by FinalActivity.initInjectedView, which matches each idString against the
	 * swipe layout.
	 */
	private static class SwipViewHolder{
		@ViewInject(idString="tvDelete")
		TextView mTextViewDelete;
		@ViewInject(idString="tvImportant")
		TextView mTextViewImportant;
		@ViewInject(idString="tvRemind")
		TextView mTextViewRemind;
	}
	
	/**
	 * Renders group heads itself and renders client rows through a swipe wrapper inside a
	 * padding-line wrapper, while handling clicks on the swipe buttons.
	 */
	private class PlanVisitSectionAdapter extends PlanClientGroupAdapter<PlanClient, PlanVisitSection>
		implements SwipAdapterWrapper.SwipeLayoutUpdater,View.OnClickListener{
		
		private PaddingLineAdapterWrapper mPaddingLineAdapterWrapper;
		private SwipAdapterWrapper mSwipAdapterWrapper;
		
		@Override
		public DataGroupAdapter setItemAdaper(SetBaseAdapter<PlanClient> adapter) {
			// Chain: raw item adapter, then swipe wrapper (adds planvisit_swipe and calls back
			// here), then padding-line wrapper with a 16dp inset. getItemView renders through the
			// outer wrapper, while super receives the raw adapter.
			mSwipAdapterWrapper = new SwipAdapterWrapper(adapter).setSwipLayoutId(R.layout.planvisit_swipe);
			mSwipAdapterWrapper.setSwipeLayoutUpdater(this);
			mPaddingLineAdapterWrapper = new PaddingLineAdapterWrapper(mSwipAdapterWrapper, WUtils.dipToPixel(16));
			mPaddingLineAdapterWrapper.setJustLinePadding(true);
			
			return super.setItemAdaper(adapter);
		}
		
		@Override
		public void onInitSwipeLayout(SwipAdapterWrapper adapterWrapper,
				View swipeView) {
			SwipViewHolder holder = new SwipViewHolder();
			FinalActivity.initInjectedView(holder, swipeView);
			holder.mTextViewDelete.setOnClickListener(this);
			holder.mTextViewImportant.setOnClickListener(this);
			holder.mTextViewRemind.setOnClickListener(this);
			// The holder is stored under the R.id.tvImportant key so onUpdateSwipeLayout can fetch
			// it from recycled swipe views.
			swipeView.setTag(R.id.tvImportant, holder);
		}
		
		@Override
		public void onUpdateSwipeLayout(SwipAdapterWrapper adapterWrapper,
				View swipeView, Object object) {
			// Only pending clients (status 1) get actions. Delete and remark need "is_can_edit",
			// and remind needs the plan owner. mHeadStatistic must already be loaded here.
			PlanClient planClient = (PlanClient)object;
			SwipViewHolder holder = (SwipViewHolder)swipeView.getTag(R.id.tvImportant);
			
			if(planClient.status == 1){
				holder.mTextViewDelete.setVisibility(mHeadStatistic.getPropertys().getBooleanValue("is_can_edit") ? View.VISIBLE : View.GONE);
				// Tags carry the PlanClient so onClick knows which client a button belongs to.
				holder.mTextViewDelete.setTag(object);
				
				holder.mTextViewImportant.setTag(object);
				if(!mHeadStatistic.getPropertys().getBooleanValue("is_can_edit")){
					holder.mTextViewImportant.setVisibility(View.GONE);
				}else{
					holder.mTextViewImportant.setVisibility(View.VISIBLE);
					// The label switches between edit and fill depending on whether a remark
					// exists; the colour is the same in both cases.
					if(!TextUtils.isEmpty(planClient.remark)){
						holder.mTextViewImportant.setText(R.string.visit_edit_remark);
						holder.mTextViewImportant.setBackgroundColor(0xffb9db84);
					}else{
						holder.mTextViewImportant.setText(R.string.visit_fill_remark);
						holder.mTextViewImportant.setBackgroundColor(0xffb9db84);
					}
				}
				if(IMKernel.isLocalUser(mCurrentUid)){// 只有本人的拜访计划可以设置提醒
					holder.mTextViewRemind.setVisibility(View.VISIBLE);
					holder.mTextViewRemind.setTag(object);
				}else{
					holder.mTextViewRemind.setVisibility(View.GONE);
				}
			}else{// 非未完成，不显示后面的按钮
				holder.mTextViewDelete.setVisibility(View.GONE);
				holder.mTextViewImportant.setVisibility(View.GONE);
				holder.mTextViewRemind.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Time of the last remark launch; a second click within 500 ms is dropped so the remark
		 * screen opens only once.
		 */
		private long currentTime;
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.tvDelete){
				final PlanClient planClient = (PlanClient)v.getTag();
				// Deletion needs confirmation; onEventRunEnd then moves the client to the deleted
				// group.
				showYesNoDialog(R.string.ok, R.string.cancel, R.string.visit_plan_delete_client_dialog_msg, new PositveButtonDialogClickListener() {
					@Override
					public void onPositiveButtonClicked(DialogInterface dialog) {
						pushEvent(ClientVisitUtils.getUrlProvider(WUtils.getFunId(PlanVisitActivity.this)).PlanVisitDeleteClient, planClient.getId());
					}
				});
				
			}else if(id == R.id.tvImportant){
				if(System.currentTimeMillis() - currentTime < 500){
					return;
				}
				currentTime = System.currentTimeMillis();
				PlanClient planClient2 = (PlanClient)v.getTag();
				SystemUtils.launchActivityForResult(PlanVisitActivity.this, AddPlanVisitRemarkActivity.class, AddPlanVisitRemarkActivity.buildBundle(planClient2.getId(),planClient2.remark), mRequestCodeAddRemark);
			}else if(id == R.id.tvRemind){
				PlanClient planClient3 = (PlanClient)v.getTag();
				// The client is parked on the activity tag so onActivityResult knows which client
				// the chosen time belongs to. alert_time is in seconds, so 1,700,000,000 becomes
				// 1,700,000,000,000 ms for the chooser.
				setTag(planClient3);
				Bundle bundle = new Bundle();
				bundle.putLong("time", planClient3.alert_time * 1000);
				SystemUtils.launchActivityForResult(PlanVisitActivity.this, ChooseRemindTimeActivity.class, bundle, mRequestCodeChooseRemindTime);
			}
			// Every button click also closes all open swipe rows.
			mSwipAdapterWrapper.closeAllItems();
		}
		
		@Override
		public View getGroupHeadView(PlanVisitSection t, int position,
				View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.planvisit_section_adapter);
			}
			TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
			
			// Each head shows its client count; type 2 prefixes its time when one is present.
			if(1 == t.type){
				tvName.setText(WUtils.getString(R.string.visit_plan_not_visit_num, t.planvisits.size()));
				tvName.setBackgroundResource(R.drawable.visit_title_blue);
			}else if(2 == t.type){
				StringBuilder sb = new StringBuilder();
				if(!TextUtils.isEmpty(t.time)){
					sb.append(t.time);
				}
				sb.append(WUtils.getString(R.string.visit_plan_finish_num, t.planvisits.size()));
				tvName.setText(sb);
				tvName.setBackgroundResource(R.drawable.visit_title_green);
			}else{
				tvName.setText(WUtils.getString(R.string.visit_plan_delete_num, t.planvisits.size()));
				tvName.setBackgroundResource(R.drawable.visit_title_gray);
			}
			return convertView;
		}

		@Override
		public View getItemView(DataGroupAdapter.PosInfo<PlanVisitSection, PlanClient> posInfo,
				PlanClient t, int position, View convertView, ViewGroup parent) {
			// Every group except the last hides its final divider. With three groups, indices 0
			// and 1 hide it and index 2 keeps it.
			mPaddingLineAdapterWrapper.setHideLastLine(posInfo.groupIndex != getGroupCount() - 1);// 分区间无 line
			return mPaddingLineAdapterWrapper.getView(position, convertView, parent);
		}

	}
	
	/**
	 * Client row: name, optional remark line, reminder time, status icon, important star, nearby
	 * tag, and grey text for deleted clients.
	 */
	private class PlanVisitAdapter extends SetBaseAdapter<PlanClient>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.planvisit_adapter);
			}
			PlanClient cv = (PlanClient)getItem(position);
			
			TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
			ImageView ivSelect = (ImageView)convertView.findViewById(R.id.ivSelect);
			TextView tvAlarmTime = (TextView)convertView.findViewById(R.id.tvAlarmTime);
			TextView tvRemark = (TextView)convertView.findViewById(R.id.tvRemark);
			
			tvName.setText(cv.name);
			if(TextUtils.isEmpty(cv.remark)){
				tvRemark.setVisibility(View.GONE);
			}else{
				tvRemark.setVisibility(View.VISIBLE);
				tvRemark.setText(WUtils.getString(R.string.remark) + ": " + cv.remark);
			}
			
			boolean nearBy = false;
			// Pending rows show a nearby tag only on the viewer's own plan and bind the draft
			// marker to the client id. Other rows unbind it so a recycled name view shows no stale
			// draft.
			if(cv.status == 1){
				if(IMKernel.isLocalUser(mCurrentUid)){
					nearBy = PlanUtils.isNearby(cv);
				}
				ivSelect.setVisibility(View.GONE);
				// An alert_time of 0 means no reminder is set.
				if(cv.alert_time == 0){
					tvAlarmTime.setVisibility(View.GONE);
				}else{
					tvAlarmTime.setVisibility(View.VISIBLE);
					tvAlarmTime.setText(DateFormatUtils.format(cv.alert_time, DateFormatUtils.getBarsMd()));
				}
				mDraftValueLoader.bindView(tvName, cv.getId());
			}else{
				
				ivSelect.setVisibility(View.VISIBLE);
				// Finished rows show the done icon; other non-pending rows clear the image so
				// recycled views do not keep it.
				if(cv.status == 2){
					ivSelect.setImageResource(R.drawable.visit_icon_done);
				}else{
					ivSelect.setImageDrawable(null);
				}
				
				tvAlarmTime.setVisibility(View.GONE);
				
				mDraftValueLoader.removeBindView(tvName);
			}
			// The left drawable is the star when the client is important, the right is the nearby
			// tag; 0 means no drawable.
			tvName.setCompoundDrawablesWithIntrinsicBounds(cv.is_important ? R.drawable.visit_icon_star_s : 0, 0, nearBy ? R.drawable.visit_tag_nearby : 0, 0);
			
			if(cv.status == 3){
				SystemUtils.setTextColorResId(tvName, R.color.gray);
			}else{
				SystemUtils.setTextColorResId(tvName, R.color.normal_black);
			}
			
			return convertView;
		}
		
	}
	
	private class PlanVisitMultiLevelPullToRefreshPlugin extends PlanListMultiLevelActivityPlugin.PlanListPullToRefreshPlugin{
		
		@Override
		protected void onAttachActivity(BaseUserMultiLevelActivity activity) {
			super.onAttachActivity(activity);
			// Refreshes the plan list whenever a ClientVisitAdd event ends.
			PlanVisitActivity.this.registerActivityEventHandlerEx(ClientVisitUtils.getUrlProvider(WUtils.getFunId(activity)).ClientVisitAdd, new RefreshActivityEventHandler(this));
			
			this.getContentStatusViewProvider().setNoResultText(PlanVisitActivity.this.getString(R.string.visit_plan_week_no_result));
		}
		
		@Override
		public PlanStatisticAdapter onCreatePlanStatisticAdapter(BaseUserMultiLevelActivity activity) {
			// Keeps the created adapter in the activity field for later statistic updates.
			return mHeadStatisticAdapter = new HeadStatisticAdapter(activity);
		}
		
		@Override
		public PlanClientGroupAdapter onCreatePlanClientGroupAdapter(BaseUserMultiLevelActivity activity) {
			mPlanVisitSectionAdapter = new PlanVisitSectionAdapter();
			// setItemAdaper builds the wrapper chain around this row adapter.
			mPlanVisitSectionAdapter.setItemAdaper(new PlanVisitAdapter());
			return mPlanVisitSectionAdapter;
		}
		
		@Override
		public void onPullDownToRefresh() {
			// Pull-down and load-more both hit the list URL with the activity's current HTTP
			// values.
			pushEventRefresh(ClientVisitUtils.getUrlProvider(WUtils.getFunId(mActivity)).PlanVisitList, PlanVisitActivity.this.buildHttpValues());
		}
		
		@Override
		public void onStartLoadMore(XEndlessAdapter endlessAdapter) {
			pushEventLoad(ClientVisitUtils.getUrlProvider(WUtils.getFunId(mActivity)).PlanVisitList, PlanVisitActivity.this.buildHttpValues());
		}
		
		@Override
		protected void onRefreshEventEnd(Event event) {
			// On success it stores the new statistic, redraws the calendar so the dots follow
			// has_plan, and closes swipe rows left open on recycled items.
			super.onRefreshEventEnd(event);
			if(event.isSuccess()){
				mHeadStatistic = event.findReturnParam(PlanStatistic.class);
				mMonthWeekView.updateMonthView();
				if(mPlanVisitSectionAdapter != null){
					mPlanVisitSectionAdapter.mSwipAdapterWrapper.closeAllItems();
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Heads are ignored. Finished clients open the visit record. Pending clients open the fill
		// screen on the viewer's own plan, otherwise the record. Other statuses do nothing.
		super.onItemClick(parent, view, position, id);
		
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof DataGroupAdapter.PosInfo<?, ?>){
			DataGroupAdapter.PosInfo<?, ?> posInfo = (DataGroupAdapter.PosInfo<?, ?>)obj;
			if(!posInfo.isHead()){
				PlanClient planClient = (PlanClient)posInfo.item;
				if(planClient.status == 2){
					ClientVisitUtils.launchClientVisitRecordActivity(PlanVisitActivity.this, WUtils.getFunId(this), planClient.cli_id, planClient.name);
				}else if(planClient.status == 1){
					if(IMKernel.isLocalUser(mCurrentUid)){
						ClientVisitUtils.launchPlanVisitFillActivity(PlanVisitActivity.this, planClient);
					}else{
						ClientVisitUtils.launchClientVisitRecordActivity(PlanVisitActivity.this, WUtils.getFunId(this), planClient.cli_id, planClient.name);
					}
				}
			}
		}
	}

	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		// The user list shows completed counts with the weekly plan-count label.
		return new PlanListOrgAdapter(this).setShowCompleteNum(true).setPlanNumStringId(R.string.visit_plan_week_num);
	}

	/**
	 * Linear scan returning the first client whose id matches, or null. With remove set, it
	 * deletes the client from its group and returns at once, so the loop never continues over a
	 * modified list.
	 */
	public PlanClient findPlanVisit(String id,boolean remove){
		for(PlanVisitSection visitSection : mPlanVisitSectionAdapter.getAllItem()){
			for(PlanClient planClient : visitSection.planvisits){
				if(planClient.getId().equals(id)){
					if(remove){
						visitSection.planvisits.remove(planClient);
					}
					return planClient;
				}
			}
		}
		return null;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// The request's HashMap parameters carry the new "is_important" value, which is copied
		// onto the loaded client.
		if(event.isEventCode(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitSetImportant)){
			if(event.isSuccess()){
				final String id = event.findParam(String.class);
				PlanClient planClient = findPlanVisit(id, false);
				if(planClient != null){
					HashMap<String, String> values = event.findParam(HashMap.class);
					planClient.is_important = WUtils.httpValueToBoolean(values.get("is_important"));
					mPlanVisitSectionAdapter.notifyDataSetChanged();
				}
			}
		}else if(event.isEventCode(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitDeleteClient)){
			if(event.isSuccess()){
				final String id = event.findParam(String.class);
				// The client is removed from its group, marked status 3 and put first in the
				// deleted group, which is created and appended when missing. Counts shift by one,
				// for example plan_num 5 and del_num 0 become 4 and 1.
				PlanClient planClient = findPlanVisit(id, true);
				if(planClient != null){
					planClient.status = 3;
					
					PlanVisitSection deleteVisitSection = null;
					for(PlanVisitSection visitSection : mPlanVisitSectionAdapter.getAllItem()){
						if(visitSection.type == 3){
							deleteVisitSection = visitSection;
							break;
						}
					}
					if(deleteVisitSection == null){
						deleteVisitSection = new PlanVisitSection();
						deleteVisitSection.planvisits = new ArrayList<PlanClient>();
						deleteVisitSection.type = 3;
			
						mPlanVisitSectionAdapter.addItem(deleteVisitSection);
					}
					
					mHeadStatistic.plan_num --;
					mHeadStatistic.del_num ++;
					mHeadStatisticAdapter.setStatistic(mHeadStatistic);
					
					deleteVisitSection.planvisits.add(0, planClient);
					mPlanVisitSectionAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Scrolls to the deleted group's head; a negative position means no such group, so nothing
		// moves. Other clicks go to the base class.
		if(v.getId() == R.id.tvDeleteNum){
			// 定位到已删除分区
			int position = mPlanVisitSectionAdapter.getPosition(new DataGroupAdapter.ItemFinder<PlanVisitSection, PlanClient>() {
				@Override
				public boolean isFindGroup(PlanVisitSection section) {
					return section.type == 3;
				}

				@Override
				public boolean isFindItem(PlanClient planClient) {
					return false;
				}
			});
			if(position >= 0){
				mPlanListPullToRefreshPlugin.setPlanListSelection(position);
			}
		}else{
			super.onClick(v);
		}
	}
	
	/**
	 * Request codes that tell the remind-time and remark results apart in onActivityResult.
	 */
	private int mRequestCodeChooseRemindTime = generateRequestCode();
	private final int mRequestCodeAddRemark = 10002;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With "clear" set, the reminder is zeroed, only the id is sent and the local alarm is
		// removed. Otherwise "result" is in ms: 1,700,000,060,000 is sent and stored as
		// 1,700,000,060 s, and a local alarm is scheduled with the client's context.
		if(requestCode == mRequestCodeChooseRemindTime){
			if(resultCode == RESULT_OK){
				Object object = getTag();
				if(object != null && object instanceof PlanClient){
					
					PlanClient planClient = (PlanClient)object;
					// The alarm id is computed before the change so removal uses the same id the
					// alarm was added under.
					String alamItemId = getAlarmItemId(planClient);
					if(data.getBooleanExtra("clear", false)){
						planClient.alert_time = 0;
						pushEventNoProgress(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitSetRemindTime,
								new HttpMapValueBuilder().put("id", planClient.getId()).build());
						AlarmItemManger.getInstance().removeAlarm(ClientVisitUtils.getAlarmItemTableName(WUtils.getFunId(this)), alamItemId,null);
					}else{
						long time = data.getLongExtra("result", 0);
						pushEventNoProgress(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitSetRemindTime,
								new HttpMapValueBuilder().put("id", planClient.getId()).put("time",time / 1000).build());
						planClient.alert_time = time / 1000;
						AlarmItem alarmItem = ClientVisitUtils.buildAlarmItem(alamItemId, time,
																new PlanDataContext(planClient.cli_id, planClient.name, planClient.getId())
																.setRemark(planClient.remark));
						AlarmItemManger.getInstance().addAlarm(ClientVisitUtils.getAlarmItemTableName(WUtils.getFunId(this)), alarmItem,null);
					}
					if(mPlanVisitSectionAdapter != null){
						mPlanVisitSectionAdapter.notifyDataSetChanged();
					}
				}
			}
		}else if(requestCode == mRequestCodeAddRemark){
			if(resultCode == RESULT_OK){
				// The returned DataContext id selects the client, and its showString becomes the
				// new remark.
				DataContext dataContext = (DataContext)data.getSerializableExtra("result");
				PlanClient planClient = findPlanVisit(dataContext.getId(), false);
				if(planClient != null){
					planClient.remark = dataContext.showString;
					mPlanVisitSectionAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Once a statistic is loaded, the alarm id combines plan_id with the client id. Before that,
	 * the plain client id is used, so ids made before and after a refresh can differ.
	 */
	public String getAlarmItemId(PlanClient planClient){
		if(mHeadStatistic == null){
			return planClient.getId();
		}else{
			return ClientVisitUtils.getAlarmItemId(mHeadStatistic.plan_id, planClient.getId());
		}
	}
}
