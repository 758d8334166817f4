package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.IdPluginCallback;

import java.util.List;

/**
 * When the option list (url) is empty, the choice item becomes optional
 */
public class FillNoWhenNoOptionFillItemHandler extends ActivityPlugin<FillActivity> 
		implements IdPluginCallback,BaseActivity.ActivityEventHandler{
	
	private String mUrl;
	private String mId;
	
	public FillNoWhenNoOptionFillItemHandler(String url){
		mUrl = url;
	}

	@Override
	public void pluginRegistered(String id) {
		mId = id;
		mActivity.registerActivityEventHandler(mUrl, this);
		mActivity.pushEventNoProgress(mUrl);
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			List<?> list = event.findReturnParam(List.class);
			if(list == null || list.isEmpty()){
				mActivity.changeInfoItemLaunchInfo(mId, true);
				mActivity.checkInfoItemEmpty();
			}
		}
	}
}
