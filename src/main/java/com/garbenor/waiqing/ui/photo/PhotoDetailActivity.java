/*
 * Detail screen for one photo report. It points the parent ReportDetailActivity at /photo/detail,
 * with Photo as the data class and /photo/del and /photo/edit for actions. Fields are then built
 * in this order: type, location, customer, user and time, remark, photos. updateItem hides the
 * customer row when no customer id is set.
 */
package com.garbenor.waiqing.ui.photo;

import android.text.TextUtils;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.TwoParamValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.location.LocationFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.ShowNoDisplayer;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportDetailActivity;

public class PhotoDetailActivity extends ReportDetailActivity{

	@Override
	public String getTitleText() {
		return getString(R.string.report_tag_photo) + getString(R.string.detail);
	}
	
	@Override
	protected String getTitleTag() {
		return getString(R.string.report_tag_photo);
	}
	
	@Override
	protected void onInitParams() {
		super.onInitParams();
		code_delete = "/photo/del";
		code_modify = "/photo/edit";
		detail_url = "/photo/detail";
		detailDataClazz = Photo.class;
		// After a successful edit the screen stays on the detail view and does not jump to the
		// list.
		ifJumpListActivityOnModifySuccess = false;
		mInfoItemUName = R.string.photo_uname;
		mInfoItemTime = R.string.photo_time;
	}

	@Override
	public void onAddFieldsItem() {
		// The type field reads photo_type_id and photo_type_name together as one id/name pair.
		new SimpleFieldsItem("photo_type_id", R.string.type)
				.setValuesDataContextCreator(new TwoParamValuesDataContextCreator("photo_type_id", "photo_type_name"))
				.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().infoItemDisplayer(new ShowNoDisplayer()))
				.addToBuild(this);
		
		new LocationFieldsItem(mInfoItemLocationId)
			.setSimpleValuesDataContextCreator()
			.addToBuild(this);
		
		ClientManageUtils.createClientDetailFieldsItem(getItemUIType(), "name")
			.addToBuild(this);
		
		addUnameAndTimeFields();
		
		new SimpleFieldsItem("remark",R.string.photo_remark)
			.setSimpleValuesDataContextCreator()
			.addToBuild(this);
		
		new PhotoFieldsItem("photo")
		.setSimplePhotoValuesDataContextCreator()
		.addToBuild(this);
	}
	
	@Override
	public void updateItem(String dataid, DataContext dataContext) {
		super.updateItem(dataid, dataContext);
		// The customer field shows only when its data context has a non-empty id. A null context
		// hides it too.
		if("cli_id".equals(dataid)){
			if(dataContext != null && !TextUtils.isEmpty(dataContext.getId())){
				getFieldsItem(dataid).setIsShow(true);
			}else{
				getFieldsItem(dataid).setIsShow(false);
			}
		}
	}
}
