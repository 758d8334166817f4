/*
 * An activity plugin that holds back a multi-level list until the company settings arrive. On
 * attach it turns off the activity's own fetch on create and sends the settings request. When the
 * request ends, it pushes the execute-code event so loading resumes, keeping the picture setting
 * for isShowPic().
 */
package com.garbenor.waiqing.ui.report;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.http.HttpCacheManager;
import com.garbenor.waiqing.ui.a.common_modules.CommonUtils;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;

import org.json.JSONObject;

public class GoodsSettingMultiLevelActivityPlugin extends ActivityPlugin<BaseUserMultiLevelActivity>{

	static{
		HttpCacheManager.getInstance().registerCacheHttpEventCode("/more/setting/get");
	}
	
	/**
	 * Null until a request succeeds, and isShowPic() reports false while it is null.
	 */
	private Boolean mShowPic;
	
	@Override
	protected void onAttachActivity(BaseUserMultiLevelActivity activity) {
		super.onAttachActivity(activity);
		// Stops the activity's fetch on create, so the list waits for the settings request below.
		activity.setIsCreateGetData(false);
		AndroidEventManager.getInstance().registerEventRunner("/more/setting/get", new SimpleRunner(
				"/more/setting/get"));
		mActivity.registerActivityEventHandler("/more/setting/get", new BaseActivity.ActivityEventHandler() {
			
			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				// On failure the list still loads, without goods pictures.
				if(event.isSuccess()){
					JSONObject joData = event.findReturnParam(JSONObject.class);
					// Setting "4" of the response decides whether goods pictures are shown.
					mShowPic = CommonUtils.getComSetting(joData,"4");
				}
				mActivity.pushExcuteCodeEvent(null);
			}
		});
		mActivity.pushEvent("/more/setting/get", CommonUtils.buildGoodsPicComSettingParams());
	}
	
	public boolean isShowPic(){
		return mShowPic == null ? false : mShowPic;
	}
}
