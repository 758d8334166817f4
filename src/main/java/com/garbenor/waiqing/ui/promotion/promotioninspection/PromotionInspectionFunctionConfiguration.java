/*
 * Configures the promotion inspection function. It registers itself as an app plugin and as the
 * plugin for its function id. At login it compares the server's inspection_max_id with the highest
 * read id stored under "promotion" and raises an unread badge when something is newer. It also
 * supplies the map marker, text color and timeline icons for the track views.
 */
package com.garbenor.waiqing.ui.promotion.promotioninspection;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.db.XDB;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.http.LoginResultHandlePlugin;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing.ui.ReadInfo;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.locus.BusinessDataGroup;
import com.garbenor.waiqing.ui.locus.BusinessInfo;
import com.garbenor.waiqing.ui.locus.LocusBusinessUIPlugin;

public class PromotionInspectionFunctionConfiguration extends FunctionConfiguration
	implements LocusBusinessUIPlugin,LoginResultHandlePlugin{

	public PromotionInspectionFunctionConfiguration(String funId, Class<?> clazz) {
		super(funId, clazz);
		
		manageAppPlugin(this);
		
		manageFunIdPlugin(funId, this);
	}
	
	@Override
	protected void onLaunchDetailActivity(Activity activity, Bundle bundle) {
		// Opens the record screen only when the bundle carries a non-empty id; otherwise nothing
		// happens.
		if(!TextUtils.isEmpty(bundle.getString("id"))){
			SystemUtils.launchActivity(activity, PromotionInspectionRecordActivity.class, bundle);
		}
	}

	@Override
	public void onHandleLoginResult(LoginResult result, boolean fromCache) {
		// Takes the largest stored read id for promotions. safeParseLong converts the returned
		// string before hasRead compares it with the server's maximum.
		String readedId = XDB.getInstance().readMaxField("promotion", "mReadedId*1", true);
		if (!ReadInfo.hasRead(result.inspection_max_id, 
				SystemUtils.safeParseLong(readedId))) {
			WQApplication.addFunctionSubUnread(getFunId());
		}
	}
	
	@Override
	public int getMapMarkerResId(BusinessInfo businessInfo) {
		return R.drawable.selector_track_map2_lightblue;
	}
	
	@Override
	public int getMapMarkerTextSelectColor(BusinessInfo businessInfo) {
		// Opaque ARGB color for the selected marker text.
		return 0xff66c5d3;
	}
	
	@Override
	public int getListModeIcon(BusinessInfo businessInfo) {
		return R.drawable.track_timeline_prom;
	}
	
	@Override
	public boolean canLaunchDetail(String classkey,
			BusinessDataGroup bigtBusinessDataGroup) {
		return true;
	}
	
	@Override
	public int getGroupDataIcon(BusinessDataGroup businessDataGroup) {
		return 0;
	}
}
