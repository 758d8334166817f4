/*
 * Form for creating or editing a display report: editable cost and area, a remark and coded
 * photos. It registers the edit runner and an activity plugin at creation. The empty-form check
 * ignores the client id. In patrol mode it also writes exhibit-prefixed copies of the values into
 * the offline upload map.
 */
package com.garbenor.waiqing.ui.report.display;

import android.os.Bundle;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.http.SimpleModifyRunner;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportFillPhotoActivity;

import java.util.HashMap;

public class DisplayFillActivity extends ReportFillPhotoActivity<Display>{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The event code registered here is the same string getModifyEventCode() returns, so the
		// runner is found under the code it was created with.
		mEventManager.registerEventRunner("/reportedit/exhibitedit", 
				new SimpleModifyRunner(getModifyEventCode(), Display.class)
				.setModifyItemFromParam(true));
		registerPlugin(new ModifyIdProviderHttpParamActivityPlugin());
	}
	
	@Override
	public void onAddFieldsItem() {
		super.onAddFieldsItem();
		// Cost and area use edit boxes and may both be left empty.
		new SimpleFieldsItem("cost", R.string.report_display_fee)
		.setSimpleValuesDataContextCreator().setUseEdit().setCanEmpty(true)
		.addToBuild(this);
		new SimpleFieldsItem("area", R.string.report_display_area)
		.setSimpleValuesDataContextCreator().setUseEdit().setCanEmpty(true)
		.addToBuild(this);
		addRemarkFillItem();
		// The photo row is marked as coded photos and as a UI parameter.
		new PhotoFieldsItem("pics").setCodePhoto(true)
		.setSimplePhotoValuesDataContextCreator().setUIParam(true).addToBuild(this);
	}
	
	@Override
	protected boolean onInitCheckInfoItemEmpty() {
		if(super.onInitCheckInfoItemEmpty()){
			HashMap<String, DataContext> map =	buildCurrentDataContexts();
			// When the parent reports true, the result stays true only if some field other than
			// "cli_id" holds data. A form that holds only a client id therefore gives false.
			map.remove("cli_id");
			return !isDataContextsEmpty(map);
		}else{
			return false;
		}
	}
	
	public String getArea(){
		return getDataContextId("area");
	}
	
	@Override
	public void onBuildOfflineHttpValues(HashMap<String, String> map) {
		super.onBuildOfflineHttpValues(map);
		// The exhibit-prefixed keys are added only when mPatrolParams is set, and "exhibit_num" is
		// always "1".
		if(mPatrolParams != null){
			map.put("exhibit_num", "1");
			map.put("exhibit_area", getArea());
			map.put("exhibit_remark", getRemark());
			map.put("exhibit_pics_num", String.valueOf(getPhotoCount()));
			// This copies whatever the parent placed under "id". Map.get yields null when that key
			// is absent.
			map.put("exhibit_id", map.get("id"));
			map.put("exhibit_cost", getDataContextId("cost"));
		}
	}
	
	@Override
	public int getBizType() {
		return 10;
	}
	
	@Override
	protected String getModifyEventCode() {
		return "/reportedit/exhibitedit";
	}
}
