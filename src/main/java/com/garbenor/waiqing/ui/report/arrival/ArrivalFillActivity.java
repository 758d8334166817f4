/*
 * Create or edit screen for an arrival report. After the base fill screen is set up, it registers
 * the add and edit request paths with their runners. It also appends a photo field keyed "pics"
 * after the fields the base class adds.
 */
package com.garbenor.waiqing.ui.report.arrival;

import android.os.Bundle;

import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoValuesDataContextCreator;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportAddRunner;
import com.garbenor.waiqing.ui.report.ReportFillActivity;
import com.garbenor.waiqing.ui.report.ReportModifyRunner;

/**
 * 新建/编辑到货单
 */
public class ArrivalFillActivity extends ReportFillActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each path appears twice, once for the screen and once inside its runner, so a changed
		// path must be changed in both places.
		initEventRunner("/reportups/arrivaladd", 
				"/reportedit/arrivaledit", 
				new ReportAddRunner("/reportups/arrivaladd"), 
				new ReportModifyRunner("/reportedit/arrivaledit"));
	}

	@Override
	public void onAddFieldsItem() {
		super.onAddFieldsItem();
		new PhotoFieldsItem("pics")
			.setUIParam(true).setName(R.string.photo)
			.setValuesDataContextCreator(new PhotoValuesDataContextCreator("pics"))
			.addToBuild(this);
	}
}
