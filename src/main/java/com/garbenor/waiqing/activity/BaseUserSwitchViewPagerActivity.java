package com.garbenor.waiqing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.NameObject;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.TipItem;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class BaseUserSwitchViewPagerActivity extends XViewPagerActivityGroup{
	
	protected TabButtonAdapter	mTabButtonAdapter;
	protected View mViewScrollTip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTabButtonAdapter = WUtils.initBottomTabUI(this);
		initTab();
		
		if(isGetAuth()){
			requestGetAuth();
		}else{
			initViewPager();
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_viewpager;
	}
	
	@Override
	protected void onGetAuthSuccess(int authId) {
		super.onGetAuthSuccess(authId);
	}
	
	public int getSwitchUserTipLayout(){
		return R.layout.common_switch_user_tip;
	}
	
	protected void initTab(){
		Class<?> clazz = getSubActivityClass(WUtils.getFunId(this));
		
		if(isSinglePage()){
			Intent intent = new Intent(this,clazz);
			addTab(FunUtils.getFunName(this), intent);
		}else{
			List<NameObject> listUser = (List<NameObject>)getIntent().getSerializableExtra("users");
			if(listUser != null && listUser.size() > 0){
				
				if(listUser.size() > 1){
					TipItem ti = TipItem.read(getTipItemId());
					if(ti == null){
						View view = SystemUtils.inflate(this, getSwitchUserTipLayout());
						FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
						pl.gravity = Gravity.CENTER_HORIZONTAL;
						pl.topMargin = getResources().getDimensionPixelSize(R.dimen.title_height);
						
						mViewScrollTip = view;
						addContentView(mViewScrollTip, pl);
					}
				}
				
				for(NameObject no : listUser){
					Intent intent = new Intent(this,clazz);
					
					intent.putExtra("id", no.getId());
					intent.putExtra("name", no.getName());
					intent.putExtra("uid", no.getId());
					intent.putExtra("uname", no.getName());
					
					addTab(FunUtils.getFunName(this), intent);
				}
			}
		}
	}
	
	public String getTipItemId(){
		return "userswitchtip-"+WUtils.getFunId(this);
	}
	
	public String getUserName(Intent intent){
		return intent.getStringExtra("name");
	}
	
	public Class<?> getSubActivityClass(String fid){
		return FunctionManager.getFunctionConfiguration(fid).getListActivityClass();
	}

	protected boolean isSinglePage(){
		return !getIntent().hasExtra("users");
	}
	
	@Override
	protected void onViewPagerInited() {
		super.onViewPagerInited();
		setCanScroll(true);
	}
	
	@Override
	protected String getActivityId(int position) {
		return String.valueOf(position);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			if(mViewScrollTip != null && mViewScrollTip.getVisibility() == View.VISIBLE){
				mViewScrollTip.setVisibility(View.GONE);
				TipItem.save(getTipItemId());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public boolean isGetAuth(){
		return false;
	}
}
