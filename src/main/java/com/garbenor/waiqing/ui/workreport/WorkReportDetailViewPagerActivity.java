/*
 * Shows work-report details as a swipeable set of pages, one tab per report id, with each tab
 * hosting a WorkReportDetailActivity. initTab filters the serialized list from the intent, turns
 * the kept items into ids in allItem and builds a tab for each id. onViewPagerInited then moves
 * the pager to the page whose id matches current_id. Events on KEYEVENTNEXTID and ADDNEWITEM are
 * registered in onCreate and removed in onDestroy, and they append tab ids and list items at
 * runtime. Page changes and added items update mUname, mUid and the title from listItems at the
 * pager's current index.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.TipItem;
import com.garbenor.waiqing.activity.BaseUserSwitchViewPagerActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkReportDetailViewPagerActivity extends BaseUserSwitchViewPagerActivity implements EventManager.OnEventRunner{
	public static final String KEYCURRENTID = "current_id";
	public static final String KEYEVENTNEXTID = "event_next_id";
	public static final String ADDNEWITEM = "add_new_item";
	public static final String UID = "uid";
	/**
	 * Taken by onEventRun while it checks for and appends ids to allItem.
	 */
	private final Object allItemLock = new Object();
	/**
	 * Taken by onEventRun while it checks for and appends items to listItems.
	 */
	private final Object listItemsLock = new Object();
	private String mCurrentId;
	private List<ListItem> listItems;
	/**
	 * Tab ids in tab order; a pager position indexes directly into this list.
	 */
	private List<String> allItem;
	private Bundle bundle;
	private String mUname,mTemplateId,mUid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so mUname, mTemplateId and mUid are already
		// set if the base class builds the title or tabs during its own onCreate.
		bundle = getIntent().getExtras();
		if (bundle!=null) {
			mUname = bundle.getString("uname");
			mTemplateId = bundle.getString("templet_id");
			mUid = bundle.getString("uid");
			mCurrentId = bundle.getString("current_id");
		}
		
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.all_workreport);
		AndroidEventManager.getInstance().registerEventRunner(KEYEVENTNEXTID, this);
		AndroidEventManager.getInstance().registerEventRunner(ADDNEWITEM, this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidEventManager.getInstance().removeEventRunner(KEYEVENTNEXTID, this);
		AndroidEventManager.getInstance().removeEventRunner(ADDNEWITEM, this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = getTitleStr();		
	}
	
	@Override
	public boolean isGetAuth() {
		return super.isGetAuth();
	}

	@Override
	protected void onGetAuthSuccess(int requestCode) {
		super.onGetAuthSuccess(requestCode);
	}
	
	@Override
	public int getSwitchUserTipLayout() {
		return R.layout.workreport_detail_guide_view;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void initTab() {
		// A missing or empty extra leaves listItems empty, and then no tabs are built.
		List<ListItem> tempList =(List<ListItem>) getIntent().getSerializableExtra("workreport_all_item");
		listItems = new ArrayList<ListItem>();
		if (tempList!=null && !tempList.isEmpty()) {
			for (ListItem listItem : tempList) {
				// Items with a null or empty diy_show_list are dropped. A non-empty report_id
				// replaces the item's id, so that value becomes the tab id.
				if (listItem.diy_show_list!=null && listItem.diy_show_list.size()>0) {
					if (!TextUtils.isEmpty(listItem.report_id)) {
						listItem.setId(listItem.report_id);
					}
					listItems.add(listItem);
				}
			}
		}
		
		// The guide overlay is added only when there is more than one page to swipe and
		// TipItem.read returns null for this tip id.
		if (listItems.size()>1) {
			TipItem tip = TipItem.read(getTipItemId());
			if (tip == null) {
				View contentView = SystemUtils.inflate(this, getSwitchUserTipLayout());
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				lp.gravity = Gravity.CENTER_HORIZONTAL;
				// The top margin of title_height places the full-size overlay below the title bar.
				lp.topMargin = getResources().getDimensionPixelSize(com.garbenor.waiqing_core.R.dimen.title_height);
				mViewScrollTip = contentView;
				addContentView(mViewScrollTip, lp);
			}
		}
		
		allItem = convertListItem(listItems);
		
		if (allItem!=null && allItem.size()>0) {
			for (String id : allItem) {
				buildIntentAddAddTab(id);
			}
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		// The id comes from the pager's current item rather than from the position argument.
		int currentPos = mViewPager.getCurrentItem();
		mCurrentId = allItem.get(currentPos);
		restUserAndTitle();		
	}
	
	@Override
	public String getTipItemId() {
		return super.getTipItemId();
	}

	@Override
	public String getUserName(Intent intent) {
		return super.getUserName(intent);
	}

	@Override
	public Class<?> getSubActivityClass(String code) {
		return super.getSubActivityClass(code);
	}

	@Override
	protected boolean isSinglePage() {
		return false;
	}
	
	@Override
	protected void onViewPagerInited() {
		super.onViewPagerInited();
		int currentPos = getInitCurrentPos();
		// getInitCurrentPos returns -1 when no id matches current_id, including when current_id is
		// null, and the pager then stays on its default page. Example: for allItem ["7","9","12"]
		// and current_id "9" it returns 1.
		if (currentPos != -1) {
			mViewPager.setCurrentItem(currentPos);
		}
	}

	@Override
	protected String getActivityId(int position) {
		return super.getActivityId(position);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onTitleRightButtonClicked(View view) {
		super.onTitleRightButtonClicked(view);
		Bundle allBundle = new Bundle();
		allBundle.putString(UID, mUid);
		allBundle.putString("uname", mUname);
		allBundle.putBoolean("hastitle", true);
		SystemUtils.launchActivity(this, WorkReportUserAllTabActivity.class, allBundle);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		if (event.isEventCode(WorkReportDetailViewPagerActivity.KEYEVENTNEXTID)) {
			// The event carries a Long, which becomes the tab id as a string, so 42L becomes "42".
			// Ids already in allItem are skipped, so a repeated event adds no duplicate tab.
			long id = event.findParam(Long.class);
			String nextId = String.valueOf(id);
			synchronized (allItemLock) {
				if (!allItemHaveId(nextId)) {
					addId(nextId);
					buildIntentAddAddTab(nextId);
					// The adapter is notified after addTab so that the pager shows the new page.
					mAdapter.notifyDataSetChanged();
				}
			}
		}else if (event.isEventCode(WorkReportDetailViewPagerActivity.ADDNEWITEM)) {
			// A null item or an item whose id is already in listItems is ignored, but the title is
			// refreshed in every case.
			ListItem listItem = event.findReturnParam(ListItem.class);
			synchronized (listItemsLock) {
				if (listItem != null) {
					if (!allListHaveItem(listItem)) {
						addListItem(listItem);
					}
				}
			}
			restUserAndTitle();
		}
	}
	
	private void restUserAndTitle(){
		
		if (listItems == null) {
			return;
		}
		int currentItem = mViewPager.getCurrentItem();
		// listItems can be shorter than the tab list. For example, with 3 items and page index 3
		// the lookup is skipped and the title stays as it was.
		if (currentItem<=listItems.size()-1) {
			ListItem listItem = listItems.get(currentItem);
			mUname = listItem.uname;
			mUid = listItem.uid;
			mTextViewTitle.setText(getTitleStr());
		}
	}
	
	private boolean allListHaveItem(ListItem item){
		if (listItems == null) {
			return false;
		}
		if (listItems.isEmpty()) {
			return false;
		}
		for (ListItem listItem : listItems) {
			if (item.getId().equals(listItem.getId())) {
				return true;
			}
		}
		return false;
	}
	
	private void addListItem(ListItem listItem){
		if (listItems == null) {
			listItems = new ArrayList<ListItem>();
		}
		listItems.add(listItem);
	}
	
	private void addId(String id){
		allItem.add(id);
	}
	
	private void buildIntentAddAddTab(String reportId){
		Intent intent = new Intent(this, WorkReportDetailActivity.class);
		Bundle addBundle = new Bundle();
		addBundle.putSerializable("id", reportId);
		addBundle.putBoolean("hastitle", false);
		addBundle.putString("templet_id", mTemplateId);
		addBundle.putString("queryUid", mUid);
		intent.putExtras(addBundle);
		// Every tab gets the same label from FunUtils.getFunName. The sub-activity receives the
		// report id, template id and user id.
		addTab(FunUtils.getFunName(this), intent);
	}
	
	/**
	 * Keeps the item order, so the id at index i belongs to listItems at index i when the tabs are
	 * first built.
	 */
	private List<String> convertListItem(List<ListItem> listItems){
		List<String> allItem= new ArrayList<String>();
		if (listItems!=null) {
			for (ListItem listItem : listItems) {
				allItem.add(listItem.getId());
			}
		}
		return allItem;
	}
	
	private boolean allItemHaveId(String id){
		for (String itemId : allItem) {
			if (itemId.equals(id)) {
				return true;
			}
		}
		return false;
	}
	
	private String getTitleStr(){
		String funId = WUtils.getFunId(this);
		String funName = FunctionManager.getFunctionConfiguration(
				funId).getShortName();
		// Builds the title as the user name, a space, then the function's short name.
		return String.format("%s %s", mUname,funName);
	}
	
	/**
	 * A linear scan that returns the index of the first id equal to mCurrentId.
	 */
	private int getInitCurrentPos(){
		int index = 0;
		for (String id : allItem) {
			if (id.equals(mCurrentId)) {
				return index;
			}
			index++;
		}
		return -1;
	}
}
