/*
 * Fill form for creating or editing a competitor report. onCreate registers an add runner and a
 * modify runner, keyed by the codes that getAddEventCode and getModifyEventCode return. It also
 * adds the plugin that supplies the record id for modify requests. The form shows an editable
 * brand field, a remark and a photo picker. Offline submissions get extra competitor parameters
 * when the form runs with patrol parameters.
 */
package com.garbenor.waiqing.ui.report.compete;

import android.os.Bundle;

import com.garbenor.waiqing.http.SimpleAddRunner;
import com.garbenor.waiqing.http.SimpleModifyRunner;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportFillPhotoActivity;

import java.util.HashMap;

public class CompeteFillActivity extends ReportFillPhotoActivity<Compete> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner("/reportups/competeadd", new SimpleAddRunner(getAddEventCode(),null));
		// The modify runner decodes into Compete and is set to take the modified item from the
		// request parameters.
		mEventManager.registerEventRunner("/reportedit/competeedit", new SimpleModifyRunner(getModifyEventCode(), Compete.class).setModifyItemFromParam(true));
		registerPlugin(new ModifyIdProviderHttpParamActivityPlugin());
	}

	@Override
	public void onAddFieldsItem() {
		setUseCustomFields();
		super.onAddFieldsItem();
		new SimpleFieldsItem("brand", R.string.report_compete_brand).setSimpleValuesDataContextCreator().setUseEdit().addToBuild(this);
		addRemarkFillItem();
		new PhotoFieldsItem("pics").setSimplePhotoValuesDataContextCreator().setUIParam(true).setName(R.string.add_photo).addToBuild(this);
	}

	@Override
	public void onBuildOfflineHttpValues(HashMap<String, String> params) {
		super.onBuildOfflineHttpValues(params);
		// This applies only in the patrol context. compete_name takes the brand field's
		// data-context id, and the count is fixed at 1. compete_id copies the "id" value that
		// super already put into params, so super must run first.
		if(mPatrolParams != null){
			params.put("compete_name", getDataContextId("brand"));
			params.put("compete_num", "1");
			params.put("compete_id", params.get("id"));
		}
	}

	@Override
	protected boolean onInitCheckInfoItemEmpty() {
		return true;
	}

	@Override
	protected String getAddEventCode() {
		return "/reportups/competeadd";
	}

	@Override
	protected String getModifyEventCode() {
		return "/reportedit/competeedit";
	}

	@Override
	public int getBizType() {
		return 11;
	}

}
