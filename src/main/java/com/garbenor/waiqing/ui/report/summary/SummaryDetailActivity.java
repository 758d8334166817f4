package com.garbenor.waiqing.ui.report.summary;

import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportDetailActivity;

public class SummaryDetailActivity extends ReportDetailActivity {
	
	@Override
	protected void onInitParams() {
		super.onInitParams();
		code_delete = "/reportdel/summadel";
		code_modify = "/reportedit/summaedit";
		detail_url = "/reportdetail/summadetail";
		detailDataClazz = Summary.class;
	}
	
	@Override
	public void onAddFieldsItem() {
		setUseCustomFields();
		super.onAddFieldsItem();
		new SimpleFieldsItem("remark", R.string.report_summary).setSimpleValuesDataContextCreator().addToBuild(this);
		addUnameAndTimeFields();
		new PhotoFieldsItem("pics").setSimplePhotoValuesDataContextCreator().addToBuild(this);
	}
}
