package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseScreen;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XUIProvider;
import com.garbenor.core.http.XHttpException;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.activity.fun.FindActivityParent;
import com.garbenor.waiqing.activity.fun.FindActivityParentShower;
import com.garbenor.waiqing.activity.fun.FindActivityShower;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.filteritem.FindStyleBlank;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen hosting other screens (child activities) with the title bar of BaseActivity. It fetches
 * the user's rights in its function (/index/auth) by a refresh; a failure shows the fail text,
 * which a tap or a pull fetches again. Its children get the view type, and, with
 * continueTransValue, the values the screen was started with. A sliding menu may show the
 * function's find screen.
 */
public abstract class XActivityGroup extends ActivityGroup implements View.OnClickListener,
		EventManager.OnEventListener,PullToRefreshBase.OnRefreshListener<ListView>,FindActivityParent{
	
	protected static AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	
	protected BaseActivity.BaseAttribute mBaseAttribute;
	protected BaseScreen mBaseScreen;
	protected Screen mScreen;
	protected RelativeLayout mRelativeLayoutTitle;
	protected TextView mTextViewTitle;
	protected View mViewBack;
	protected View mViewTitleRight;
	protected boolean mIsResume;
	/**
	 * Back goes to the current child first.
	 */
	protected boolean mDispatchBackPressed;
	
	private final boolean mContinueTransValue;
	private int mViewType = -1;
	private final List<Event> mRefreshEvents = new ArrayList<Event>();
	private PullToRefreshListView mRefreshView;
	private SlidingActivityHelper mSlidingHelper;
	private FindActivityParentShower mFindActivityParentShower;
	private FindStyle mFindStyle;
	
	/**
	 * The fail text shown over the content while the screen's data can't be had.
	 */
	public class Screen{
		private TextView mTextViewFail;
		
		Screen(TextView tvFail){
			mTextViewFail = tvFail;
		}
		
		public void showFailView(){
			mTextViewFail.setVisibility(View.VISIBLE);
		}
		
		public void hideFailView(){
			mTextViewFail.setVisibility(View.GONE);
		}
		
		public void setFailText(String text){
			mTextViewFail.setText(text);
		}
	}
	
	public XActivityGroup(){
		this(true);
	}
	
	public XActivityGroup(boolean continueTransValue){
		mContinueTransValue = continueTransValue;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mBaseAttribute = new BaseActivity.BaseAttribute();
		onInitAttribute(mBaseAttribute);
		super.onCreate(savedInstanceState);
		mBaseScreen = XUIProvider.getInstance().createBaseScreen(this, mBaseAttribute);
		mBaseScreen.create();
		mRelativeLayoutTitle = mBaseScreen.getViewTitle();
		mTextViewTitle = mBaseScreen.getTextViewTitle();
		mViewBack = mBaseScreen.getButtonBack();
		mViewTitleRight = mBaseScreen.getViewTitleRight();
		if(!mBaseAttribute.mHasTitle && mRelativeLayoutTitle != null){
			mRelativeLayoutTitle.setVisibility(View.GONE);
		}
		
		mRefreshView = new PullToRefreshListView(this);
		mRefreshView.setOnRefreshListener(this);
		mRefreshView.setVisibility(View.GONE);
		TextView tvFail = new TextView(this);
		tvFail.setId(R.id.tvFail);
		tvFail.setGravity(android.view.Gravity.CENTER);
		tvFail.setVisibility(View.GONE);
		tvFail.setOnClickListener(this);
		mScreen = new Screen(tvFail);
		FrameLayout refresh = new FrameLayout(this);
		refresh.addView(mRefreshView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		refresh.addView(tvFail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addContentView(refresh, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute){
		attribute.mAddBackButton = true;
	}
	
	public BaseScreen getBaseScreen(){
		return mBaseScreen;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mIsResume = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mIsResume = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized (mRefreshEvents) {
			for(Event e : mRefreshEvents){
				e.removeEventListener(this);
			}
			mRefreshEvents.clear();
		}
		mBaseScreen.onDestroy();
	}
	
	protected String getFunctionId(){
		return WUtils.getFunId(this);
	}
	
	// ---- title
	
	public View addTextButtonInTitleRight(int textId){
		View v = mBaseScreen.addTextButtonInTitleRight(textId);
		v.setOnClickListener(mTitleRightClickListener);
		return v;
	}
	
	public View addImageButtonInTitleRight(int resId){
		View v = mBaseScreen.addImageButtonInTitleRight(resId);
		v.setOnClickListener(mTitleRightClickListener);
		return v;
	}
	
	private final View.OnClickListener mTitleRightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onTitleRightButtonClicked(v);
		}
	};
	
	/**
	 * The title is the group's: its right button acts for the shown child's title button plugins.
	 */
	protected void onTitleRightButtonClicked(View v){
		Activity child = getCurrentActivity();
		if(child instanceof BaseActivity){
			for(BaseActivity.TitleRightButtonClickActivityPlugin p : ((BaseActivity)child).getPlugins(BaseActivity.TitleRightButtonClickActivityPlugin.class)){
				p.onHandleTitleRightButtonClick(v);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tvFail){
			requestGetAuth();
		}else if(v == mViewTitleRight){
			// a title button added by a subclass with this as its listener (e.g. a search button)
			onTitleRightButtonClicked(v);
		}
	}
	
	// ---- progress and failures
	
	public void showXProgressDialog(){
		mBaseScreen.showXProgressDialog(null);
	}
	
	public void dismissXProgressDialog(){
		mBaseScreen.dismissXProgressDialog();
	}
	
	public void setIsXProgressFocusable(boolean focusable){
		mBaseScreen.setIsXProgressFocusable(focusable);
	}
	
	/**
	 * Shows why the event failed: the server's message, else the fail text.
	 */
	public void handleEventFail(Event event){
		Exception e = event.getFailException();
		if(e instanceof XHttpException && !TextUtils.isEmpty(e.getMessage())){
			ToastManager.getInstance(this).show(e.getMessage());
		}
		mScreen.setFailText(getString(R.string.toast_disconnect));
		mScreen.showFailView();
	}
	
	// ---- refresh and rights
	
	public View getRefreshView(){
		return (View)mRefreshView.getParent();
	}
	
	public void completeRefresh(){
		mRefreshView.onRefreshComplete();
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		requestGetAuth();
	}
	
	/**
	 * Pushes an event whose end comes to onRefreshEventEnd.
	 */
	public Event pushRefreshEvent(int code,Object... params){
		Event e = mEventManager.pushEventEx(String.valueOf(code), this, params);
		synchronized (mRefreshEvents) {
			mRefreshEvents.add(e);
		}
		return e;
	}
	
	/**
	 * Fetches the user's rights in the function.
	 */
	public void requestGetAuth(){
		mScreen.hideFailView();
		pushRefreshEvent(WQEventCode.HTTP_GetAuth, getFunctionId());
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		boolean refresh;
		synchronized (mRefreshEvents) {
			refresh = mRefreshEvents.remove(event);
		}
		if(refresh){
			completeRefresh();
			onRefreshEventEnd(event);
		}
	}
	
	public void onRefreshEventEnd(Event event){
		if(event.getEventCode() == WQEventCode.HTTP_GetAuth){
			if(event.isSuccess()){
				Auth auth = event.findReturnParam(Auth.class);
				handleViewType(auth.getViewType());
			}else{
				handleEventFail(event);
			}
		}
	}
	
	protected boolean checkViewType(int viewType){
		return viewType > 0;
	}
	
	public void handleViewType(int viewType){
		if(checkViewType(viewType)){
			setViewType(viewType);
			onGetAuthSuccess(viewType);
		}
	}
	
	public void setViewType(int viewType){
		mViewType = viewType;
		ActivityValueTransfer.addContinueTransValue(this, "view_type", viewType);
	}
	
	public int getViewType(){
		return mViewType;
	}
	
	protected void onGetAuthSuccess(int viewType){
		mScreen.hideFailView();
	}
	
	/**
	 * A launch from the group goes past the launch intercepters too, as one from a BaseActivity.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		if(com.garbenor.core.ActivityLaunchManager.getInstance().onStartActivity(intent, this, requestCode)){
			return;
		}
		super.startActivityForResult(intent, requestCode, options);
	}
	
	// ---- children
	
	/**
	 * Starts the child screen under the id and gives its view.
	 */
	public View startChildActivity(String id,Intent intent){
		if(mContinueTransValue){
			ActivityValueTransfer.copyContinueTransValue(intent, getIntent());
		}
		Window w = getLocalActivityManager().startActivity(id, intent);
		return w.getDecorView();
	}
	
	/**
	 * Destroys the child screen of the id and starts the intent's in its place.
	 */
	public View replaceActivity(String id,Intent intent){
		getLocalActivityManager().destroyActivity(id, true);
		return startChildActivity(id, intent);
	}
	
	@Override
	public void onBackPressed() {
		if(mSlidingHelper != null && mSlidingHelper.getSlidingMenu().isMenuShowing()){
			mSlidingHelper.getSlidingMenu().showContent();
			return;
		}
		if(mDispatchBackPressed){
			Activity child = getCurrentActivity();
			if(child != null){
				child.onBackPressed();
				return;
			}
		}
		super.onBackPressed();
	}
	
	// ---- find
	
	protected void createSlidingActivityHelper(Bundle savedInstanceState){
		mSlidingHelper = new SlidingActivityHelper(this);
		mSlidingHelper.onCreate(savedInstanceState);
		getFindStyle().onInitSlidingMenu(mSlidingHelper.getSlidingMenu());
		mFindActivityParentShower = new FindActivityParentShower(this, mSlidingHelper);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if(mSlidingHelper != null){
			mSlidingHelper.onPostCreate(savedInstanceState);
		}
		mBaseScreen.onPostCreate();
	}
	
	public FindStyle getFindStyle(){
		if(mFindStyle == null){
			FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(getFunctionId());
			mFindStyle = fc == null ? new FindStyleBlank() : fc.getFindStyle();
		}
		return mFindStyle;
	}
	
	/**
	 * Shows the function's find screen in the sliding menu; null without one.
	 */
	public FindActivityShower getFindActivityShower(){
		if(mFindActivityParentShower == null){
			return null;
		}
		return new FindActivityShower() {
			@Override
			public void showFindActivity(Bundle bundle) {
				XActivityGroup.this.showFindActivity(bundle);
			}
		};
	}

	@Override
	public void showFindActivity(Bundle bundle) {
		if(mFindActivityParentShower != null){
			Bundle b = bundle == null ? new Bundle() : bundle;
			if(!b.containsKey("fun_id")){
				b.putString("fun_id", getFunctionId());
			}
			// the find screen filters the current page (within a group of pages, the one of the "class" given)
			Activity page = getCurrentActivity();
			while(page instanceof ActivityGroup && !page.getClass().equals(b.getSerializable("class"))){
				page = ((ActivityGroup)page).getCurrentActivity();
			}
			if(page != null && !b.containsKey(Find2Activity.Extra_FindSource)){
				b.putString(Find2Activity.Extra_FindSource, Find2Activity.registerFindSource(page));
			}
			mFindActivityParentShower.showFindActivity(b);
		}
	}

	@Override
	public void addCache(Bundle bundle) {
		if(mFindActivityParentShower != null){
			mFindActivityParentShower.addCache(bundle);
		}
	}

	@Override
	public void findFinish() {
		if(mFindActivityParentShower != null){
			mFindActivityParentShower.findFinish();
		}
	}
}
