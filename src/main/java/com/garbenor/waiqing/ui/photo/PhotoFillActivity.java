/*
 * Form for adding or editing a photo report. onCreate registers the edit and type-list runners and
 * hides draft saving. onAddFieldsItem builds a type chooser, location, customer, remark and a
 * photo field set not to be empty. Draft saving comes back only when a successful
 * "/hold/photo/photoSet" event for this activity's function turns on is_use_draft. Offline values
 * gain extra photo keys when patrol parameters are present.
 */
package com.garbenor.waiqing.ui.photo;

import android.os.Bundle;

import com.garbenor.core.Event;
import com.garbenor.waiqing.activity.fun.ChooseItemActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.http.SimpleModifyRunner;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.FillNoWhenNoOptionFillItemHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.TwoParamValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.location.LocationFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportFillPhotoActivity;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class PhotoFillActivity extends ReportFillPhotoActivity<Photo> {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner("/photo/edit",
				new SimpleModifyRunner(getModifyEventCode(), Photo.class)
				.setModifyItemFromParam(true));
		mEventManager.registerEventRunner("/photo/typelist", 
				new ChooseItemActivity.GetRunner("/photo/typelist"));
		registerPlugin(new ModifyIdProviderHttpParamActivityPlugin());
		// Draft saving starts hidden, and only onEventRunEnd can show it again.
		getTabButtonAdapter().hideItem(R.string.draft_save);
	}
	
	@Override
	public void onAddFieldsItem() {
	
		addWifiTipAdapter(this.mSectionAdapter);
		
		// The type is picked in ChooseItemActivity from /photo/typelist with "offline" set to
		// false. It is submitted as the photo_type_id and photo_type_name pair.
		new SimpleFieldsItem("photo_type_id",R.string.type)
		.setValuesDataContextCreator(
				new TwoParamValuesDataContextCreator("photo_type_id", 
						"photo_type_name"))
		.setFillInfoBuilder(
				new FillActivity.FillInfoBuilder()
			.launchProvider(
					new FillActivity.LaunchActivityInfoItemLaunchProvider(
							ChooseItemActivity.class)
							.setBundle(
									new BundleBuilder()
											.putString("url",
													"/photo/typelist")
									        .putBoolean(
											   	"offline",
											   	false)
											   	.build()))	
		    .idPlugin(new FillNoWhenNoOptionFillItemHandler("/photo/typelist"))
		    .httpProvider(new FillActivity.TwoParamFillDataContextHttpValueProvider("photo_type_id", 
		    		"photo_type_name")))
		    .addToBuild(this);
		
		new LocationFieldsItem(
				"location")
				.setSimpleValuesDataContextCreator()
				.addToBuild(this);
		addCustomerFillItem(true);
		addRemarkFillItem(R.string.photo_remark);
		new PhotoFieldsItem("photo")
			.setUIParam(true)
			.setSimplePhotoValuesDataContextCreator()
			.setCanEmpty(false)
			.addToBuild(this);
	
	}
	
	@Override
	protected String onBuildTitleText() {
		// Editing keeps the parent's title, and adding shows the add text followed by the function
		// name.
		if(isModify())
		return super.onBuildTitleText();
		else
			return getString(R.string.add) + FunUtils.getFunName(this);
	}
	
	@Override
	public void onBuildOfflineHttpValues(HashMap<String, String> values) {
		super.onBuildOfflineHttpValues(values);
		// Patrol records get photo_num "1", the current photo count, and photo_id copied from
		// "id". If "id" is missing, photo_id is stored as null.
		if(mPatrolParams != null){
			values.put("photo_num", "1");
			values.put("photo_photo_num",String.valueOf(getPhotoCount()));
			values.put("photo_id", values.get("id"));
		}
	}
	
	@Override 
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode("/hold/photo/photoSet") && event.isSuccess()){
			// The event must carry a HashMap holding "fun_id". Only events for this activity's own
			// function id are handled.
			HashMap<String, String> values = event.findParam(HashMap.class);
			String fun_id = values.get("fun_id");
			if(fun_id.equals(WUtils.getFunId(this))){
				Object tag = WUtils.getActivityFunTag(this, "is_use_draft");
				// A missing or false is_use_draft tag hides draft saving again.
				if(tag != null && (Boolean) tag){
					getTabButtonAdapter().showItem(R.string.draft_save);
				}else{
					getTabButtonAdapter().hideItem(R.string.draft_save);
				}
			}
		}
	}
	
	@Override
	public int getBizType() {
		return 9;
	}

	@Override
	protected String getModifyEventCode() {
		return "/photo/edit";
	}
}
