/*
 * Tab container for client visits, built on the plan view-pager group. It holds a plan tab backed
 * by PlanVisitActivity and a record tab. The record tab's title carries a drop-down menu that
 * switches between a time-based list (ClientVisitActivity) and an organisation view
 * (ClientVisitUserActivity). Picking a menu item replaces the record tab's activity with a new
 * intent. Both page changes and menu changes refresh the right title icon and enable the menu only
 * on the record tab. Child activities get extra behaviour from plugin class names added to their
 * Intents: ChildActivityPlugin builds the bottom tab buttons, and ListActivityPlugin adds a
 * summary header filled from the first refresh.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.comment.CommentsTabButtonActivityPlugin;
import com.garbenor.waiqing.ui.a.common_modules.LaunchFillTabButtonActivityPlugin;
import com.garbenor.waiqing.ui.a.common_modules.SearchPeopleAndClientActivity;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.menu.TitleMenuAdapter;
import com.garbenor.waiqing.ui.a.menu.TitleMenuHelper;
import com.garbenor.waiqing.ui.a.plan.PlanViewPagerActivityConfiguration;
import com.garbenor.waiqing.ui.a.plan.PlanViewPagerActivityGroup;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ClientVisitTabActivity extends PlanViewPagerActivityGroup implements TitleMenuHelper.OnMenuSelectListener{

	/**
	 * Created in onAddRecordActivityTab and null before that, which is why onPageSelected checks
	 * it for null.
	 */
	private TitleMenuHelper mTitleMenuHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stores from_visit=true through ActivityValueTransfer for this activity right after the
		// base setup.
		ActivityValueTransfer.addContinueTransValue(this, "from_visit", true);
	}
	
    @Override
    public PlanViewPagerActivityConfiguration onCreatePlanViewPagerActivityConfiguration() {
        return new PlanViewPagerActivityConfiguration(true)
                .setPlanActivityClass(PlanVisitActivity.class)
                .setPlanActivityTabText(getString(R.string.visit_plan));
    }
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		// The record tab is found by matching its id against the clientvisit_record string, the
		// same string addTab receives as the tab id.
		if(getString(R.string.clientvisit_record).equals(getCurrentTabId())){
			// The time view opens the function's configured find screen with from=visit_list and
			// useCache=0. The organisation view opens the people-and-client search instead.
			if(getString(R.string.clientvisit_look_by_time).equals(
					mTitleMenuHelper.getAdapter().getSelectItem())){
				FindStyle findStyle = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getFindStyle();
				Bundle bundle = new Bundle();
				bundle.putString("from", "visit_list");
				bundle.putString("useCache", "0");
				findStyle.getFindActivityShower((BaseActivity) getCurrentActivity()).showFindActivity(bundle);
			}else{
				SystemUtils.launchActivity(this, SearchPeopleAndClientActivity.class);
			}
		}else{
			super.onTitleRightButtonClicked(v);
		}
	}
	
	@Override
	public void onAddRecordActivityTab() {
		super.onAddRecordActivityTab();
		// The tab starts on the time-type intent, which matches the menu's first item selected at
		// the end of this method.
		addTab(R.string.clientvisit_record, createTimeTypeIntent());
		mTitleMenuHelper = new TitleMenuHelper().create(this, getTitleTextView(R.string.clientvisit_record),this);
		mTitleMenuHelper.setAnchorView(mTabTitle);
		mTitleMenuHelper.updateTitle(false);
		
		TitleMenuAdapter menuAdapter = mTitleMenuHelper.getAdapter();
		// The important-entry displayer is registered by string id, separately from the two items
		// added below.
		menuAdapter.registerMenuDisplayer(R.string.clientvisit_important, new TitleMenuImportantDisplayer());
		menuAdapter.addItem(R.string.clientvisit_look_by_time);
		menuAdapter.addItem(R.string.clientvisit_look_by_org);
		// Selecting item 0 (look_by_time) keeps the menu's state in line with the intent the tab
		// was just created with.
		menuAdapter.setSelectItem(menuAdapter.getItem(0).toString());
	}
	
	@Override
	public void OnMenuSelected(String text) {
		// Text that matches neither item leaves intent null, so the tab keeps its current
		// activity, but the icon is still refreshed.
		Intent intent = null;
		if(text.equals(getString(R.string.clientvisit_look_by_time))){
			intent = createTimeTypeIntent();
		}else if(text.equals(getString(R.string.clientvisit_look_by_org))){
			intent = createOrgTypeIntent();
		}
		if(intent != null){
			replaceActivity(getString(R.string.clientvisit_record), intent);
		}
		updateTitleRightButton();
	}
	
	private void updateTitleRightButton(){
		if(getString(R.string.clientvisit_record).equals(getCurrentTabId())){
			// Checks which class the record tab currently hosts, because OnMenuSelected may have
			// swapped it. The filter icon shows for the time list and the search icon for anything
			// else.
			if(getIntent(getCurrentPos()).getComponent().getClassName().equals(ClientVisitActivity.class.getName())){
				((ImageView)mViewTitleRight).setImageResource(R.drawable.nav2_btn_filter_w);
			}else{
				((ImageView)mViewTitleRight).setImageResource(R.drawable.nav_btn_search_w);
			}
		}else{
			((ImageView)mViewTitleRight).setImageResource(R.drawable.nav_btn_search_w);
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		updateTitleRightButton();
		if(mTitleMenuHelper != null){
			// The title menu only applies to the record tab, so it is turned off on every other
			// page.
			if(position == indexOfPositionById(getString(R.string.clientvisit_record))){
				mTitleMenuHelper.setEnable(true);
			}else{
				mTitleMenuHelper.setEnable(false);
			}
		}
	}
	
	/**
	 * The time list gets both plugins, so it shows the count header and the bottom tab buttons.
	 */
	public Intent createTimeTypeIntent(){
		Intent intent = new Intent(this, ClientVisitActivity.class);
		SystemUtils.addPluginClassName(intent, ListActivityPlugin.class);
		SystemUtils.addPluginClassName(intent, ChildActivityPlugin.class);
		return intent;
	}
	
	/**
	 * The organisation view gets only ChildActivityPlugin, so it has bottom buttons but no count
	 * header.
	 */
	public Intent createOrgTypeIntent(){
		Intent intent = new Intent(this, ClientVisitUserActivity.class);
		SystemUtils.addPluginClassName(intent, ChildActivityPlugin.class);
		return intent;
	}
	
	/**
	 * After the host activity is created, this builds its bottom tab bar. It adds a comments
	 * button that opens CommentMessageActivity, an analysis button only when the function's
	 * configuration has analysis, and an add button labelled clientvisit_add.
	 */
	private static class ChildActivityPlugin extends ActivityPlugin<BaseActivity>{
		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
			TabButtonAdapter adapter = TabButtonAdapter.initBottomTabUI(mActivity);
			
			CommentsTabButtonActivityPlugin plugin = new CommentsTabButtonActivityPlugin(adapter);
			plugin.setCommentActivityClass(CommentMessageActivity.class);
			mActivity.registerPlugin(plugin);
			
			boolean hasAnalyze = FunctionManager.getFunctionConfiguration(WUtils.getFunId(mActivity)).hasAnalysis();
			if(hasAnalyze){
				adapter.addItem(new TabButtonAdapter.TabButtonInfo(R.string.clientvisit_analysis, R.drawable.tab_btn_visit)
					.setClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SystemUtils.launchActivity(mActivity, ClientVisitAnalyzeActivity.class);
						}
					}));
			}
			
			LaunchFillTabButtonActivityPlugin onceplugin = new LaunchFillTabButtonActivityPlugin(adapter);
			onceplugin.setAddStringId(R.string.clientvisit_add);
			mActivity.registerPlugin(onceplugin);
		}
	}
	
	/**
	 * Puts a CountAdapter header above the list through a SectionAdapter. The header stays hidden
	 * until a successful first refresh returns summary data.
	 */
	private static class ListActivityPlugin extends ActivityPlugin<BaseActivity> implements PullToRefreshPlugin.AdapterCreatorPlugin,PullToRefreshPlugin.PullToRefeshStatusListener{
		private ClientVisitUserActivity.CountAdapter mCountAdapter;
		@Override
		public ListAdapter onWrapAdapter(PullToRefreshPlugin<?> plugin,	ListAdapter adapter) {
			SectionAdapter section = new SectionAdapter();
			mCountAdapter = new ClientVisitUserActivity.CountAdapter(mActivity);
			mCountAdapter.hideBottomSeperator();
			mCountAdapter.hideArrow();
			// Hidden at first so an empty header does not show before any data arrives.
			mCountAdapter.setIsShow(false);
			// Registering itself here is what routes the refresh callbacks below to this header.
			plugin.addPullToRefreshStatusListener(this);
			section.addSection(mCountAdapter);
			section.addSection((BaseAdapter)adapter);
			return section;
		}

		@Override
		public void onRefreshEventEnd(Event event) {
		}

		@Override
		public void onBottomLoadEventEnd(Event event) {
		}

		@Override
		public void onPullUpLoadEventEnd(Event event) {
		}

		/**
		 * Only the first refresh fills the header; the other three callbacks do nothing.
		 */
		@Override
		public void onOneRefreshEventEnd(Event event) {
			if(event.isSuccess()){
				// A successful load clears the unread count for this function.
				WQApplication.clearFunctionSubUnread(WUtils.getFunId(mActivity));
				try{
					JSONObject json = (JSONObject)event.getMapReturnParam("http_return_json");
					// A collect_time key marks a response that carries summary data, which is then
					// parsed into ClientVisitSetup.
					if(json.has("collect_time")){
						ClientVisitSetup info = JsonParseUtils.buildObject(ClientVisitSetup.class, json);
						@SuppressWarnings("unchecked")
						HashMap<String,String> map = (HashMap<String, String>) event.getMapReturnParam("http_return_map_param");
						// The times are in seconds, as the multiplication by 1000 for the day
						// check shows. A value of 0 means that end of the range is open. If both
						// ends are 0, the parsed collect_name and collect_time stay as returned.
						long timeStart = SystemUtils.safeParseLong(map.get("time_start"));
						long timeEnd = SystemUtils.safeParseLong(map.get("time_end"));
						if(timeStart > 0 || timeEnd > 0){
							info.collect_name = TimeUtils.calculateTimeName(timeStart, timeEnd);
							// When start and end fall on the same day, one date is shown in the
							// bar-separated year-month-day format.
							if(DateUtils.isDateDayEqual(timeStart*1000, timeEnd*1000)){
								info.collect_time = DateFormatUtils.format(timeStart, DateFormatUtils.getBarsYMd());
							}else {
								// With only an end, the date gets the zhiqian suffix. With only a
								// start, it gets zhihou. With both, the result is "start~end".
								// Each date is formatted by formatCheckCurrentYear, given the
								// short month-day pattern and the full pattern.
								if(timeStart == 0){
									info.collect_time = DateFormatUtils.formatCheckCurrentYear(timeEnd, DateFormatUtils.getDotMd(), DateFormatUtils.getDotYMd())+WUtils.getString(R.string.zhiqian);
								}else if(timeEnd == 0){
									info.collect_time = DateFormatUtils.formatCheckCurrentYear(timeStart, DateFormatUtils.getDotMd(), DateFormatUtils.getDotYMd())+WUtils.getString(R.string.zhihou);
								}else{
									info.collect_time = DateFormatUtils.formatCheckCurrentYear(timeStart,DateFormatUtils.getDotMd(), DateFormatUtils.getDotYMd())+"~"
											+DateFormatUtils.formatCheckCurrentYear(timeEnd,DateFormatUtils.getDotMd(), DateFormatUtils.getDotYMd());
								}
							}
						}
						mCountAdapter.setIsShow(true);
						mCountAdapter.setValue(info);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
