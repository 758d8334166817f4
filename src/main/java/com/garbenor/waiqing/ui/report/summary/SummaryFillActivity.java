package com.garbenor.waiqing.ui.report.summary;

import android.os.Bundle;

import com.garbenor.waiqing.http.SimpleAddRunner;
import com.garbenor.waiqing.http.SimpleModifyRunner;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportFillPhotoActivity;

import java.util.HashMap;

public class SummaryFillActivity extends ReportFillPhotoActivity<Summary>{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(getAddEventCode(), new SimpleAddRunner(getAddEventCode(),null));
		mEventManager.registerEventRunner(getModifyEventCode(), new SimpleModifyRunner(getModifyEventCode(), Summary.class).setModifyItemFromParam(true));
		registerPlugin(new ModifyIdProviderHttpParamActivityPlugin());
	}
	
	@Override
	public void onAddFieldsItem() {
		setUseCustomFields();
		super.onAddFieldsItem();
		addRemarkFillItem(R.string.report_summary);
		new PhotoFieldsItem("pics").setCodePhoto(true)
		.setSimplePhotoValuesDataContextCreator().setUIParam(true).setName(R.string.add_photo).addToBuild(this);
	}
	
	@Override
	public void onBuildOfflineHttpValues(HashMap<String, String> params) {
		super.onBuildOfflineHttpValues(params);
		// In a store visit the summary is counted under the visit's summa_ values; summa_id copies
		// the "id" that super put, so super runs first.
		if(mPatrolParams != null){
			params.put("summa_num", "1");
			params.put("summa_remark", getRemark());
			params.put("summa_id", params.get("id"));
		}
	}
	
	@Override
	protected String getAddEventCode() {
		return "/reportups/summaadd";
	}
	
	@Override
	protected String getModifyEventCode() {
		return "/reportedit/summaedit";
	}

	/**
	 * No location report goes with a summary draft.
	 */
	@Override
	public int getBizType() {
		return 0;
	}
}
