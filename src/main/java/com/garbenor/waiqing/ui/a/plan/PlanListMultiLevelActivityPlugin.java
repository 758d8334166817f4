/*
 * Shows a visit-plan list for one chosen user beside a multi-level organisation tree, with a
 * month/week calendar setting the time range. A user can be chosen from the intent, from a level
 * item click or from a search result. Every route goes through addPlanVisitLevel, which stores the
 * current uid and name and marks the plan list as showing. The first time, it registers the
 * pull-to-refresh plugin and adds its view; later calls only refresh it. Each request takes its
 * time range and uid from onAddHttpParam. When a request ends, PlanListPullToRefreshPlugin writes
 * the statistic and client groups back into this plugin's adapters and enables or disables the tab
 * buttons. Calendar changes and bound event codes call refreshAll.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimpleAdapterCreator;
import com.garbenor.common.pulltorefresh.SimpleAdapterEmptyChecker;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseActivity.ActivityEventHandler;
import com.garbenor.core.BaseActivity.TitleRightButtonClickActivityPlugin;
import com.garbenor.core.ContentStatusViewProvider;
import com.garbenor.core.Event;
import com.garbenor.core.SimpleContentStatusViewProvider;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.TipItem;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.adapter.DataGroupAdapter.ItemFinder;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.BtnNoResultViewProvider;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.LocationHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserLookActivity;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserLookActivity.onHandleSetupInfoPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity.AddLevelOnCreatePlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity.LevelCountPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity.LevelDataEventCodePlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity.LevelHandler;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity.LevelInfo;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity.MultiLevelPullToRefreshPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity.OnCreateLevelHandlerPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity.OnMultiLevelItemClickPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity.OnViewClickPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserSetupActivity.SetupInfo;
import com.garbenor.waiqing.ui.a.multilevel.UserInfoMultLevelHandler;
import com.garbenor.waiqing.ui.a.plan.PlanSearchActivity.Client;
import com.garbenor.waiqing.ui.a.plan.PlanSearchActivity.User;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.TabButtonInfo;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.CalendarMonthWeekView;
import com.garbenor.waiqing.view.CalendarMonthWeekView.OnCollapseChangeListener;
import com.garbenor.waiqing.view.CalendarMonthWeekView.OnTimeChooseListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanListMultiLevelActivityPlugin extends ActivityPlugin<BaseUserMultiLevelActivity>
		implements onHandleSetupInfoPlugin,AddLevelOnCreatePlugin,OnMultiLevelItemClickPlugin,
		OnCreateLevelHandlerPlugin,HttpParamActivityPlugin,OnTimeChooseListener,TabButtonClickActivityPlugin,
		LevelCountPlugin,LevelDataEventCodePlugin,OnViewClickPlugin,ActivityEventHandler,TitleRightButtonClickActivityPlugin{

	/**
	 * One tab button whose enabled state follows the plan list. enablePlanListTabBtns checks
	 * enableByUserId first, then enableByEdit, and otherwise enables the button.
	 * disablePlanListTabBtns looks only at enableByPlanListSize, and only while the plan list is
	 * showing.
	 */
	public static class TabBtnEnableInfo{
		String id;
		boolean enableByUserId;
		/**
		 * Defaults to true, so while the plan list is showing but not yet loaded or empty,
		 * disablePlanListTabBtns turns the button off (it sets the opposite of this flag).
		 */
		boolean enableByPlanListSize = true;
		boolean enableByEdit;
		/**
		 * Key read as a boolean from the statistic's property map, but only when enableByEdit is
		 * set.
		 */
		String enableByEditKey = "is_edit";
		
		public TabBtnEnableInfo(String id) {
			super();
			this.id = id;
		}
		public TabBtnEnableInfo(String id, boolean enableByUserId) {
			super();
			this.id = id;
			this.enableByUserId = enableByUserId;
		}
		public TabBtnEnableInfo setEnableByPlanListSize(boolean enableByPlanListSize) {
			this.enableByPlanListSize = enableByPlanListSize;
			return this;
		}
		
		public TabBtnEnableInfo setEnableByEdit(boolean enableByEdit) {
			this.enableByEdit = enableByEdit;
			return this;
		}
		
		public TabBtnEnableInfo setEnableByEditKey(String enableByEditKey) {
			this.enableByEditKey = enableByEditKey;
			return this;
		}
	}
	
	/**
	 * Pull-to-refresh for the plan list. Subclasses send the request in onPullDownToRefresh and
	 * create the statistic and client-group adapters. Results are written into the first
	 * PlanListMultiLevelActivityPlugin registered on the activity.
	 */
	public static abstract class PlanListPullToRefreshPlugin extends MultiLevelPullToRefreshPlugin{
		public PlanListPullToRefreshPlugin() {
			setIsCreateRefresh(true);
			setIsHideViewFirstLoad(true);
		}
		
		@Override
		protected boolean useEmptyViewAdapterWrapper() {
			return false;
		}
		
		@Override
		protected void onAttachActivity(BaseUserMultiLevelActivity activity) {
			// Takes the first registered PlanListMultiLevelActivityPlugin, and the lines below use
			// it directly. The host must hold one before this plugin attaches, which holds when
			// addPlanVisitLevel registers this plugin.
			Iterator<PlanListMultiLevelActivityPlugin> it = activity.getPlugins(PlanListMultiLevelActivityPlugin.class).iterator();
			PlanListMultiLevelActivityPlugin p = it.hasNext() ? it.next() : null;
			// The statistic section is added ahead of the client groups and both adapters are
			// stored on the outer plugin, which later fills and reads them.
			SectionAdapter adapter = new SectionAdapter();
			adapter.addSection(p.mPlanStatisticAdapter = onCreatePlanStatisticAdapter(activity));
			p.mPlanClientGroupAdapter = onCreatePlanClientGroupAdapter(activity);
			adapter.addSection(p.mPlanClientGroupAdapter);
			setAdapterCreator(new SimpleAdapterCreator(activity, adapter){
				@Override
				public XEndlessAdapter onCreateEndlessAdapter(
						ListAdapter adapter) {
					return new XEndlessAdapter(activity, adapter){
						@Override
						public boolean isEmpty() {
						    // Reports empty only while isVisible() holds; otherwise the endless
						    // wrapper reports non-empty whatever the wrapped adapter contains.
						    if(isVisible()){
						        return this.getWrappedAdapter().isEmpty();
						    }else{
						        return false;
						    }
						}
					};
				}
			});
			
			// Emptiness is judged from the client-group adapter alone, so a shown statistic
			// section does not stop the no-result view.
			setAdapterEmptyChecker(new SimpleAdapterEmptyChecker(p.mPlanClientGroupAdapter));
			super.onAttachActivity(activity);
			
			// With a plan type above zero, the empty view carries the add button of
			// mBtnNoResultProvider; otherwise it shows text from getNoPlanNoResultText.
			if(WUtils.getPlanType(mActivity) > 0){
				getContentStatusViewProvider().setNoResultViewProvider(p.mBtnNoResultProvider);
			}else{
				getContentStatusViewProvider().setNoResultText(p.getNoPlanNoResultText());
			}
		}
		
		@Override
		protected ContentStatusViewProvider onCreateContentStatusViewProvider() {
			// Adds no content view of its own. The fail and no-result views are set as the refresh
			// view's empty view instead.
			return new SimpleContentStatusViewProvider(mActivity){
				@Override
				public void showFailView() {
					super.showFailView();
					mRefreshView.setEmptyView(mViewFail);
				}

				@Override
				public void showNoResultView() {
					super.showNoResultView();
					mRefreshView.setEmptyView(mViewNoResult);
				}
				
				@Override
				public void addContentView(View contentView,
						FrameLayout.LayoutParams lParams) {
				}
			};
		}
		
		@Override
		protected void onRefreshEventEnd(Event event) {
			super.onRefreshEventEnd(event);
			// Location is started after every refresh, whether it succeeded or failed.
			LocationHttpParamActivityPlugin.startLocate(mActivity);
			if(event.isSuccess()){
				Iterator<PlanListMultiLevelActivityPlugin> it = mActivity.getPlugins(PlanListMultiLevelActivityPlugin.class).iterator();
				if(it.hasNext()){
					final PlanListMultiLevelActivityPlugin p = it.next();
					// The statistic is stored before the buttons are enabled, because
					// enablePlanListTabBtns reads mPlanStatistic.
					p.mPlanStatistic = event.findReturnParam(PlanStatistic.class);
					
					// A non-empty list enables the tab buttons and shows the statistic. An empty
					// one disables the buttons and hides the statistic.
					if(event.findReturnParam(List.class).size() > 0){
						p.enablePlanListTabBtns();
						p.mPlanStatisticAdapter.setIsShow(true);
						p.mPlanStatisticAdapter.setStatistic(p.mPlanStatistic);
					}else{
						p.disablePlanListTabBtns();
						p.mPlanStatisticAdapter.setIsShow(false);
					}
					
					p.mPlanClientGroupAdapter.replaceAll(event.findReturnParam(List.class));
					// mLocateClientId is set after a search picks a client. Only items are matched
					// by client id; groups never match.
					if(!TextUtils.isEmpty(p.mLocateClientId)){
						final int pos = p.mPlanClientGroupAdapter.getPosition(new ItemFinder<PlanClientGroupProtocol<PlanClientProtocol>, PlanClientProtocol>() {

							@Override
							public boolean isFindItem(PlanClientProtocol t) {
								return TextUtils.equals(t.getClientId(), p.mLocateClientId);
							}

							@Override
							public boolean isFindGroup(
									PlanClientGroupProtocol<PlanClientProtocol> group) {
								return false;
							}
						});
						if(pos >= 0){
							// The selection is posted to run later, after the adapter has taken
							// the replaced data.
							post(new Runnable() {
								
								@Override
								public void run() {
									setPlanListSelection(pos);
								}
							});
						}
					}
				}
			}else{
				// On failure the group list is emptied and the statistic hidden. Null checks cover
				// adapters that have not been created yet.
				Iterator<PlanListMultiLevelActivityPlugin> it = mActivity.getPlugins(PlanListMultiLevelActivityPlugin.class).iterator();
				if(it.hasNext()){
					PlanListMultiLevelActivityPlugin p = it.next();
					if(p.mPlanClientGroupAdapter != null){
						p.mPlanClientGroupAdapter.clear();
					}
					if(p.mPlanStatisticAdapter != null){
						p.mPlanStatisticAdapter.setIsShow(false);
					}
				}
			}
		}
		
		public void setPlanListSelection(int position) {
			// For example, position 4 with one header view selects row 4 + 1 + 1 = 6.
			setSelection(position + 1 + getListView().getHeaderViewsCount());
		}
		
		@Override
		public void onStartLoadMore(XEndlessAdapter abstractEndlessAdapter) {
		}
		
		@Override
		public abstract void onPullDownToRefresh();
		
		public abstract PlanStatisticAdapter onCreatePlanStatisticAdapter(BaseUserMultiLevelActivity activity);
		public abstract PlanClientGroupAdapter onCreatePlanClientGroupAdapter(BaseUserMultiLevelActivity activity);
	}
	
	/**
	 * Called from refreshPlanList each time the plan list is reloaded.
	 */
	public interface OnPlanListRefreshPlugin extends ActivityBasePlugin{
		void onPlanListRefresh();
	}
	
	/**
	 * Called from onUserInfoVisibleChange with the new showing state.
	 */
	public interface OnPlanListVisibleChangePlugin extends ActivityBasePlugin{
		void onPlanListVisibleChanged(boolean visible);
	}
	
	/**
	 * Called from addPlanVisitLevel each time a user is chosen, before the list is registered or
	 * refreshed.
	 */
	public interface OnPlanListUserSelectPlugin extends ActivityBasePlugin{
		void onPlanListUserSelect(String uid,String name);
	}

	/**
	 * When true, requests cover the whole week of the chosen time; otherwise they cover that
	 * single day.
	 */
	private boolean mIsWeekTime;
	/**
	 * True while the plan list panel for a user is shown. It is returned by isPlanListShowing and
	 * by the level handler.
	 */
	private boolean mIsUserInfoShowing;
	/**
	 * Ensures the refresh plugin is registered and its view added only once.
	 */
	private boolean mIsPlanListAdded;
	private boolean mUseViewType;
	
	/**
	 * Last chosen calendar time, compared in onTimeChoosed to detect a change of day or week.
	 */
	private long mLastTime;
	private String mCurrentUid;
	private String mCurrentName;
	private String mSearchUrl;
	/**
	 * Client to scroll to after the next successful refresh. refreshPlanList clears it.
	 */
	private String mLocateClientId;
	private String mGetOrgEventCode;
	
	private int mRequestCodeSearch = 3400;
	
	/**
	 * Original no-result text of the refresh plugin, captured on the first checkEdit so it can be
	 * restored when editing is allowed.
	 */
	private CharSequence mNoResultText;
	private CharSequence mNoPlanNoResultText;
	private boolean mEditFinishStatusClient = true;
	
	private PlanClientGroupAdapter<PlanClientProtocol, PlanClientGroupProtocol<PlanClientProtocol>> mPlanClientGroupAdapter;
	private PlanStatisticAdapter mPlanStatisticAdapter;
	
	private PlanStatistic mPlanStatistic;
	private CalendarMonthWeekView mMonthWeekView;
	private PullToRefreshPlugin<?> mPlanListPullToRefreshPlugin;
	private Class<? extends Activity> mAddPlanActivityClass;
	
	/**
	 * The map is used as a set of event codes that trigger refreshAll.
	 */
	private HashMap<String, String> mRefreshAllEventCodes = new HashMap<String, String>();
	/**
	 * Set of level hashCodes waiting for a reload; the hash is stored as its own value, so a
	 * non-zero get marks membership.
	 */
	private SparseIntArray mRefreshLevelId = new SparseIntArray();
	
	private List<TabBtnEnableInfo> mTabBtnIdsEnableByPlanList = new ArrayList<TabBtnEnableInfo>();
	
	private View mViewCalendar;
	
	/**
	 * The refresh plugin is only held here; addPlanVisitLevel registers it when the first user is
	 * chosen.
	 */
	public PlanListMultiLevelActivityPlugin(PullToRefreshPlugin<?> planListPullToRefreshPlugin) {
		mPlanListPullToRefreshPlugin = planListPullToRefreshPlugin;
	}
	
	public PlanListMultiLevelActivityPlugin setIsWeekTime(boolean isWeekTime) {
		mIsWeekTime = isWeekTime;
		return this;
	}
	
	public PlanListMultiLevelActivityPlugin setLaunchAddPlanActivityClass(
			Class<? extends Activity> launchAddPlanActivityClass) {
		mAddPlanActivityClass = launchAddPlanActivityClass;
		return this;
	}
	
	public PlanListMultiLevelActivityPlugin setEditFinishStatusClient(boolean edit) {
		mEditFinishStatusClient = edit;
		return this;
	}
	
	public PlanListMultiLevelActivityPlugin addTabBtnIdEnableByPlanList(String id){
		mTabBtnIdsEnableByPlanList.add(new TabBtnEnableInfo(id, false));
		return this;
	}
	
	public PlanListMultiLevelActivityPlugin addTabBtnIdEnableByPlanList(String id,boolean enableByUserId){
		mTabBtnIdsEnableByPlanList.add(new TabBtnEnableInfo(id, enableByUserId));
		return this;
	}
	
	public PlanListMultiLevelActivityPlugin addTabBtnIdEnableByPlanList(TabBtnEnableInfo info){
		mTabBtnIdsEnableByPlanList.add(info);
		return this;
	}
	
	public PlanListMultiLevelActivityPlugin setSearchInfo(String url){
		mSearchUrl = url;
		return this;
	}
	
	public PlanListMultiLevelActivityPlugin setGetOrgEventCode(String eventCode){
		mGetOrgEventCode = eventCode;
		return this;
	}
	
	public PlanListMultiLevelActivityPlugin setUseViewType(boolean use){
		mUseViewType = use;
		return this;
	}
	
	public PlanListMultiLevelActivityPlugin setNoPlanNoResultText(CharSequence text){
		mNoPlanNoResultText = text;
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseUserMultiLevelActivity activity) {
		super.onAttachActivity(activity);
		// With no buttons configured, the edit button follows the plan list and is enabled only
		// when the statistic belongs to the local user.
		if(mTabBtnIdsEnableByPlanList.size() == 0){
			addTabBtnIdEnableByPlanList(WUtils.getString(R.string.edit), true);
		}
		mMonthWeekView = (CalendarMonthWeekView) activity.findViewById(R.id.mv); 
		mMonthWeekView.addOnTimeChooseListener(this);
		// Baseline time for the first day or week comparison in onTimeChoosed.
		mLastTime = XApplication.getFixSystemTime();
		
		// Registers event codes bound before attach; bindRefreshAllEventCode registers later ones
		// directly.
		for(String eventCode : mRefreshAllEventCodes.keySet()){
			activity.registerActivityEventHandlerEx(eventCode, this);
		}
		
		// The location parameter plugin wraps the plan list refresh plugin.
		activity.registerPlugin(new LocationHttpParamActivityPlugin()
			.setWrapPlugin(mPlanListPullToRefreshPlugin));
		
		activity.registerPlugin(new PlanCalendarActivityPlugin());
		
		mViewCalendar = activity.findViewById(R.id.viewCalendar);
		
		mPlanListPullToRefreshPlugin.setOnItemClickListener(mActivity);
	}
	
	@Override
	public void onHandleTitleRightButtonClick(View v) {
        launchPlanSearchActivity();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// An empty uid means the caller's own or the organisation view. A uid opens that user's
		// plan list at once, optionally at the passed time, and hides the hlv view.
		String uid = mActivity.getIntent().getStringExtra("uid");
		if(TextUtils.isEmpty(uid)){
			//自己  or  管理员
			if(isSelfViewType()){
				addPlanVisitLevel(IMKernel.getLocalUser(), WUtils.getSelfName());
			}else if(mActivity instanceof BaseUserLookActivity){
				mViewCalendar.setVisibility(View.GONE);
			}
			// Tab buttons stay disabled until a plan list loads successfully.
			disablePlanListTabBtns();
		}else{
			long time = mActivity.getIntent().getLongExtra("time", 0);
			if(time > 0){
				mMonthWeekView.setCurrentTime(time);
			}
			addPlanVisitLevel(uid, mActivity.getIntent().getStringExtra("uname"));
			WUtils.hideView(mActivity, R.id.hlv);
		}
		
		// First-run tips. The week tip is shown at once and saves its flag when touched, so it is
		// not shown again. The month tip is added on the first expand of the calendar; the
		// null-parent check adds it only once, and touching it only hides it.
		if(TipItem.read("calendar_month_week_tip") == null){
			final ImageView iv = new ImageView(mActivity);
			iv.setBackgroundResource(R.drawable.tip_calendar_bg);
			iv.setImageResource(R.drawable.tip_calendar_w);
			iv.setScaleType(ScaleType.CENTER);
			iv.setOnTouchListener(new OnTouchListener() {
				
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					if(e.getAction() == MotionEvent.ACTION_DOWN){
						TipItem.save("calendar_month_week_tip");
						iv.setVisibility(View.GONE);
					}
					// Returning false lets the touch pass on to the views beneath.
					return false;
				}
			});
			android.widget.FrameLayout.LayoutParams lParams = new android.widget.FrameLayout.LayoutParams(
					android.widget.FrameLayout.LayoutParams.MATCH_PARENT, WUtils.dipToPixel(111));
			lParams.gravity = Gravity.TOP;
			lParams.topMargin = WUtils.dipToPixel(5);
			lParams.leftMargin = lParams.rightMargin = WUtils.dipToPixel(5);
			mActivity.addContentView(iv, lParams);
			
			final ImageView ivM = new ImageView(mActivity);
			ivM.setBackgroundResource(R.drawable.tip_calendar_bg);
			ivM.setImageResource(R.drawable.tip_calendar_m);
			ivM.setScaleType(ScaleType.CENTER);
			mMonthWeekView.addOnCollapseChangeListener(new OnCollapseChangeListener() {
				
				@Override
				public void onCollapseChanged(boolean collapse) {
					if(!collapse && ivM.getParent() == null){
						android.widget.FrameLayout.LayoutParams lParams = new android.widget.FrameLayout.LayoutParams(
								android.widget.FrameLayout.LayoutParams.MATCH_PARENT, WUtils.dipToPixel(311));
						lParams.topMargin = WUtils.dipToPixel(5);
						lParams.leftMargin = lParams.rightMargin = WUtils.dipToPixel(5);
						mActivity.addContentView(ivM, lParams);
						ivM.setOnTouchListener(new OnTouchListener() {
							
							@SuppressLint("ClickableViewAccessibility")
							@Override
							public boolean onTouch(View v, MotionEvent e) {
								if(e.getAction() == MotionEvent.ACTION_DOWN){
									ivM.setVisibility(View.GONE);
								}
								return false;
							}
						});
					}
				}
			});
		}
	}
	
	/**
	 * Bound codes refresh everything when a matching event ends successfully; registration happens
	 * now if attached, else in onAttachActivity.
	 */
	public PlanListMultiLevelActivityPlugin bindRefreshAllEventCode(String eventCode){
		mRefreshAllEventCodes.put(eventCode, eventCode);
		if(mActivity != null){
			mActivity.registerActivityEventHandlerEx(eventCode, this);
		}
		return this;
	}

	@Override
	public String getLevelDataEventCode() {
		// Single-view screens load no organisation level data.
		if(isSingleViewType()){
			return null;
		}
		return mGetOrgEventCode;
	}
	
	/**
	 * Does nothing without a search url. The current HTTP values are passed along, so the search
	 * uses the same time range and uid.
	 */
	public void launchPlanSearchActivity(){
		if(!TextUtils.isEmpty(mSearchUrl)){
			Bundle b = new Bundle();
			ActivityValueTransfer.addAllHttpMapValue(b, mActivity.buildHttpValues());
			b.putString("code", mSearchUrl);
			b.putString("url", mSearchUrl);
			if(mUseViewType){
				b.putInt("plan_type", WUtils.getViewType(mActivity));
			}
			SystemUtils.launchActivityForResult(mActivity, PlanSearchActivity.class, b, mRequestCodeSearch);
		}
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			if(mRefreshAllEventCodes.containsKey(event.getStringCode())){
				refreshAll();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked client is preferred over a picked user. Both select the owner with scrolling
		// enabled and update the edit state.
		if(requestCode == mRequestCodeSearch && resultCode == Activity.RESULT_OK){
			DataContext dc = WUtils.getReturnDataContext(data);
			
			Client client = dc.getItem(Client.class);
			if(client != null){
				addPlanVisitLevel(client.uid, client.user_name, true);
				// Set after addPlanVisitLevel, because the refreshPlanList inside it clears the
				// locate id; the pending refresh then scrolls to this client.
				mLocateClientId = client.getId();
				checkEdit(client.is_edit);
			}else{
				User user = dc.getItem(User.class);
				if(user != null){
					addPlanVisitLevel(user.getId(), user.name, true);
					checkEdit(user.is_edit);
				}
			}
			
		}
	}

	@Override
	public boolean isAddLevelOnCreate() {
		// Organisation levels are added on create only outside single-view screens.
		return !isSingleViewType();
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		// Times are sent in seconds. Week mode sends the first and last day of the chosen week,
		// divided by 1000; day mode sends the day's zero-clock and last second. uid is added only
		// once a user is chosen.
		long current = mMonthWeekView.getCurrentTime();
		if(mIsWeekTime){
			values.put("start_time", String.valueOf(DateUtils.getWeekFirstDay(current) / 1000L));
			values.put("end_time", String.valueOf(DateUtils.getWeekLastDay(current) / 1000L));
		}else{
			final Calendar calendar = DateUtils.ThreadLocalCalendar.get();
			calendar.setTimeInMillis(current);
			values.put("start_time", String.valueOf(WUtils.getDayZeroClockSecond(calendar.getTimeInMillis())));
			values.put("end_time", String.valueOf(WUtils.getDayLastSecond(calendar.getTimeInMillis())));
		}
		if(!TextUtils.isEmpty(mCurrentUid)){
			values.put("uid", mCurrentUid);
		}
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter, TabButtonInfo tabInfo) {
		// Adding a plan uses the current user only while the plan list is showing; otherwise
		// launchAddPlan may fall back to the local user.
		if(tabInfo.getId().equals(WUtils.getString(R.string.visit_plan_add))){
			if(isPlanListShowing()){
				launchAddPlan(mCurrentUid, mCurrentName, null);
			}else{
				launchAddPlan(null, null, null);
			}
			return true;
		}
		
		if(tabInfo.getId().equals(WUtils.getString(R.string.edit))){
			// Editing needs a loaded statistic for its plan id. The click still counts as handled
			// when there is none.
			if(mPlanStatistic != null){
				launchAddPlan(mCurrentUid, mCurrentName, mPlanStatistic.plan_id);
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onViewClicked(View v) {
		if(v.getId() == R.id.viewAdd){
			// The viewAdd tag must be a PlanOrgItem; its id and name become the plan owner.
			PlanOrgItem item = (PlanOrgItem) v.getTag();
			launchAddPlan(item.getId(), item.name, null);
			return true;
		}
		return false;
	}

	@Override
	public void onHandleSetupInfo(SetupInfo info) {
		// The calendar is shown only when the setup has at least one user.
		if(info.getSetupUsers().size() > 0){
			mViewCalendar.setVisibility(View.VISIBLE);
		}else{
			mViewCalendar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTimeChoosed(long time) {
		// Example: with the last time on a Monday and Wednesday chosen, week mode does not
		// refresh, while day mode does. mLastTime is updated in either case.
		if(mIsWeekTime){
			if(!DateUtils.isInSameWeek(time, mLastTime)){
				refreshAll();
			}
		}else{
			if(!DateUtils.isDateDayEqual(time, mLastTime)){
				refreshAll();
			}
		}
		mLastTime = time;
	}
	
	/**
	 * Marks every current level for reload, then refreshes the plan list if shown. Otherwise it
	 * reloads the last level; other levels reload one by one as refreshLastLevel reaches them.
	 */
	public void refreshAll(){
		for(LevelInfo l : mActivity.getLevelInfos()){
			mRefreshLevelId.put(l.hashCode(), l.hashCode());
		}
		if(isPlanListShowing()){
			refreshPlanList();
		}else{
			refreshLastLevel();
		}
	}

	@Override
	public void onLevelCountChanged() {
		refreshLastLevel();
	}
	
	public void refreshLastLevel(){
		LevelInfo l = mActivity.getLastLevel();
		// A level reloads only if marked, and its mark is removed first, so each refreshAll
		// reloads it once. The code event uses the parent id of its first item; with no parent and
		// one level, it uses null.
		if(l != null && mRefreshLevelId.get(l.hashCode()) != 0){
			mRefreshLevelId.delete(l.hashCode());
			BaseUser user = (BaseUser) l.mAdapter.getItem(0);
			if(user != null && user.mParent != null){
				mActivity.pushExcuteCodeEvent(user.mParent.getId());
			}else if(mActivity.getLevelInfos().size() == 1){
				mActivity.pushExcuteCodeEvent(null);
			}
		}
	}
	
	public void launchAddPlan(String uid,String uname,String planId){
		if(mAddPlanActivityClass != null){
			// Plan type 0 never opens the add screen.
			if(WUtils.getPlanType(mActivity) == 0){
				return;
			}
			Bundle b = new Bundle();
			// Example: an empty uid on a self view type becomes the local user and the self name.
			if(TextUtils.isEmpty(uid) && isSelfViewType()){
				uid = IMKernel.getLocalUser();
				uname = WUtils.getSelfName();
			}
			if(!TextUtils.isEmpty(uid)){
				b.putString("uid", uid);
				b.putString("uname", uname);
			}
			// A new plan gets only the current time. An edit passes the plan id plus either the
			// current time or the statistic's time range, converted from seconds to milliseconds.
			if(TextUtils.isEmpty(planId)){
				b.putLong("time", mMonthWeekView.getCurrentTime());
			}else{
				b.putString("id", planId);
				if(mPlanStatistic == null){
					b.putLong("time", mMonthWeekView.getCurrentTime());
				}else{
					if(mPlanStatistic.time_range == null){
						b.putLong("time", mMonthWeekView.getCurrentTime());
					}else{
						b.putLong("start_time", mPlanStatistic.time_range.start_time * 1000L);
						b.putLong("end_time", mPlanStatistic.time_range.end_time * 1000L);
					}
				}
				// Route groups go to route_list with id, name, client count, owner and leader
				// flag, plus status 2 if any client has it. Other groups add clients of plan type
				// 1 to cli_list, skipping status 3. has_finish records whether any status-2 client
				// was seen.
				boolean hasFinish = false;
				if(mPlanClientGroupAdapter != null){
					BaseItem item = new BaseItem(planId);
					JSONArray arrayClis = new JSONArray();
					JSONArray arrayRoutes = new JSONArray();
					List<PlanClientGroupProtocol<PlanClientProtocol>> groups = mPlanClientGroupAdapter.getAllItem();
					for(PlanClientGroupProtocol<PlanClientProtocol> group : groups){
						if(group.isRoute()){
							try {
								JSONObject json = new JSONObject();
								json.put("route_id", group.getId());
								json.put("route_name", group.getName());
								json.put("cli_num", group.getDataItems().size());
								json.put("uid", mCurrentUid);
								json.put("is_leader", mPlanStatistic.is_leader);
								json.put("user_name", mCurrentName);
								for(PlanClientProtocol p : group.getDataItems()){
									int status = p.getStatus();
									if(status == 2){
										hasFinish = true;
										json.put("status", 2);
										break;
									}
								}
								arrayRoutes.put(json);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							for(PlanClientProtocol p : group.getDataItems()){
								int status = p.getStatus();
								if(p.getPlanType() == 1){
									if(status == 3){
										continue;
									}
									if(status == 2){
										// When finished clients may not be edited, they still set
										// has_finish but are left out of cli_list.
										if(!mEditFinishStatusClient){
											hasFinish = true;
											continue;
										}
										hasFinish = true;
									}
								}else{
									continue;
								}
								try {
									JSONObject json = WUtils.itemToJsonObject(p);
									json.put("id", p.getClientId());
									arrayClis.put(json);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					item.mPropertys.put("has_finish", hasFinish);
					item.mPropertys.put("cli_list", arrayClis);
					item.mPropertys.put("route_list", arrayRoutes);
					b.putSerializable("data", item);
				}
			}
			SystemUtils.launchActivity(mActivity, mAddPlanActivityClass, b);
		}
	}
	
	public boolean isSelfViewType(){
		int type = getViewType();
		// View types 3 and 0 count as the caller's own view.
		return type == 3 ||
			type == 0;
	}
	
	/**
	 * mUseViewType chooses between the view type and the plan type as the source of the type.
	 */
	public int getViewType(){
		if(mUseViewType){
			return WUtils.getViewType(mActivity);
		}
		return WUtils.getPlanType(mActivity);
	}

	@Override
	public boolean onHandleMultiLevelItemClick(BaseUserAdapter adapter,
			BaseUser user) {
		// Department items return false so this plugin leaves the click unhandled; other users
		// open their plan list.
		if(user.isDept()){
			return false;
		}
		addPlanVisitLevel(user.getId(), user.getName());
		if(user instanceof PlanOrgItem){
			checkEdit(((PlanOrgItem)user).is_edit);
		}
		return true;
	}
	
	/**
	 * Toggles the empty view's add button, the no-result text, and the route-manage and add tab
	 * buttons together from one edit flag.
	 */
	private void checkEdit(boolean edit){
		if(mNoResultText == null){
			mNoResultText = mPlanListPullToRefreshPlugin.getContentStatusViewProvider().getNoResultText();
		}
		mBtnNoResultProvider.showBtn(edit);
		
		TabButtonAdapter tba = mActivity.getTabButtonAdapter();
		if(edit){
			mPlanListPullToRefreshPlugin.getContentStatusViewProvider().setNoResultText(mNoResultText);
			
			tba.setEnableItem(R.string.plan_route_manage, true);
			tba.setEnableItem(R.string.visit_plan_add, true);
		}else{
			mPlanListPullToRefreshPlugin.getContentStatusViewProvider().setNoResultText(getNoPlanNoResultText());
			
			tba.setEnableItem(R.string.plan_route_manage, false);
			tba.setEnableItem(R.string.visit_plan_add, false);
		}
	}
	
	/**
	 * Example: an enableByUserId button is disabled when the statistic belongs to another user or
	 * is missing.
	 */
	public void enablePlanListTabBtns(){
		TabButtonAdapter tba = mActivity.getTabButtonAdapter();
		for(TabBtnEnableInfo info : mTabBtnIdsEnableByPlanList){
			if(info.enableByUserId){
				if(mPlanStatistic != null){
					tba.setEnableItem(info.id, IMKernel.isLocalUser(mPlanStatistic.user_id));
				}else{
					tba.setEnableItem(info.id, false);
				}
			}else if(info.enableByEdit){
				tba.setEnableItem(info.id, mPlanStatistic != null && mPlanStatistic.getPropertys().getBooleanValue(info.enableByEditKey));
			}else{
				tba.setEnableItem(info.id, true);
			}
		}
	}
	
	/**
	 * While the plan list is showing, buttons with enableByPlanListSize false stay enabled; when
	 * it is hidden, every listed button is disabled.
	 */
	public void disablePlanListTabBtns(){
		TabButtonAdapter tba = mActivity.getTabButtonAdapter();
		for(TabBtnEnableInfo info : mTabBtnIdsEnableByPlanList){
			if(mIsUserInfoShowing){
				tba.setEnableItem(info.id, !info.enableByPlanListSize);
			}else{
				tba.setEnableItem(info.id, false);
			}
		}
	}
	
	public boolean isPlanListShowing(){
		return mIsUserInfoShowing;
	}
	
	public boolean isSingleViewType(){
		// A screen is single-view on a self view type or when the intent names a uid.
		return isSelfViewType() || !TextUtils.isEmpty(mActivity.getIntent().getStringExtra("uid"));
	}

	@Override
	public LevelHandler onCreateLevelHandler() {
		// The handler reads the showing flag and current uid from this plugin. Hiding the user
		// info clears the flag and fires the visibility change.
		return new UserInfoMultLevelHandler(){
			@Override
			public boolean isUserInfoShowing() {
				return mIsUserInfoShowing;
			}
			
			@Override
			public String getCurrentUserId() {
				return mCurrentUid;
			}
			
			@Override
			public void onUserInfoHide() {
				super.onUserInfoHide();
				mIsUserInfoShowing = false;
				onUserInfoVisibleChange();
			}
		}.setShowShadow(true).setFirstRemoveUserLevel(true);
	}
	
	public void addPlanVisitLevel(String uid,String name){
		addPlanVisitLevel(uid, name, false);
	}
	
	/**
	 * Order matters: showing state and animation first, then the select listeners, then
	 * registering or refreshing the list, then syncing the selection in the organisation level.
	 */
	public void addPlanVisitLevel(String uid,String name,boolean locate){
		mCurrentUid = uid;
		mCurrentName = name;
		if(!mIsUserInfoShowing){
			mIsUserInfoShowing = true;
			onUserInfoVisibleChange();
			// The show animation plays only when some level already exists.
			if(mActivity.getLastLevel() != null){
				((UserInfoMultLevelHandler)mActivity.getLevelHandler()).playShowUserInfoLevelAnim(mActivity);
			}
		}
		
		for(OnPlanListUserSelectPlugin plugin : mActivity.getPlugins(OnPlanListUserSelectPlugin.class)){
			plugin.onPlanListUserSelect(uid, name);
		}
		
		if(!mIsPlanListAdded){
			mIsPlanListAdded = true;
			mActivity.registerPlugin(mPlanListPullToRefreshPlugin);
			
			FrameLayout content = (FrameLayout) mActivity.findViewById(R.id.viewContentParent);
			FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT,
					Gravity.TOP);
			// Outside single view, the list is shifted right by the left column's width so it sits
			// beside the organisation level.
			if(!isSingleViewType()){
				lParams.leftMargin = mActivity.getLeftWidth();
			}
			// Inserted at index 0, so it is drawn beneath the content parent's other children.
			content.addView(mPlanListPullToRefreshPlugin.getRefreshView(),0, lParams);
		}else{
			refreshPlanList();
		}
		// A user missing from the last level gets a new level holding just that user. Otherwise
		// the user is selected and, when locating, scrolled into view past the header views.
		if(!isSingleViewType()){
			LevelInfo info = mActivity.getLastLevel();
			if(info != null){
				BaseUser user = info.mAdapter.findUser(uid);
				if(user == null){
					PlanOrgItem item = new PlanOrgItem(uid);
					item.setName(name);
					List<BaseUser> infos = new ArrayList<BaseUser>();
					infos.add(item);
					mActivity.addLevel("dingwei", infos);
				}else{
					info.mAdapter.setSelectItem(user);
					if(locate){
						final int pos = info.mAdapter.indexOf(user);
						if(pos >= 0){
							info.getListView().setSelection(pos + info.getListView().getHeaderViewsCount());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Clears the locate id and starts the refresh. Buttons stay disabled until the result enables
	 * them, then the refresh listeners are told.
	 */
	public void refreshPlanList(){
		mLocateClientId = null;
		mPlanListPullToRefreshPlugin.startRefresh();
		disablePlanListTabBtns();
		
		for(OnPlanListRefreshPlugin plugin : mActivity.getPlugins(OnPlanListRefreshPlugin.class)){
			plugin.onPlanListRefresh();
		}
	}
	
	protected void onUserInfoVisibleChange(){
		// On hiding, the list buttons are disabled, a marked last level reloads, pending refresh
		// events are dropped, and route-manage and add are re-enabled.
		if(!mIsUserInfoShowing){
			disablePlanListTabBtns();
			refreshLastLevel();
			mPlanListPullToRefreshPlugin.clearRefreshEvents();
			TabButtonAdapter tab = mActivity.getTabButtonAdapter();
			if(tab != null){
				tab.setEnableItem(R.string.plan_route_manage, true);
				tab.setEnableItem(R.string.visit_plan_add, true);
			}
		}
		for(OnPlanListVisibleChangePlugin plugin : mActivity.getPlugins(OnPlanListVisibleChangePlugin.class)){
			plugin.onPlanListVisibleChanged(mIsUserInfoShowing);
		}
	}
	
	/**
	 * The empty view's add button launches the add-plan screen for the current user of the first
	 * registered plugin.
	 */
	BtnNoResultViewProvider mBtnNoResultProvider = new BtnNoResultViewProvider(R.drawable.gen_table_add,
	new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    Iterator<PlanListMultiLevelActivityPlugin> it = mActivity.getPlugins(PlanListMultiLevelActivityPlugin.class).iterator();
		    if(it.hasNext()){
		        PlanListMultiLevelActivityPlugin p = it.next();
		        p.launchAddPlan(p.mCurrentUid, p.mCurrentName, null);
		    }
		}
	});
	
	protected CharSequence getNoPlanNoResultText(){
		// Without configured text, the no-result text is built from the current function's name.
		if(TextUtils.isEmpty(mNoPlanNoResultText)){
			return WUtils.buildNoResult(FunUtils.getFunName(mActivity));
		}
		return mNoPlanNoResultText;
	}
}
