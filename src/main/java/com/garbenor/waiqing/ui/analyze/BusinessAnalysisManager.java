/*
 * Singleton deciding whether the business analysis main tab exists. On each login response it
 * reads "is_have_business" and persists it by saving or deleting a TipItem. When that value
 * differs from the tab currently shown, it posts a tab reload to the main thread. onLoadTab keeps
 * the reload handler and returns tab info only when the tab should show. isShowBusiness falls back
 * to the stored tip before any login.
 */
package com.garbenor.waiqing.ui.analyze;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.waiqing.TipItem;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.activity.main.MainActivityTabPlugin;
import com.garbenor.waiqing.activity.main.MainTabInfo;
import com.garbenor.waiqing.ui.a.customfields.CustomTextManager;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import org.json.JSONObject;

public class BusinessAnalysisManager implements HttpLoginListener, MainActivityTabPlugin{

	private static BusinessAnalysisManager instance = new BusinessAnalysisManager();
	public static BusinessAnalysisManager getInstance() {
		return instance;
	}
	
	String mTipId = "business_analysis";
	/**
	 * Null until known; it is filled by a login response or lazily from the stored tip.
	 */
	Boolean mIsShowBusiness;
	/**
	 * Records what the last onLoadTab decided. It is written there and read from the login
	 * callback.
	 */
	volatile boolean mIsBusinessShowing;
	MainActivity.ReloadTabHandler mReloadTabHandler;
	
	private BusinessAnalysisManager(){}
	
	@Override
	public void onHttpLogined(Event event, JSONObject joData) {
		boolean isShowBusiness = WUtils.safeGetBoolean(joData, "is_have_business");
		mIsShowBusiness = isShowBusiness;
		if(isShowBusiness){
			TipItem.save(mTipId);
		}else{
			TipItem.delete(mTipId);
		}
		if(mIsBusinessShowing != isShowBusiness){
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				
				@Override
				public void run() {
					// Checked again on the main thread because onLoadTab may have run since the
					// post, making the reload unnecessary. No reload happens until some tab load
					// has supplied a handler.
					if(mIsBusinessShowing != isShowBusiness()){
						if(mReloadTabHandler != null){
							mReloadTabHandler.requestReloadTab();
						}
					}
				}
			});
		}
	}
	
	@Override
	public MainTabInfo onLoadTab(MainActivity activity) {
		mReloadTabHandler = activity.createReloadTabHandler();
		// The assignment inside the condition is deliberate: it records the decision that the
		// login check later compares against.
		if(mIsBusinessShowing = isShowBusiness()){
			return new MainTabInfo(BusinessAnalysisActivity.class, 
					CustomTextManager.getInstance().formatCustomText(WUtils.getString(R.string.business_analysis)), 
					R.drawable.selector_tab_stats,20);
		}
		return null;
	}
	
	public boolean isShowBusiness(){
		// The presence of a stored tip means show; the result is cached so the store is read at
		// most once.
		if(mIsShowBusiness == null){
			mIsShowBusiness = TipItem.read(mTipId) != null;
		}
		return mIsShowBusiness;
	}

}
