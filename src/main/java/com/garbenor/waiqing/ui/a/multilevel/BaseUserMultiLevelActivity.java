/*
 * Drives a cascading picker of departments and users in which each level is a list of BaseUser
 * items. Tapping a department either pushes the level event or asks a root-level item plugin for
 * its children, and handleDeptChilds puts the result into the next level, creating that level
 * through addLevel when it is absent. Levels sit in mLevelInfos in display order, a LevelHandler
 * places their views, and onLevelCountChanged styles the last two levels as a right and left pair.
 * Choices are held by a ChooseActivityPlugin, with an optional search plugin and bottom choose
 * bar, and buildResultDatasAndFinish returns them as a DataContext. Several steps are handed to
 * plugin interfaces declared here; for creation hooks the first non-null answer wins.
 */
package com.garbenor.waiqing.ui.a.multilevel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.AdapterCreator;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimpleAdapterCreator;
import com.garbenor.common.pulltorefresh.SimpleAdapterEmptyChecker;
import com.garbenor.common.pulltorefresh.XPullToRefreshPlugin;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.Listener;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.impl.HttpPageParam;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.GlobalSetting;
import com.garbenor.waiqing.adapter.wrapper.EmptyViewAdapterWrapper;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.ui.FastSearchPlugin;
import com.garbenor.waiqing.ui.a.dialog.FinishActivityPositiveButtonDialogClickListener;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter.Pos;
import com.garbenor.waiqing.ui.a.pulltorefresh.AdapterWrapperContentStatusViewProvider;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.json.JSONObject;

public abstract class BaseUserMultiLevelActivity extends BaseActivity implements 
		OnItemClickListener,it.sephiroth.android.library.widget.AdapterView.OnItemClickListener,
		OnClickListener,OnScrollListener,
		ChooseActivityPlugin.ChooseParamProvider<BaseUser>,SearchPlugin.SearchInterface<BaseUser>{
	
	/**
	 * Intent extra key; when true, departments themselves can be chosen, a choose-all toggle is
	 * added to the title, and tapping a department's click area chooses it instead of opening it.
	 */
	public static final String Extra_DepartSelect = "departselect";
	
	/**
	 * When true, which is the default, onPostCreate pushes the root-level load.
	 */
	private boolean				mIsCreateGetData = true;
	/**
	 * True only during a toggleChooseItem call made with isFromClick set, so choose listeners can
	 * tell a tap on an item's own click area from other toggles.
	 */
	private boolean				mIsChooseFromClick;
	
	private ChooseActivityPlugin<BaseUser> mChoosePlugin;
	
	protected SearchPlugin<BaseUser> mSearchPlugin;
	protected EditText				mEditText;
	
	/**
	 * Places and removes level views; chosen in onCreate by onCreateLevelHandler before any level
	 * is added.
	 */
	protected LevelHandler			mLevelHandler;
	
	/**
	 * Pull-to-refresh wrapper of the root level, created by addLevel when level 0 is built and
	 * null before that.
	 */
	protected MultiLevelPullToRefreshPlugin mFirstLevelPullToRefreshPlugin;
	/**
	 * One entry per open level, index 0 being the root and the last entry the deepest open level.
	 */
	protected List<LevelInfo> mLevelInfos = new ArrayList<LevelInfo>();
	
	private TextView				mTextViewChooseAll;
	
	protected HListView				mHListView;
	protected TextView				mBtnOK;
	/**
	 * Whether the OK button was visible right after creation; handleDeptChilds restores it only in
	 * that case once the root has items.
	 */
	private boolean					mBtnOKVisible;
	private TabButtonAdapter		mTabButtonAdapter;
	protected ViewGroup 			mViewContent;
	
	/**
	 * Department whose children were last requested. Non-root results for any other department are
	 * dropped in handleDeptChilds, and requestAnimateRemoveLastLevel clears it so a response
	 * arriving after going back is ignored.
	 */
	protected String mClickDepartId;
	/**
	 * While true, requestOpenNextLevel does nothing and requestAnimateRemoveLastLevel reports the
	 * back press as handled without removing a level.
	 */
	protected boolean mIsAnimating;
	/**
	 * Maps the synthetic ids given to root-level items in updateAdapter ("-1", "-2", ...) to the
	 * plugin that made each; being bidirectional, it also gives GetRootLevelItemPluginId the id of
	 * a plugin.
	 */
	private DualHashBidiMap<String, RootLevelItemPlugin> mMapRootLevelItemToPlugin;
	
	/**
	 * The title comes from the "title" extra; a back button is added only for multi-choose in
	 * image choose-bar mode.
	 */
	protected void onInitAttribute(com.garbenor.core.BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleText = getIntent().getStringExtra("title");
		if(isMultiChoose() && isChooseBarImageMode()){
			attribute.mAddBackButton = true;
		}
		attribute.mActivityLayoutId = R.layout.multilevel_activity;
	};
	
	/**
	 * True only while createSearchAdapter runs, so onCreateUserAdapter overrides can build a
	 * search-specific adapter.
	 */
	private boolean mIsCreateSearchAdapter;
	
	public final void setIsCreateGetData(boolean b){
		mIsCreateGetData = b;
	}
	
	public final boolean isCreateGetData(){
		return mIsCreateGetData;
	}
	
	/**
	 * Null hides the search bar in onCreate; subclasses return an event code to turn search on.
	 */
	@Override
	public String getSearchEventCode(){
		return null;
	}
	
	public boolean isOldSearchStyle(){
		return false;
	}
	
	/**
	 * Builds the selection plugin with parent lookup from MultiLevelChooseParentProvider and this
	 * activity supplying the choose parameters.
	 */
	public ChooseActivityPlugin<BaseUser> onCreateChooseActivityPlugin(){
		return new ChooseActivityPlugin<BaseUser>()
		.setItemParentProvider(new MultiLevelChooseParentProvider(this))
		.setChooseParamProvider(this);
	}
	
	/**
	 * Adds the button only when the title has no right view yet; otherwise nothing is added and
	 * null is returned.
	 */
	@Override
	public View addTextButtonInTitleRight(int nResId) {
		if(getBaseScreen().getViewTitleRight() == null){
			return super.addTextButtonInTitleRight(nResId);
		}
		return null;
	}
	
	private int mLeftWidth;
	private int mRightWidth;
	
	/**
	 * The widths and mLevelHandler must be set before the first addLevel, because addLevel ends in
	 * mLevelHandler.addLevelView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Registered before super.onCreate, so it is in place while the base activity's creation
		// runs.
		registerPlugin(new MultiLevelBackLevelActivityPlugin());
		super.onCreate(savedInstanceState);
		
		mViewContent = (ViewGroup)findViewById(R.id.viewContent);
		
		 // With several LeftWidthPlugins the last one's value wins; a result of zero falls back to
		 // initLeftWidth.
		 Iterator<?> iterator = getPlugins(LeftWidthPlugin.class).iterator();
	     while(iterator.hasNext()){
	        	mLeftWidth = ((LeftWidthPlugin)iterator.next()).onInitLeftWidth();
	     }
		if(mLeftWidth == 0){
			mLeftWidth = initLeftWidth();
		}
		
		// The right pane takes the rest of the screen; for example a 1080 px screen with a 300 px
		// left pane gives 780 px.
		mRightWidth = XApplication.getScreenWidth() - mLeftWidth;
		mLevelHandler = onCreateLevelHandler();
		
		// A single AddLevelOnCreatePlugin answering false stops the empty root level from being
		// built here; handleDeptChilds then creates it through addLevel when the root data
		// arrives.
		boolean isContinue = true;
		for(Object obj : getPlugins(AddLevelOnCreatePlugin.class)){
			AddLevelOnCreatePlugin plugin = (AddLevelOnCreatePlugin)obj;
			if(plugin.isAddLevelOnCreate() == false){
				isContinue = false;
				break;
			}
		}
		
		if(isContinue){
			// Building the empty root level now means mFirstLevelPullToRefreshPlugin exists before
			// onPostCreate pushes the first root load, which uses it.
			addLevel(null, new ArrayList<BaseUser>());
		}
		
		mChoosePlugin = onCreateChooseActivityPlugin();
		registerPlugin(mChoosePlugin);

		// Any change of selection redraws the visible levels and the search list and refreshes the
		// choose-all label.
		registerPlugin(new ChooseActivityPlugin.ChooseChangePlugin<BaseUser>() {
			
			@Override
			public void onChooseChanged(ChooseActivityPlugin<BaseUser> pPlugin) {
				invalidateListViews();
				updateChooseAllBtn();
			}
		});
		
		// The choose bar and OK button are set up only in multi-choose; single choose hides both.
		if(this.isMultiChoose()){
			mHListView = (HListView) findViewById(R.id.lvChoose);
			mBtnOK = (TextView)findViewById(R.id.btnOK);
			// Adjust-resize lets the window shrink so the bottom choose bar stays above the soft
			// keyboard.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			mBtnOK.setOnClickListener(this);

			registerPlugin(new ChooseItemAdapterActivityPlugin(new ChooseItemAdapter())
			.setHListView(mHListView,mChoosePlugin));
			registerPlugin(new ChooseBtnActivityPlugin<BaseUser>(mBtnOK));
			// In text mode the horizontal list of chosen items is hidden and the bar gets a plain
			// tab background.
			if(isChooseBarImageMode() == false){
				mHListView.setVisibility(View.GONE);
				View v = findViewById(R.id.viewChoose);
				if(v != null){
					v.setBackgroundResource(R.drawable.tab_bg_110h);
				}
			}
			
			
		}else{
			WUtils.hideView(this, R.id.viewChoose);
			WUtils.hideView(this, R.id.btnOK);
		}
		
		// An empty event code hides both search views; otherwise search starts only if the layout
		// has etSearch.
		String strSearchEventCode = getSearchEventCode();
		if(TextUtils.isEmpty(strSearchEventCode)){
			WUtils.hideView(this, R.id.viewSearchBar);
			WUtils.hideView(this, R.id.viewSearch);
		}else{
			mEditText = (EditText)findViewById(R.id.etSearch);
			if(mEditText != null){
				mSearchPlugin = new SearchPlugin<BaseUser>(this)
					.setIsOldSearchStyle(isOldSearchStyle())
					.setOnItemClickListener(this);
				registerPlugin(mSearchPlugin);
				registerPlugin(new FastSearchPlugin(this, mEditText));
			}
		}

		if(isDepartSelectable()){
			TextView tv = new TextView(this);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			
			mTextViewChooseAll = tv; 
			
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isDepartSelectable()){
						// The label set by updateChooseAllBtn picks the action: the "choose all"
						// text chooses the whole last level, and any other text (the cancel label)
						// removes it.
						if(getString(R.string.choose_all).equals(tv.getText())){
							chooseLastLevelAll();
						}else{
							removeChooseLastLevelAll();
						}
					}
				}
			});
			addSecondTitleRightView(tv);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Resumes image loading in case the activity ends mid-scroll while onScrollStateChanged
		// has it paused.
		XApplication.resumeImageLoader();
	}
	
	/**
	 * Without a title-right view, v goes to the right edge with a 15 dp margin; otherwise WUtils
	 * places it beside the existing view.
	 */
	protected void addSecondTitleRightView(View v){
		if(getBaseScreen().getViewTitleRight() == null){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.rightMargin = WUtils.dipToPixel(15);
			mRelativeLayoutTitle.addView(v,lp);
		}else{
			WUtils.addSecondTitleRightView(mRelativeLayoutTitle, v);
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Taken after creation and plugin setup but before any root result can hide the button.
		if(mBtnOK != null){
			mBtnOKVisible = mBtnOK.getVisibility() == View.VISIBLE;
		}
		
		// A null department id means the root level.
		if(isCreateGetData()){
			pushExcuteCodeEvent(null);
		}
	}
	
	/**
	 * Adds a button at the left of the choose bar that clears every choice; nothing happens if the
	 * layout lacks viewChooseLeft.
	 */
	public void addCancelChooseButton(){
		ViewGroup vg = (ViewGroup)findViewById(R.id.viewChooseLeft);
		if(vg != null){
			TextView tv = new TextView(this);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(WUtils.dipToPixel(4), 0, WUtils.dipToPixel(4), 0);
			tv.setBackgroundResource(R.drawable.selector_btn2_h60_gray);
			tv.setText(getString(R.string.cancel)+getString(R.string.select));
			tv.setTextColor(Color.WHITE);
			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.leftMargin = WUtils.dipToPixel(6);
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mChoosePlugin.removeAllChoose();
				}
			});
			
			vg.addView(tv, lp);
		}
	}
	
	public boolean isMultiChoose(){
		return getIntent().getBooleanExtra("multichoose", false);
	}
	
	public boolean isDepartSelectable(){
		return getIntent().getBooleanExtra(Extra_DepartSelect, false);
	}
	
	/**
	 * Only the first LevelDataEventCodePlugin is asked, and its answer is returned even when null;
	 * with none registered, onGetExcuteEventCode decides.
	 */
	public final String getExcuteEventCode(){
		for(Object obj : getPlugins(LevelDataEventCodePlugin.class)){
			LevelDataEventCodePlugin plugin = (LevelDataEventCodePlugin)obj;
			return plugin.getLevelDataEventCode();
		}
		return onGetExcuteEventCode();
	}
	
	protected String onGetExcuteEventCode(){
		return null;
	}
	
	/**
	 * Hook run after each new level adapter is filled, with the department it lists.
	 */
	protected void onInitBaseUserAdapter(String pDepartId,BaseUserAdapter pAdapter){
	}
	
	protected int initLeftWidth(){
		return SystemUtils.dipToPixel(this, 100);
	}
	
	/**
	 * Handles taps in level lists and in the search list. The adapter comes from the search plugin
	 * for taps in its list, otherwise from the list tag set by addLevel, and the first plugin
	 * returning true consumes the click before onItemClicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		// Rows without a BaseUser item are ignored.
		if(obj != null && obj instanceof BaseUser){
			BaseUser user = (BaseUser) obj;
			
			BaseUserAdapter adapter = null;
			if(mSearchPlugin != null && mSearchPlugin.getListView() == parent){
				adapter = (BaseUserAdapter)mSearchPlugin.getSearchAdapter();
			}
			if(adapter == null){
				adapter = (BaseUserAdapter)parent.getTag();
			}
			if(adapter != null){
				
				boolean isHandle = false;
				for(Object obConsumePlugin:getPlugins(OnMultiLevelItemClickPlugin.class)){
					OnMultiLevelItemClickPlugin plugin = (OnMultiLevelItemClickPlugin) obConsumePlugin;
					isHandle = plugin.onHandleMultiLevelItemClick(adapter,user);
					if(isHandle){
						break;
					}
				}
				if(isHandle == false){
					onItemClicked(adapter,user);
				}
			}
		}
	}
	
	/**
	 * A department opens the next level, except in search results where tapping it does nothing; a
	 * user is toggled in multi-choose, or in single choose is chosen and onHandleSingleSelect
	 * runs.
	 */
	protected void onItemClicked(BaseUserAdapter adapter,BaseUser user){
		if(user.isDept()){
			
			if(mSearchPlugin != null && adapter == mSearchPlugin.getSearchAdapter()){
				
			}else{
				requestOpenNextLevel(user.getId());
			}
		}else{
			if(isMultiChoose()){
				toggleChooseItem(user);
			}else{
				mChoosePlugin.addChooseItem(user);
				onHandleSingleSelect();
			}
		}
		
	}

	/**
	 * Ignored during a level animation, so a second tap cannot start a load mid-transition.
	 */
	public void requestOpenNextLevel(String pDepartId) {
		if(!mIsAnimating){
			pushExcuteCodeEvent(pDepartId);
		}
	}
	
	public int getLeftWidth(){
		return mLeftWidth;
	}
	
	public int getRightWidth(){
		return mRightWidth;
	}
	
	public ViewGroup getViewContent(){
		return mViewContent;
	}
	
	/**
	 * Loads the children of pDepartId, a null or empty id meaning the root. Ids created by a
	 * RootLevelItemPlugin are answered by that plugin's callback with no event; other ids push the
	 * level event with the id and the HTTP values as parameters.
	 */
	public final void pushExcuteCodeEvent(final String pDepartId){
		if(mMapRootLevelItemToPlugin != null){
			final RootLevelItemPlugin plugin = mMapRootLevelItemToPlugin.get(pDepartId);
			if(plugin != null){
				mClickDepartId = pDepartId;
				
				plugin.requestRootLevelItemChilds(new Listener<List<BaseUser>>() {
					
					@Override
					public void onListenCallback(List<BaseUser> items) {
						handleDeptChilds(false, pDepartId, items);
					}
				});
				return;
			}
		}
		String strEventCode = getExcuteEventCode();
		if(!TextUtils.isEmpty(strEventCode)){
			// Root loads leave mClickDepartId alone, since root results are accepted whatever it
			// holds.
			if(!isRootLevel(pDepartId)){
				mClickDepartId = pDepartId;
			}
			Event e = pushEvent(strEventCode, pDepartId,buildHttpValues());
			// A root load replaces the refresh plugin's tracked events and cancels any load-more,
			// so its pull-down state follows the newest root request.
			if(isRootLevel(pDepartId)){
				mFirstLevelPullToRefreshPlugin.cancelLoadMore();
				mFirstLevelPullToRefreshPlugin.clearRefreshEvents();
				mFirstLevelPullToRefreshPlugin.addRefreshEvent(e);
			}
		}
	}
	
	public PullToRefreshPlugin<BaseUserMultiLevelActivity> getFirstLevelPullToRefreshPlugin(){
		return mFirstLevelPullToRefreshPlugin;
	}
	
	/**
	 * Search parameters are the common HTTP values plus what onBuildSearchValues adds.
	 */
	@Override
	public HashMap<String, String> buildSearchValues(String pKey) {
		HashMap<String, String> map = buildHttpValues();
		onBuildSearchValues(map);
		return map;
	}
	
	public void onBuildSearchValues(HashMap<String, String> map){
	}
	
	/**
	 * Plugins fill the map first and onBuildHttpValues runs last, so a subclass can overwrite a
	 * plugin's key.
	 */
	public final HashMap<String, String> buildHttpValues(){
		HashMap<String, String> map = new HashMap<String, String>();
		WUtils.buildHttpValuesByPlugin(this,map);
		onBuildHttpValues(map);
		return map;
	}
	
	public void onBuildHttpValues(HashMap<String, String> map){
	}
	
	@Override
	public void onEventRunEnd(Event pEvent) {
		super.onEventRunEnd(pEvent);
		
		// Only results of the current level event code are handled here; other events go only to
		// the base class.
		if(pEvent.isEventCode(getExcuteEventCode())){
			onExecuteEventRunEnd(pEvent);
		}
	}
	
	/**
	 * Parameter 0 is the department id given by pushExcuteCodeEvent; an HttpPageParam marks a
	 * load-more page whose items are appended instead of replacing the list. Failed events change
	 * nothing.
	 */
	protected void onExecuteEventRunEnd(Event pEvent){
		String pDepartId = (String) pEvent.getParamAtIndex(0);
		if(pEvent.isSuccess()){
			boolean isload = pEvent.findParam(HttpPageParam.class) != null;
			List<BaseUser> list = pEvent.findReturnParam(List.class);
			handleDeptChilds(isload, pDepartId, list);
		}
	}
	
	/**
	 * For the root, level 0 is created or refilled and the OK button shown or hidden. Otherwise
	 * the result counts only if it is for mClickDepartId: the level holding that department is
	 * found, each child gets it as mParent, and the level after it is refilled or created. For
	 * example, opening a department in level 0 while two levels are open refills level 1 rather
	 * than adding a third.
	 */
	protected <T extends BaseUser>void handleDeptChilds(boolean isload,String pDepartId,Collection<T> pList){
		if(isRootLevel(pDepartId)){
			LevelInfo entry = WUtils.getFirstItem(mLevelInfos);
			mFirstLevelPullToRefreshPlugin.onFirstLoadSuccess();
			if(entry == null){
				entry = addLevel(pDepartId, pList);
			}else{
				if(isload){
					entry.mAdapter.addAll(pList);
				}else{
					updateAdapter(pDepartId,entry.mAdapter, pList);
				}
			}
			if(entry != null){
				// An empty root hides OK but keeps its space; a non-empty root shows it again only
				// if it was visible at creation.
				if(entry.mAdapter.getAllItem().size() > 0){
					if(mBtnOK != null && mBtnOKVisible){
						mBtnOK.setVisibility(View.VISIBLE);
					}
				}else{
					if(mBtnOK != null){
						mBtnOK.setVisibility(View.INVISIBLE);
					}
				}
			}
			
		}else{
			if(TextUtils.equals(pDepartId, mClickDepartId)){
				int nLevel = 0;
				LevelInfo departLevel = null;
				// nLevel counts the levels passed before the one holding the department, so one
				// more gives the index of its child level.
				for(LevelInfo entry : mLevelInfos){
					BaseUser user = entry.mAdapter.findDepart(pDepartId);
					if(user != null){
						departLevel = entry;
						for(BaseUser userTemp : pList){
							userTemp.mParent = user;
						}
						break;
					}
					nLevel++;
				}
				if(departLevel != null){
					nLevel++;
					LevelInfo entry = getLevel(nLevel);
					if(entry == null){
						addLevel(pDepartId, pList);
					}else{
						// When a level switches to another department its list adapter is swapped:
						// a plugin's wrapper for departments made by a root item plugin, otherwise
						// back to mModifyAdapter.
						if(!TextUtils.equals(entry.mLastDeptId, pDepartId)){
							RootLevelItemPlugin plugin = GetRootLevelPlugin(pDepartId);
							if(plugin != null){
								entry.setPluginAdapter(plugin.onWrapLevelAdapter(entry.mAdapter));
							}else{
								entry.setModifyAdapter();
							}
							entry.mLastDeptId = pDepartId;
						}
						
						updateAdapter(pDepartId,entry.mAdapter, pList);
					}
					
					// Highlights the opened department in its own level and notifies the subclass
					// hook.
					BaseUser user = departLevel.mAdapter.findDepart(pDepartId);
					departLevel.mAdapter.setSelectItem(user);
					onDepartSelected(user);
				}
			}
		}
	}
	
	protected void onDepartSelected(BaseUser pUser){
		
	}
	
	public BaseUserAdapter getSearchAdapter(){
		return mSearchPlugin != null?(BaseUserAdapter)mSearchPlugin.getSearchAdapter():null;
	}
	
	public SearchPlugin<BaseUser> getSearchPlugin(){
		return mSearchPlugin;
	}
	
	/**
	 * Final so subclasses change back behaviour through onXBackPressed and handleBackPressed.
	 */
	@Override
	public final void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onXBackPressed() {
		// An open search is closed first; only otherwise does the base back handling run.
		if(!handleBackPressed()){
			super.onXBackPressed();
		}
	}
	
	public boolean handleBackPressed(){
		if(searchBack()){
			return true;
		}
		return false;
	}
	
	public List<LevelInfo> getLevelInfos(){
		return mLevelInfos;
	}
	
	public TabButtonAdapter getTabButtonAdapter(){
		if(mTabButtonAdapter == null){
			// Built on first use.
			mTabButtonAdapter = WUtils.initBottomTabUI(this);
		}
		return mTabButtonAdapter;
	}
	
	protected boolean searchBack(){
		if(mSearchPlugin != null && mSearchPlugin.isSearchShowing()){
			mSearchPlugin.searchBack();
			return true;
		}
		return false;
	}
	
	public void showSureCancelFillDialog(){
		showYesNoDialog(R.string.yes, R.string.no, R.string.dialog_cancel_fill_msg, 
				new FinishActivityPositiveButtonDialogClickListener(this));
	}
	
	/**
	 * The last level shows users and is styled Normal when alone or Right when another level is
	 * beside it; the level before it hides users and takes the Left style and background. Deeper
	 * levels keep their earlier style, then plugins are notified and the choose-all label
	 * refreshed.
	 */
	protected void onLevelCountChanged(){
		int levelCount = mLevelInfos.size();
		if(levelCount > 0){
			LevelInfo last = getLastLevel();
			if(levelCount == 1){
				last.setPos(Pos.Normal);
			}else{
				last.setPos(Pos.Right);
			}
			last.mAdapter.setShowUser(true);
			
			if(levelCount > 1){
				LevelInfo entry = getLevel(levelCount - 2);
				entry.mAdapter.setShowUser(false);
				entry.setPosLeft();
			}
		}
		for(Object obj : getPlugins(LevelCountPlugin.class)){
			LevelCountPlugin plugin = (LevelCountPlugin)obj;
			plugin.onLevelCountChanged();
		}
		updateChooseAllBtn();
	}
	
	protected final boolean isChooseItem(BaseUser pBaseUser){
		return mChoosePlugin.isChooseItem(pBaseUser);
	}
	
	/**
	 * Clicks are offered to these plugins first; the first one returning true stops the default
	 * handling.
	 */
	public static interface OnViewClickPlugin extends ActivityBasePlugin{
		public boolean onViewClicked(View v);
	}
	
	/**
	 * btnOK goes to onOKBtnClick. A viewForClick carries its BaseUser in its tag: a department is
	 * chosen when selectable and otherwise opened, and a user is handled as in onItemClicked but
	 * with toggles marked as coming from a click.
	 */
	@Override
	public void onClick(View v) {
		for(Object obj : getPlugins(OnViewClickPlugin.class)){
			OnViewClickPlugin plugin = (OnViewClickPlugin)obj;
			if(plugin.onViewClicked(v)){
				return;
			}
		}
		if(v.getId() == R.id.btnOK){
			onOKBtnClick(v);
		}else if(v.getId() == R.id.viewForClick){
			BaseUser user = (BaseUser) v.getTag();
			if(user.isDept()){
				if(isDepartSelectable()){
					toggleChooseItem(user,true);
				}else{
					requestOpenNextLevel(user.getId());	
				}
			}else{
				if(isMultiChoose()){
					toggleChooseItem(user,true);
				}else{
					mChoosePlugin.addChooseItem(user);
					onHandleSingleSelect();
				}
			}
		}
	}
	
	/**
	 * A tap in the horizontal list of chosen items removes that item from the selection.
	 */
	@Override
	public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent,
			View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof BaseUser){
			BaseUser user = (BaseUser) obj;
			removeChooseItem(user);
		}
	}
	
	protected void onOKBtnClick(View v){
		
	}
	
	protected void onHandleSingleSelect(){
		
	}
	
	/**
	 * Keeps the root level but empties its adapter; every deeper level has its view removed and
	 * its entry dropped, then the root is restyled as the last level.
	 */
	public void removeAllLevelExludeFirst(){
		Iterator<LevelInfo> i =mLevelInfos.iterator();
		if(i.hasNext()){
			LevelInfo first = i.next();
			first.mAdapter.clear();
		}
		while(i.hasNext()){
			LevelInfo li = i.next();
			
			removeLevelView(li);
			
			i.remove();
		}
		
		fixLastLevelAfterRemove();
	}
	
	/**
	 * Shows the cancel label in red when every item of the last level is chosen, otherwise "choose
	 * all" in blue. A last level with no items counts as fully chosen, so it shows cancel.
	 */
	protected void updateChooseAllBtn(){
		if(isDepartSelectable() && mTextViewChooseAll != null){
			LevelInfo level = getLastLevel();
			if(isAllChoose(level)){
				mTextViewChooseAll.setText(R.string.cancel);
				SystemUtils.setTextColorResId(mTextViewChooseAll, R.color.red_light);
			}else{
				mTextViewChooseAll.setText(R.string.choose_all);
				SystemUtils.setTextColorResId(mTextViewChooseAll, R.color.blue);
			}
		}
	}
	
	/**
	 * If the first item has mParent, set by handleDeptChilds to the department these items belong
	 * to, choosing that department stands for the whole level; at the root, which has no parent,
	 * each item is chosen separately.
	 */
	public void chooseLastLevelAll(){
		if(isDepartSelectable()){
			LevelInfo level = getLastLevel();
			if(level != null && level.mAdapter.getCount() > 0){
				BaseUser user = (BaseUser) level.mAdapter.getItem(0);
				if(user.mParent != null){
					addChooseItem(user.mParent);
				}else{
					for(BaseUser user1: level.mAdapter.getAllItem()){
						addChooseItem(user1);
					}
				}
			}
		}
	}
	
	/**
	 * Mirrors chooseLastLevelAll: the parent department is removed only if it is chosen, otherwise
	 * each item of the level is removed one by one.
	 */
	public void removeChooseLastLevelAll(){
		if(isDepartSelectable()){
			LevelInfo level = getLastLevel();
			if(level != null && level.mAdapter.getCount() > 0){
				BaseUser user = (BaseUser) level.mAdapter.getItem(0);
				if(user.mParent != null && isChooseItem(user.mParent)){
					removeChooseItem(user.mParent);
				}else{
					for(BaseUser user1: level.mAdapter.getAllItem()){
						removeChooseItem(user1);
					}
				}
			}
		}
	}
	
	/**
	 * Only the last two levels, the pair styled left and right, are redrawn, together with the
	 * search results.
	 */
	public void invalidateListViews(){
		LevelInfo level = getLevel(mLevelInfos.size() - 1);
		if(level != null){
			level.mListView.invalidateViews();
		}
		level = getLevel(mLevelInfos.size() - 2);
		if(level != null){
			level.mListView.invalidateViews();
		}
		if(mSearchPlugin != null){
			mSearchPlugin.invalidateViews();
		}
	}
	
	public final void toggleChooseItem(BaseUser pBaseUser){
		toggleChooseItem(pBaseUser, false);
	}
	
	/**
	 * The finally block resets the flag even if the toggle throws, so later toggles are never
	 * taken as clicks.
	 */
	public final void toggleChooseItem(BaseUser pBaseUser,boolean isFromClick){
		try{
			this.mIsChooseFromClick = isFromClick;
			mChoosePlugin.toggleChooseItem(pBaseUser);
		}finally{
			this.mIsChooseFromClick = false;
		}
	}
	
	public final boolean isChooseFromClick(){
		return this.mIsChooseFromClick;
	}
	
	protected final boolean hasNoItem(){
		return mChoosePlugin.hasNoItem();
	}
	
	protected final void addChooseItem(BaseUser pBaseUser){
		mChoosePlugin.addChooseItem(pBaseUser);
	}
	
	/**
	 * A null level counts as not fully chosen, while a level with no items counts as fully chosen.
	 */
	public boolean isAllChoose(LevelInfo li){
		if(li != null){
			for(BaseUser user : li.mAdapter.getAllItem()){
				if(isChooseItem(user) == false){
					return false;
				}
			}
		}else{
			return false;
		}
		return true;
	}
	
	public final boolean isChild(BaseUser user1,BaseUser user2){
		return mChoosePlugin.isChild(user1, user2);
	}
	
	protected final void addNoItem(BaseUser pBaseUser){
		mChoosePlugin.addNoItem(pBaseUser);
	}
	
	protected final void removeChooseItem(BaseUser pBaseUser){
		mChoosePlugin.removeChooseItem(pBaseUser);
	}
	
	protected final void removeAllChoose(){
		mChoosePlugin.removeAllChoose();
	}
	
	public final int getChooseItemCount(){
		return mChoosePlugin.getChooseCount();
	}
	
	public final List<BaseUser> getChooseItems(){
		// Returns a new list, so callers can change it without touching the plugin's selection.
		return new ArrayList<BaseUser>(mChoosePlugin.getChooseItems());
	}
	
	public abstract Class<?> getItemClass();
	
	protected void onInitFirstLevelPullToRefreshPlugin(){
		
	}

	public void disableRefresh(){
		if(mFirstLevelPullToRefreshPlugin != null){
			mFirstLevelPullToRefreshPlugin.disableRefresh();
		}
	}
	
	/**
	 * A null or empty id means the root level.
	 */
	public boolean isRootLevel(String departId){
		return TextUtils.isEmpty(departId);
	}
	
	protected void setNoResultTextId(int resId){
		setNoResultText(getString(resId));
	}
	
	/**
	 * Applies the text to both the root level's status view and the search list's status view.
	 */
	protected void setNoResultText(String pText){
		if(mFirstLevelPullToRefreshPlugin != null){
			mFirstLevelPullToRefreshPlugin.getContentStatusViewProvider().setNoResultText(pText);
		}
		if(mSearchPlugin != null){
			mSearchPlugin.getContentStatusViewProvider().setNoResultText(pText);
		}
	}
	
	/**
	 * Departments are matched by department id and users by user id; the first level in order that
	 * holds the id is returned, or null.
	 */
	public LevelInfo findLevel(BaseUser pBaseUser){
		if(pBaseUser.isDept()){
			return findContainDepartIdLevel(pBaseUser.getId());
		}else{
			return findContainUserIdLevel(pBaseUser.getId());
		}
	}
	
	public LevelInfo findContainDepartIdLevel(String pId){
		for(LevelInfo entry : mLevelInfos){
			if(entry.mAdapter.containDept(pId)){
				return entry;
			}
		}
		return null;
	}
	
	public LevelInfo findContainUserIdLevel(String pId){
		for(LevelInfo entry : mLevelInfos){
			if(entry.mAdapter.containUser(pId)){
				return entry;
			}
		}
		return null;
	}
	
	/**
	 * Builds one level and appends it, or returns the existing level 0 for a root request when one
	 * is present. Returns null when the layout has no viewContent.
	 */
	public final <T extends BaseUser> LevelInfo addLevel(String pDepartId,Collection<T> pList){
		if(mViewContent == null){
			return null;
		}
		LevelInfo entry;
		boolean isRootLevel = isRootLevel(pDepartId);
		if(isRootLevel){
			if(mLevelInfos.size() > 0){
				entry = mLevelInfos.get(0);
				return entry;
			}
		}
		entry = new LevelInfo();
		BaseUserAdapter adapter = onCreateUserAdapter();
		adapter.setIsRootLevel(isRootLevel);
		
		// Each LevelAdapterModificationPlugin gets the previous plugin's result, so they wrap the
		// adapter in registration order.
		BaseAdapter listAdapter = adapter;
		Iterator<?> i = getPlugins(LevelAdapterModificationPlugin.class).iterator();
		while(i.hasNext()){
			LevelAdapterModificationPlugin plugin = (LevelAdapterModificationPlugin) i.next();
			listAdapter = plugin.onModificationLevelAdapter(entry,listAdapter);
		}
		
		// The adapter is filled before onInitBaseUserAdapter, so that hook sees the level's items.
		updateAdapter(pDepartId,adapter, pList);
		onInitBaseUserAdapter(pDepartId,adapter);
		ListView listView = null;
		if(isRootLevel){
			// Automatic refresh on creation is off because onPostCreate pushes the root load
			// itself; the plugin observes the adapter so it can toggle the no-result view as the
			// item count changes.
			mFirstLevelPullToRefreshPlugin = new MultiLevelPullToRefreshPlugin();
			mFirstLevelPullToRefreshPlugin.setIsCreateRefresh(false);
			mFirstLevelPullToRefreshPlugin.setIsHideViewFirstLoad(true);
			adapter.registerItemObserver(mFirstLevelPullToRefreshPlugin);
			mFirstLevelPullToRefreshPlugin.setAdapterEmptyChecker(new SimpleAdapterEmptyChecker(adapter));
			mFirstLevelPullToRefreshPlugin.setAdapterCreator(new SimpleAdapterCreator(this,
					entry.mModifyAdapter = onCreateListAdapter(pDepartId,listAdapter)));
			registerPlugin(mFirstLevelPullToRefreshPlugin);
			listView = mFirstLevelPullToRefreshPlugin.getListView();
			
			entry.mContentView = mFirstLevelPullToRefreshPlugin.getRefreshView();
		}else{
			listView = new ListView(this);
			entry.mContentView = listView;
			entry.mModifyAdapter = onCreateListAdapter(pDepartId,listAdapter);
			// A department made by a root item plugin may get that plugin's wrapper adapter; a
			// null wrapper keeps mModifyAdapter.
			RootLevelItemPlugin plugin = GetRootLevelPlugin(pDepartId);
			if(plugin != null){
				// Set early because setPluginAdapter calls setAdapter on mListView.
				entry.mListView = listView;
				BaseAdapter wrapAdapter = plugin.onWrapLevelAdapter(adapter);
				if(wrapAdapter != null){
					entry.setPluginAdapter(wrapAdapter);
				}else{
					listView.setAdapter(entry.mModifyAdapter);
				}
			}else{
				listView.setAdapter(entry.mModifyAdapter);
			}
			
		}
		WUtils.initListView(listView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		
		entry.mLastDeptId = pDepartId;
		entry.mContentView.setBackgroundColor(Color.WHITE);
		
		entry.mListView = listView;
		entry.mAdapter = adapter;
		// The tag lets onItemClick find the BaseUserAdapter from the tapped list view.
		listView.setTag(adapter);
		addLevel(entry);
		
		return entry;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	/**
	 * Image loading is paused while a list scrolls or flings and resumed when it comes to rest.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState != OnScrollListener.SCROLL_STATE_IDLE){
			XApplication.pauseImageLoader();
		}else{
			XApplication.resumeImageLoader();
		}
	}
	
	protected BaseAdapter onCreateListAdapter(String pDepartId,BaseAdapter pBsBaseAdapter){
		return pBsBaseAdapter;
	}
	
	/**
	 * The flag is raised only while the adapter is built, and the finally block clears it even if
	 * creation throws.
	 */
	@Override
	public BaseUserAdapter createSearchAdapter() {
		mIsCreateSearchAdapter = true;
		try{
			return onCreateUserAdapter();
		}finally{
			mIsCreateSearchAdapter = false;
		}
	}
	
	public boolean isCreateSearchAdapter(){
		return mIsCreateSearchAdapter;
	}
	
	/**
	 * The first BaseUserAdapterCreatePlugin returning non-null wins; otherwise a
	 * MultiChooseUserAdapter is used.
	 */
	protected BaseUserAdapter onCreateUserAdapter(){
		for(Object obj : getPlugins(BaseUserAdapterCreatePlugin.class)){
			BaseUserAdapterCreatePlugin plugin = (BaseUserAdapterCreatePlugin)obj;
			BaseUserAdapter adapter = plugin.onCreateBaseUserAdapter();
			if(adapter != null){
				return adapter;
			}
		}
		return new MultiChooseUserAdapter(this);
	}
	
	/**
	 * FilterItemsPlugins are chained in order. At the root each RootLevelItemPlugin gets a
	 * synthetic id "-1", "-2" and so on in registration order, and its item is put at the front
	 * only if its id matches, so the last plugin's item ends up first. The ids restart at -1 on
	 * every root fill, so the same plugin keeps the same key.
	 */
	protected <T extends BaseUser> void updateAdapter(String departId,BaseUserAdapter pAdapter,
			Collection<T> pList){
		
		for(Object obj : getPlugins(FilterItemsPlugin.class)){
			FilterItemsPlugin plugin = (FilterItemsPlugin)obj;
			pList = plugin.onFilterItems(pList);
		}
		
		if(isRootLevel(departId)){
			int rootLevelId = -1;
			for(Object obj : getPlugins(RootLevelItemPlugin.class)){
				RootLevelItemPlugin plugin = (RootLevelItemPlugin)obj;
				
				if(mMapRootLevelItemToPlugin == null){
					mMapRootLevelItemToPlugin = new DualHashBidiMap<String, RootLevelItemPlugin>();
				}
				String id = String.valueOf(rootLevelId--);
				T item = (T) plugin.createRootLevelItem(id);
				if(item != null && item.getId().equals(id)){
					mMapRootLevelItemToPlugin.put(item.getId(), plugin);
					((List<T>)pList).add(0,item);
				}
			}
		}
		pAdapter.replaceAll(pList);
		
		updateChooseAllBtn();
	}
	
	/**
	 * Lets a plugin replace the item collection before a level is filled; filters run in
	 * registration order.
	 */
	public static interface FilterItemsPlugin<T> extends ActivityBasePlugin{
		public Collection<T> onFilterItems(Collection<T> items);
	}
	
	/**
	 * Supplies an extra item at the top of the root level whose children come from
	 * requestRootLevelItemChilds instead of an event; onWrapLevelAdapter may give the child level
	 * another adapter, null meaning keep the default.
	 */
	public static interface RootLevelItemPlugin<T> extends ActivityBasePlugin{
		public T createRootLevelItem(String id);
		public void requestRootLevelItemChilds(Listener<List<T>> listener);
		public CharSequence getRootLevelItemName();
		public BaseAdapter onWrapLevelAdapter(BaseUserAdapter adapter);
	}
	
	public <T extends BaseUser> RootLevelItemPlugin<T> GetRootLevelPlugin(T t){
		return GetRootLevelPlugin(t.getId());
	}
	
	public <T extends BaseUser> RootLevelItemPlugin<T> GetRootLevelPlugin(String strId){
		if(mMapRootLevelItemToPlugin != null){
			return mMapRootLevelItemToPlugin.get(strId);
		}
		return null;
	}
	
	public <T extends BaseUser> String GetRootLevelItemPluginId(RootLevelItemPlugin<T> plugin){
		if(mMapRootLevelItemToPlugin != null){
			return mMapRootLevelItemToPlugin.getKey(plugin);
		}
		return null;
	}
	
	/**
	 * Wraps or replaces a new level's list adapter; each plugin gets the previous one's result.
	 */
	public static interface LevelAdapterModificationPlugin extends ActivityBasePlugin{
		public BaseAdapter onModificationLevelAdapter(LevelInfo level,BaseAdapter adapter);
	}
	
	public static interface BaseUserAdapterCreatePlugin extends ActivityBasePlugin{
		public BaseUserAdapter onCreateBaseUserAdapter();
	}
	
	public static interface LevelCountPlugin extends ActivityBasePlugin {
		public void onLevelCountChanged();
	}
	
	/**
	 * Any plugin answering false stops onCreate from adding the empty root level.
	 */
	public static interface AddLevelOnCreatePlugin extends ActivityBasePlugin {
		public boolean isAddLevelOnCreate();
	}
	
	/**
	 * 处理多级列表点击事件，需处理是否部门，打开/选择等事件
	 *
	 */
	public static interface OnMultiLevelItemClickPlugin extends ActivityBasePlugin{
		/**
		 * Returns true to consume a list tap so the default onItemClicked does not run.
		 */
		public boolean onHandleMultiLevelItemClick(BaseUserAdapter adapter,BaseUser user);
	}
	
	public void setIsAnimating(boolean isAnimating){
		mIsAnimating = isAnimating;
	}
	
	public boolean isAnimating(){
		return mIsAnimating;
	}
	
	public LevelHandler getLevelHandler(){
		return mLevelHandler;
	}
	
	/**
	 * The entry is added and the styles updated before the handler places the view, so the handler
	 * sees the final list.
	 */
	protected final void addLevel(LevelInfo levelInfo) {
		mLevelInfos.add(levelInfo);
		onLevelCountChanged();
		
		mLevelHandler.addLevelView(this,mLevelInfos,levelInfo);
	}
	
	public LevelHandler onCreateLevelHandler(){
		for(Object obj : getPlugins(OnCreateLevelHandlerPlugin.class)){
			OnCreateLevelHandlerPlugin plugin = (OnCreateLevelHandlerPlugin)obj;
			LevelHandler handler = plugin.onCreateLevelHandler();
			if(handler != null){
				return handler;
			}
		}
		return new SimpleMultLevelHandler();
	}
	
	public static interface OnCreateLevelHandlerPlugin extends ActivityBasePlugin{
		public LevelHandler onCreateLevelHandler();
	}
	
	public LevelInfo getLastLevel(){
		if(mLevelInfos.size() > 0){
			return mLevelInfos.get(mLevelInfos.size() - 1);
		}
		return null;
	}
	
	public LevelInfo getLevel(int position){
		return WUtils.getItem(position, mLevelInfos);
	}
	
	/**
	 * Compares adapters by identity and returns -1 when no level holds pAdapter.
	 */
	protected int getLevelIndex(BaseUserAdapter pAdapter){
		int index = 0;
		for(LevelInfo info : mLevelInfos){
			if(info.mAdapter == pAdapter){
				return index;
			}
			
			index++;
		}
		return -1;
	}
	
	protected boolean isLastLevel(BaseUserAdapter pAdapter){
		return getLevelIndex(pAdapter) == mLevelInfos.size() - 1;
	}
	
	/**
	 * Returns true during an animation so the back press counts as handled; otherwise it clears
	 * mClickDepartId, so a pending response for the level being removed is dropped, and lets the
	 * handler remove it.
	 */
	public boolean requestAnimateRemoveLastLevel(){
		if(mIsAnimating){
			return true;
		}
		if(mLevelInfos.size() > 0){
			mClickDepartId = null;
			return mLevelHandler.removeLastLevel(this);
		}
		return false;
	}
	
	public void removeLastLevel(){
		removeLastLevel(false);
	}
	
	/**
	 * The entry leaves mLevelInfos at once; with animate, its view is detached on a later pass of
	 * the UI thread through post, while the restyling of the new last level happens now.
	 */
	public void removeLastLevel(boolean animate){
		if(mLevelInfos.size() > 0){
			final LevelInfo levelInfo = mLevelInfos.remove(mLevelInfos.size() - 1);
			
			if(animate){
				mViewContent.post(new Runnable() {

					@Override
					public void run() {
						removeLevelView(levelInfo);
					}
				});
			}else{
				removeLevelView(levelInfo);
			}
			
			fixLastLevelAfterRemove();
		}
	}
	
	public void removeLevelView(LevelInfo li){
		mViewContent.removeView(li.mWrapView);
	}
	
	/**
	 * The new last level stretches to full width with no right margin, hides its shadow, loses its
	 * selection highlight and is restyled.
	 */
	protected void fixLastLevelAfterRemove(){
		LevelInfo lastLevel = getLastLevel();
		if(lastLevel != null){
			WUtils.setViewMarginRight(lastLevel.mWrapView, 0);
			
			if(lastLevel.mViewShadow != null){
				lastLevel.mViewShadow.setVisibility(View.GONE);
			}
			
			lastLevel.mAdapter.setSelectItem(null);
			
			onLevelCountChanged();
		}
	}
	
	public FrameLayout.LayoutParams generateMatchLayoutParams(){
		return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * Places a new level's view and removes the last level; removeLastLevel's result tells back
	 * handling whether a level was taken off.
	 */
	public static interface LevelHandler{
		public void addLevelView(BaseUserMultiLevelActivity activity,
				List<LevelInfo> levelInfos,LevelInfo levelInfo);
		public boolean removeLastLevel(BaseUserMultiLevelActivity activity);
	}
	
	/**
	 * State of one open level: its list, item adapter, current list adapter and the department it
	 * shows.
	 */
	public static class LevelInfo {
		
		View			  mContentView;
		ListView		  mListView;
		public BaseUserAdapter	  mAdapter;
		/**
		 * Adapter from onCreateListAdapter, put back by setModifyAdapter after a plugin wrapper
		 * was used.
		 */
		BaseAdapter 	  mModifyAdapter;
		/**
		 * Department whose children the level shows; a change to another department triggers the
		 * adapter swap in handleDeptChilds.
		 */
		private String 	  mLastDeptId;
		
		/**
		 * True while a plugin wrapper, not mModifyAdapter, is set on the list.
		 */
		private boolean   mAdapterChanged;

		/**
		 * Outer view of the level in mViewContent; removeLevelView detaches it and
		 * fixLastLevelAfterRemove clears its right margin.
		 */
		View mWrapView;

		View mViewShadow;
		
		public void setPosLeft(){
			mAdapter.setPos(Pos.Left);
			mListView.setBackgroundColor(WUtils.getColor(R.color.multilevel_left_bg));
		}
		
		public void setPos(Pos pos){
			mAdapter.setPos(pos);
			mListView.setBackgroundColor(WUtils.getColor(R.color.white));
		}
		
		public ListView getListView(){
			return mListView;
		}
		
		/**
		 * A null wrapper falls back to mModifyAdapter.
		 */
		void setPluginAdapter(BaseAdapter adapter){
			if(adapter != null){
				mAdapterChanged = true;
				mListView.setAdapter(adapter);
			}else{
				setModifyAdapter();
			}
		}
		
		/**
		 * Does nothing unless a plugin wrapper is set, so mModifyAdapter is not set on the list
		 * again.
		 */
		void setModifyAdapter(){
			if(mAdapterChanged){
				mListView.setAdapter(mModifyAdapter);
				mAdapterChanged = false;
			}
		}
	}
	
	/**
	 * Preselects the items passed in through the input DataContext. Items of getItemClass are
	 * kept; others are rebuilt from JSON with "uid" and "name", keeping their department flag and
	 * parent. Without items, the comma lists of ids and names are paired by index, so "a,b" with
	 * "A,B" gives two items; any conversion that throws, a missing name included, is printed and
	 * skipped.
	 */
	protected void handleInputData(){
		DataContext input = WUtils.getInputDataContext(this);
		if(input != null){
			List<BaseUser> list = new ArrayList<BaseUser>();
			List<BaseUser> items = input.getItems(BaseUser.class);
			if(items.size() > 0){
				for(BaseUser temp : items){
					if(temp.getClass().equals(getItemClass())){
						list.add(temp);
					}else{
						JSONObject jobj = new JSONObject();
						try {
							jobj.put("uid", temp.getId());
							jobj.put("name", temp.getName());
							
							BaseUser subObj = (BaseUser) JsonParseUtils.buildObject(getItemClass(), jobj);
							subObj.setIsDept(temp.isDept());
							subObj.mParent = temp.mParent;
							list.add(subObj);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}else{
				String id = input.getId();
				String showString = input.showString;
				if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(showString)){
					String[] ids = id.split(",");
					String[] showStrings = showString.split(",");
					if(ids != null && ids.length > 0){
						Class<?> clz = getItemClass();
						if(clz != null){
							for(int i = 0; i < ids.length; i++){
								JSONObject jobj = new JSONObject();
								try {
									jobj.put("uid", ids[i]);
									jobj.put("name", showStrings[i]);
									list.add((BaseUser) JsonParseUtils.buildObject(clz, jobj));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			addAllChoose(list);
		}
	}
	
	public void addAllChoose(Collection<? extends BaseUser> pList){
		mChoosePlugin.addAllChoose(pList);
	}
	
	protected void handleChooseResult(){
		handleChooseResult(false);
	}
	
	/**
	 * Finishes only if something is chosen or the "can_choose_empty" extra is true; otherwise
	 * nothing happens.
	 */
	protected void handleChooseResult(boolean pIsShowName){
		if(getIntent().getBooleanExtra("can_choose_empty", false) || mChoosePlugin.getChooseCount() > 0){
			buildResultDatasAndFinish(pIsShowName);
		}
	}
	
	/**
	 * When a "no item" entry is among the choices, it is returned alone with an empty id and its
	 * name; otherwise the normal result is built.
	 */
	protected void handleChooseResultWithHandleNoItem(){
		if(hasNoItem()){
			BaseUser noItem = null;
			Iterator<BaseUser> i = mChoosePlugin.getChooseItems().iterator();
			while(i.hasNext()){
				BaseUser obj = i.next();
				if(isNoItem(obj)){
					noItem = obj;
					break;
				}
			}
			
			Intent data = new Intent();
			data.putExtra("result", new DataContext("", noItem.getName()));
			setResult(RESULT_OK,data);
			finish();
		}else{
			handleChooseResult();
		}
	}
	
	/**
	 * The result copies the caller's extras and adds "result": ids and names joined by commas
	 * (level names when pIsShowName), with the trailing comma cut, so ids 1 and 2 give "1,2". No
	 * choice gives a DataContext with an empty id; either way the result is RESULT_OK and the
	 * activity finishes.
	 */
	protected void buildResultDatasAndFinish(boolean pIsShowName){
		Intent data = new Intent();
		{
			Bundle b = getIntent().getExtras();
			if(b != null){
				data.putExtras(b);
			}
		}
		StringBuffer sb = new StringBuffer();
		StringBuffer sbShow = new StringBuffer();
		if(pIsShowName){
			for(BaseUser uk:mChoosePlugin.getChooseItems()){
				sb.append(uk.getId());
				sb.append(",");
				sbShow.append(uk.getLevelName());
				sbShow.append(",");
			}
		}else{
			for(BaseUser uk:mChoosePlugin.getChooseItems()){
				sb.append(uk.getId());
				sb.append(",");
				sbShow.append(uk.getName());
				sbShow.append(",");
			}
		}
		
		if(sb.length() > 0){
			String ids = sb.substring(0, sb.length() - 1);
			String names = sbShow.substring(0,sbShow.length() - 1);
			DataContext ds = new DataContext(ids,names);
			ds.setItem(new ArrayList<BaseUser>(mChoosePlugin.getChooseItems()));
			
			data.putExtra("result", ds);
			setResult(RESULT_OK,data);
		}else{
			data.putExtra("result", new DataContext(""));
			setResult(RESULT_OK,data);
		}
		finish();
	}
	
	/**
	 * Image mode by default, which keeps the horizontal list of chosen items and, in multi-choose,
	 * adds a back button.
	 */
	public boolean isChooseBarImageMode() {
		return true;
	}
	
	@Override
	public boolean isNoItem(BaseUser pBaseUser) {
		return false;
	}
	
	public static class SimpleSearchHttpRunner extends SimpleGetListRunner{
		
		private String mSearchHttpKey = "search";
		
		public SimpleSearchHttpRunner setSearchHttpKey(String key){
			mSearchHttpKey = key;
			return this;
		}
		
		public SimpleSearchHttpRunner(String pEventCode,
				Class<?> pReturnParam) {
			super(pEventCode, pReturnParam);
		}

		/**
		 * Parameter 0 is the search text, added under mSearchHttpKey ("search" unless changed) to
		 * the parameters from buildParams.
		 */
		@Override
		public void onEventRun(Event pEvent) throws Exception {
			String strKey = (String) pEvent.getParamAtIndex(0);
			RequestParams params = buildParams(pEvent);
			params.add(mSearchHttpKey, strKey);
			request(params, pEvent);
		}
	}
	
	/**
	 * 部门传入的参入名称，默认为GlobalSetting#MultiLevelDeptKey
	 *
	 */
	public static class SimpleMultiLevelHttpRunner extends SimpleGetListRunner{
		
		/**
		 * Parameter name for the department id; setDepartIdHttpKey changes it.
		 */
		private String mDepartIdHttpKey = GlobalSetting.MultiLevelDeptKey;
		
		public SimpleMultiLevelHttpRunner setDepartIdHttpKey(String key){
			mDepartIdHttpKey = key;
			return this;
		}

		public SimpleMultiLevelHttpRunner(String pEventCode,
				Class<?> pReturnParam) {
			super(pEventCode, pReturnParam);
		}

		/**
		 * Parameter 0 is the department id, added to the HashMap of HTTP values that
		 * pushExcuteCodeEvent put on the event.
		 */
		@Override
		public void onEventRun(Event pEvent) throws Exception {
			String strKey = (String) pEvent.getParamAtIndex(0);
			RequestParams params = new RequestParams(pEvent.findParam(HashMap.class));
			params.add(mDepartIdHttpKey, strKey);
			request(params, pEvent);
		}
	}
	
	public static interface LevelDataEventCodePlugin extends ActivityBasePlugin{
		public String getLevelDataEventCode();
	}
	
	public static interface LeftWidthPlugin extends ActivityBasePlugin{
		public int onInitLeftWidth();
	}
	
	/**
	 * Pull-to-refresh for the root level without a footer: pulling down reloads the root,
	 * load-more pushes the level event for the root again, and item count changes toggle the
	 * no-result view.
	 */
	public static class MultiLevelPullToRefreshPlugin extends XPullToRefreshPlugin<BaseUserMultiLevelActivity>
		implements PullToRefreshPlugin.PullToRefreshListener,SetBaseAdapter.ItemObserver{
		public MultiLevelPullToRefreshPlugin(){
			mAddFooter = false;
			setIsScrollToFirstItemWhenClickTitle(false);
		}
		
		@Override
		protected void onAttachActivity(
				BaseUserMultiLevelActivity pActivity) {
			
			// The adapter is wrapped in an EmptyViewAdapterWrapper before the base attach runs, so
			// the base builds its list from the wrapper; endless and animation adapters still come
			// from the first creator.
			if(useEmptyViewAdapterWrapper()){
				final EmptyViewAdapterWrapper aw 
				= new EmptyViewAdapterWrapper(pActivity, 
						mAdapterCreator.onCreateAdapter());
				setContentStatusViewProvider(new AdapterWrapperContentStatusViewProvider(aw));
				final AdapterCreator wrapCreator = mAdapterCreator;
				setAdapterCreator(new AdapterCreator() {
					
					@Override
					public XEndlessAdapter onCreateEndlessAdapter(ListAdapter la) {
						return wrapCreator.onCreateEndlessAdapter(la);
					}
					
					@Override
					public AnimatableAdapter onCreateAnimationAdapter(BaseAdapter la) {
						return wrapCreator.onCreateAnimationAdapter(la);
					}
					
					@Override
					public ListAdapter onCreateAdapter() {
						return aw;
					}
				});
				
			}
			
			super.onAttachActivity(pActivity);
		}
		
		protected boolean useEmptyViewAdapterWrapper(){
			return true;
		}
		
		/**
		 * Inflates the pull-to-refresh layout and makes this plugin its refresh listener.
		 */
		protected ListView onCreateListView(){
			mRefreshView = (PullToRefreshListView)SystemUtils.inflate(mActivity, R.layout.pulltorefresh);
			mRefreshView.setOnRefreshListener(this);
			mRefreshView.setScrollingWhileRefreshingEnabled(true);
			
			setPullToRefreshListener(this);
			return mRefreshView.getRefreshableView();
		}
		
		@Override
		public void onPullDownToRefresh() {
			mActivity.pushExcuteCodeEvent(null);
		}

		@Override
		public void onPullUpToRefresh() {
			
		}

		@Override
		public void onStartLoadMore(XEndlessAdapter pAdapter) {
			// Uses a null department id, so the page result goes through onExecuteEventRunEnd as a
			// root load.
			pushEventLoad(mActivity.getExcuteEventCode(), 
					null,mActivity.buildHttpValues());
		}

		/**
		 * On every count change: an empty adapter shows the no-result view, otherwise it is hidden
		 * and the bottom view is shown while more pages remain.
		 */
		@Override
		public void onItemCountChanged(SetBaseAdapter<?> pAdapter) {
			if(checkAdapterIsEmpty()){
				showNoResultView();
			}else{
				if(mEndlessAdapter.hasMore()){
					mEndlessAdapter.showBottomView();
				}
				hideNoResultView();
			}
		}

	}
	
}
