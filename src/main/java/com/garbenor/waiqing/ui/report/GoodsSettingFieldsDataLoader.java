/*
 * A fields data loader that fetches the company settings once per FillActivity. It stores whether
 * goods pictures are shown as the activity's "show_pic" id tag, which GoodsInfoViewProvider reads.
 * It signals the end of loading so the fill screen can go on.
 */
package com.garbenor.waiqing.ui.report;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.http.HttpCacheManager;
import com.garbenor.waiqing.ui.a.common_modules.CommonUtils;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsDataLoader;

import org.json.JSONObject;

public class GoodsSettingFieldsDataLoader extends FieldsDataLoader implements BaseActivity.ActivityEventHandler{

	static{
		// Marks the settings request as cacheable when the class loads.
		HttpCacheManager.getInstance().registerCacheHttpEventCode("/more/setting/get");
	}
	
	public GoodsSettingFieldsDataLoader(FillActivity activity) {
		super(activity);
	}

	@Override
	public void onLoadFieldsData() {
		// A null return from setIdTag is treated as the first load for this activity, so the
		// request is sent only then; later calls end at once.
		if(mActivity.setIdTag("goods_setting_event", true) == null){
			AndroidEventManager.getInstance().registerEventRunner("/more/setting/get", new SimpleRunner(
					"/more/setting/get"));
			mActivity.registerActivityEventHandler("/more/setting/get", this);
			mActivity.pushEventNoProgress("/more/setting/get", CommonUtils.buildGoodsPicComSettingParams());
		}else{
			setLoadFieldsDataEnd();
		}
	}
	
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			JSONObject joData = event.findReturnParam(JSONObject.class);
			// Setting "4" of the response becomes the show_pic tag; when the request fails the tag
			// stays unset and rows hide their pictures.
			activity.setIdTag("show_pic", CommonUtils.getComSetting(joData, "4"));
		}
		// Loading ends on success and on failure alike.
		setLoadFieldsDataEnd();
	}
	
}
