package com.garbenor.waiqing.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.UnreadNumberView;
import com.garbenor.waiqing.activity.fun.FindActivityParent;
import com.garbenor.waiqing.activity.fun.FindActivityParentShower;
import com.garbenor.waiqing.baseui.TranslucentStatusBarManager;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseTabActivity extends ActivityGroup implements EventManager.OnEventListener, SlidingActivityBase, SlidingMenuParent,FindActivityParent{
	
	protected List<Class<?>>	mTabClasses = new ArrayList<Class<?>>();
	private int mCurrentTab = -1;
	private View mCurrentView;	
	
	private LinearLayout mViewTabContent;
	private TabWidget mTabWidget;
	private FrameLayout		mUnreadViewContainer;
	
	private HashMap<Class<?>, Intent> mMapClassToIntent = new HashMap<Class<?>, Intent>();
	
	private SparseArray<UnreadNumberView> mMapTabToUnreadNumberView = new SparseArray<UnreadNumberView>();
	private SparseArray<ImageView> mMapTabToUnreadDotView = new SparseArray<ImageView>();
	
    protected SlidingActivityHelper mHelper;
    private FindActivityParentShower mFindActivityShower;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		if (TranslucentStatusBarManager.supportTranslucentStatusBar()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		setContentView(R.layout.activity_common_tab);
		mViewTabContent = (LinearLayout) findViewById(R.id.viewTabContent);
		mTabWidget = (TabWidget)findViewById(R.id.tabWidget);
		initUIStyle();
		
		mUnreadViewContainer = new FrameLayout(this);
		
		if(mHelper != null){
			setBehindContentView(new View(this));
		}
	}
	
	protected void onPostCreate(Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);
        if(mHelper != null){
            mHelper.onPostCreate(savedInstanceState);
        }
        addContentView(mUnreadViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	protected void addTab(Class<?> clazz,int titleResId,int iconResId){
		addTab(clazz,getString(titleResId), iconResId);
	}
	
	protected void addTab(Class<?> clazz,String name,int iconResId){		
		TextView tvTab = (TextView)SystemUtils.inflate(this, R.layout.textview_tab);
		tvTab.setText(name);
		tvTab.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
		
		Intent intent = createIntent(clazz);
		intent.putExtra("tab", name);
		mTabWidget.addView(tvTab);
        tvTab.setOnClickListener(mTabWidgetClickListener);
		mMapClassToIntent.put(clazz, intent);
		mTabClasses.add(clazz);
		
		if(mCurrentTab == -1){
			setCurrentTab(clazz);
		}
	}
	
	protected void changeIcon(Class<?> clazz,int iconResId){
		int index = getTabIndex(clazz);
		if(index >= 0){
			View view = getTabWidget().getChildAt(index);
			if(view != null){
				((TextView)view).setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
			}
		}
	}
	
	protected void changeTextAndIcon(Class<?> clazz,String text,int iconResId){
		int index = getTabIndex(clazz);
		if(index >= 0){
			View view = getTabWidget().getChildAt(index);
			if(view != null){
				((TextView)view).setText(text);
				((TextView)view).setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
			}
		}
	}
	
	public TabWidget getTabWidget(){
		return mTabWidget;
	}
	
	protected Intent createIntent(Class<?> clazz){
		Intent intent = new Intent(this, clazz);
	    Bundle extras = (getIntent() == null ? null : getIntent().getExtras());
	    if(extras != null){
	    	intent.putExtras(extras);
	    }
	    return intent;
	}
	
    @SuppressLint("NewApi")
	public void setCurrentTab(Class<?> clazz){
    	int index = mTabClasses.indexOf(clazz);
    	final int preTab = mCurrentTab;
    	if(preTab != index){
    		final boolean fireListener = mCurrentTab != -1;
            mCurrentTab = index;
            mTabWidget.setCurrentTab(mCurrentTab);
            if(mCurrentView != null){
            	mCurrentView.setVisibility(View.GONE);
            }
       	 	
       	 	WUtils.changeChildSelected(mTabWidget, index);
        
        	final String activityId = clazz.getName();
        
	        Intent intent = mMapClassToIntent.get(clazz);
	        if(intent != null) {
	        	Window w = getLocalActivityManager().startActivity(activityId, intent);
	        	mCurrentView = w.getDecorView();
	        	if(mCurrentView.getParent() == null) {
	                mViewTabContent.addView(mCurrentView, 0, new LinearLayout.LayoutParams(
	                        ViewGroup.LayoutParams.MATCH_PARENT,
	                        0, 1.0f));
	            } else {
	            	mCurrentView.setVisibility(View.VISIBLE);
	            }
	        	mCurrentView.setFocusableInTouchMode(true);
	            mCurrentView.requestFocus();
	        }
	        
	        if(fireListener) {
	        	onTabChanged(activityId);
	        }
	    }
    }
    
    @Override
    public void onEventRunEnd(Event event) {
    }      
    
    public void onTabChanged(String tag){
    	
    }
	
    public int getTabIndex(Class<?> clazz){
    	return mTabClasses.indexOf(clazz);
    }
    
    public void hideTabView(Class<?> clazz){
		getTabWidget().setVisibility(View.GONE);
		if(mUnreadViewContainer != null){
			mUnreadViewContainer.setVisibility(View.GONE);
		}
	}
	
	public void showTabView(Class<?> clazz){		
		getTabWidget().setVisibility(View.VISIBLE);
		if(mUnreadViewContainer != null){
			mUnreadViewContainer.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean isTabViewVisible(){
		return getTabWidget().getVisibility() == View.VISIBLE;
	}

	public UnreadNumberView addUnreadNumberView(int tabIndex){
		UnreadNumberView view = null;
		if(tabIndex >= 0){
			int tab = tabIndex + 1;
		
			view = new UnreadNumberView(this);
			
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			int w = XApplication.getScreenWidth() / getTabCount();
	        flp.leftMargin = (w * tab) - (w / 2) + SystemUtils.dipToPixel(this, 4);
	        flp.gravity = Gravity.LEFT | Gravity.BOTTOM;
	        flp.bottomMargin = SystemUtils.dipToPixel(this, 28);
			view.setBackgroundResource(R.drawable.tip2_badge_num);
			mUnreadViewContainer.addView(view, flp);
			
			mMapTabToUnreadNumberView.put(tab, view);
		}
		return view;
	}
	
	public ImageView addUnreadDotView(int tabIndex){
		ImageView view = null;
		if(tabIndex >= 0){
			int tab = tabIndex + 1;
		
			view = new ImageView(this);
			view.setImageResource(R.drawable.tip2_badge_dot);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			int w = XApplication.getScreenWidth() / getTabCount();
	        flp.leftMargin = (w * tab) - (w / 2) + SystemUtils.dipToPixel(this, 10);
	        flp.gravity = Gravity.LEFT | Gravity.BOTTOM;
	        flp.bottomMargin = SystemUtils.dipToPixel(this, 38);
	        mUnreadViewContainer.addView(view, flp);
	        
	        mMapTabToUnreadDotView.put(tab, view);
		}
		return view;
	}
	
	protected void clearTab(){
		getLocalActivityManager().removeAllActivities();
		int count = mViewTabContent.getChildCount();
		List<View> listRemove = new ArrayList<View>();
		for(int i = 0;i < count;i++){
			View view = mViewTabContent.getChildAt(i);
			if(view != mTabWidget){
				listRemove.add(view);
			}
		}
		mTabWidget.removeAllViews();
		for(View view : listRemove){
			mViewTabContent.removeView(view);
		}
		mMapClassToIntent.clear();
		mCurrentView = null;
		mCurrentTab = -1;
		mTabClasses.clear();
		
		for(int i = 0,size = mMapTabToUnreadDotView.size();i < size;i++){
			WUtils.removeViewFromParent(mMapTabToUnreadDotView.valueAt(i));
		}
		for(int i = 0,size = mMapTabToUnreadNumberView.size();i < size;i++){
			WUtils.removeViewFromParent(mMapTabToUnreadNumberView.valueAt(i));
		}
	}
	
	public int getTabCount(){
		return getTabWidget().getTabCount();
	}
	
	protected void createSlidingActivityHelper(Bundle savedInstanceState){
		mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(savedInstanceState);
        SlidingMenu menu = getSlidingMenu();
        menu.setShadowWidth(SystemUtils.dipToPixel(this, 7));
        menu.setShadowDrawable(R.drawable.gen_shadow);
        menu.setBehindOffset(SystemUtils.dipToPixel(this, 80));
        menu.setFadeDegree(0f);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        menu.setMode(SlidingMenu.RIGHT);
        mFindActivityShower = new FindActivityParentShower(this, mHelper);
	}

	@Override
	public void findFinish() {
		if(mFindActivityShower != null){
			mFindActivityShower.findFinish();
		}
	}

	@Override
	public SlidingMenuActivityShower getSlidingMenuActivityShower() {
		return mFindActivityShower;
	}

	public void showFindActivity(){
		showFindActivity(null);
	}
	
	@Override
	public void showFindActivity(Bundle intent) {
		if(mFindActivityShower != null){
			mFindActivityShower.showFindActivity(intent);
		}
	}
	
	@Override
	public void addCache(Bundle intent) {
		if(mFindActivityShower != null){
			mFindActivityShower.addCache(intent);
		}
	}
	
    public View findViewById(int id) {
        if (mHelper != null) {
            View v = super.findViewById(id);
            if (v != null) {
                return v;
            }
            return mHelper.findViewById(id);
        } else {
            return super.findViewById(id);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mHelper != null){
            mHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    public void setContentView(int id) {
        super.setContentView(id);

        if(mHelper != null){
            View v = getWindow().getDecorView().findViewById(android.R.id.content);
            mHelper.registerAboveContentView(v, v.getLayoutParams());
        }
    }

    @Override
    public void setContentView(View v) {
        if(mHelper != null){
            setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }else{
            super.setContentView(v);    
        }
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        if (mHelper != null) {
            mHelper.registerAboveContentView(v, params);
        }
    }

    public void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private View.OnClickListener mTabWidgetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setCurrentTab(mTabClasses.get(mTabWidget.indexOfChild(v)));  
        }
    };
    
    private void initUIStyle(){
    	TabWidget tabWidget = getTabWidget();
		TypedArray ta = getTheme().obtainStyledAttributes(null, R.styleable.BottomTab,
                0, 0);
		tabWidget.setBackgroundResource(ta.getResourceId(R.styleable.BottomTab_bottomTabBg, R.drawable.tab_bg_100h));
    	ta.recycle();
    }
    
    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        if(mHelper != null){
            mHelper.setBehindContentView(v, params);
        }
    }

    public SlidingMenu getSlidingMenu(){
        if(mHelper != null){
            return mHelper.getSlidingMenu();
        }else{
            return null;
        }
    }

    public void toggle() {
        if(mHelper != null){
            mHelper.toggle();
        }
    }
    
    public void showContent(){
        if(mHelper != null){
            mHelper.showContent();
        }
    }
    
    public void showMenu() {
        if(mHelper != null){
            mHelper.showMenu();
        }
    }
    
    public void showSecondaryMenu() {
        if(mHelper != null){
            mHelper.showSecondaryMenu();
        }
    }

    public void setSlidingActionBarEnabled(boolean b) {
        if(mHelper != null){
            mHelper.setSlidingActionBarEnabled(b);
        }
    }    

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(mHelper != null){
            boolean b = mHelper.onKeyUp(keyCode, event);
            if(b){ return b;}
        }
        return super.onKeyUp(keyCode, event);
    }    
    
	@Override
	public void finishFromChild(Activity child) {
		 if(mHelper != null){
			 if (getSlidingMenu().isMenuShowing()) {
				 getSlidingMenu().showContent();
	        } else {
	            finish();
	        }
	    }else{
	    	super.finishFromChild(child);
	    }
	}
	
	@Override
	public void onBackPressed() {
        try{
        	if(mHelper != null){
        		if (getSlidingMenu().isMenuShowing()) {
                	getSlidingMenu().showContent();
                } else {
                	callCurrentActivityBackPressed();
                }
        	}else{
        		callCurrentActivityBackPressed();
        	}
        }catch(Exception e){
        	finish();
        }
	}
	
	private void callCurrentActivityBackPressed(){
		Activity activity = getLocalActivityManager().getCurrentActivity();
        if(activity != null){
        	activity.onBackPressed();
        }else{
        	super.onBackPressed();
        }
	}
	
	@Override
	public Activity getCurrentActivity() {
		return getLocalActivityManager().getActivity(getCurrentActivityClass().getName());
	}
	
	public void destroyTab(Class<?> clazz){
		String lastActivityId = clazz.getName();
		Activity activity = getLocalActivityManager().getActivity(lastActivityId);
		if (activity != null) {
			Window w = activity.getWindow();
			View decorView = w.getDecorView();
			mViewTabContent.removeView(decorView);
			SystemUtils.destroy(this, lastActivityId);
		}
	}
	
	public int getCurrentTab(){
		return mCurrentTab;
	}
	
	public String getCurrentTabTag(){
		return mTabClasses.get(mCurrentTab).getName();
	}
	
	public Class<?> getCurrentActivityClass(){
		return mTabClasses.get(getCurrentTab());
	}
}
