/*
 * Detail screen for one display record. It sets the delete, edit and detail endpoints and the data
 * class during parameter setup, then adds read-only rows for cost, area, remark, user and time,
 * and photos.
 */
package com.garbenor.waiqing.ui.report.display;

import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportDetailActivity;

public class DisplayDetailActivity extends ReportDetailActivity {

	@Override
	protected void onInitParams() {
		super.onInitParams();
		// Each endpoint is assigned after super.onInitParams(), so these values replace whatever
		// the parent set.
		code_delete = "/reportdel/exhibitdel";
		code_modify = "/reportedit/exhibitedit";
		detail_url = "/reportdetail/exhibitdetail";
		detailDataClazz = Display.class;
	}

	@Override
	public void onAddFieldsItem() {
		// Rows are added in this order: cost, area, remark, the user and time fields, then the
		// "pics" photo row.
		super.onAddFieldsItem();
		new SimpleFieldsItem("cost", R.string.report_display_fee)
		.setSimpleValuesDataContextCreator().addToBuild(this);
		new SimpleFieldsItem("area", R.string.report_display_area)
		.setSimpleValuesDataContextCreator().addToBuild(this);
		new SimpleFieldsItem("remark", R.string.remark)
		.setSimpleValuesDataContextCreator().addToBuild(this);
		addUnameAndTimeFields();
		new PhotoFieldsItem("pics").setSimplePhotoValuesDataContextCreator()
		.addToBuild(this);
	}
}
