/*
 * Points the shared detail screen at the competitor delete, edit and detail endpoints and decodes
 * the result as Compete. After the base fields it adds brand, remark, uploader and time, and the
 * photo strip read from "pics".
 */
package com.garbenor.waiqing.ui.report.compete;

import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportDetailActivity;

/**
 * 竞品详情界面
 */
public class CompeteDetailActivity extends ReportDetailActivity {
	
	@Override
	protected void onInitParams() {
		super.onInitParams();
		code_delete = "/reportdel/competedel";
		code_modify = "/reportedit/competeedit";
		detail_url = "/reportdetail/competedetail";
		detailDataClazz = Compete.class;
	}
	
	@Override
	public void onAddFieldsItem() {
		setUseCustomFields();
		super.onAddFieldsItem();
		new SimpleFieldsItem("brand", R.string.report_compete_brand).setSimpleValuesDataContextCreator().addToBuild(this);
		new SimpleFieldsItem("remark", R.string.remark).setSimpleValuesDataContextCreator().addToBuild(this);
		addUnameAndTimeFields();
		new PhotoFieldsItem("pics").setSimplePhotoValuesDataContextCreator().addToBuild(this);
	}
	
}
