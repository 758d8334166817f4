/*
 * Shows a read-only sign-in or sign-out record, chosen by the "type" extra, where any value other
 * than TAG_SIGN_OUT gives the sign-in layout. onAddFieldsItem lays out the items for that type.
 * onCreate then fills them from the SignInfo held in the input DataContext: custom fields,
 * customer display string, client location, formatted date and time, sign location, offset with a
 * unit suffix, and photos for sign-in. Item keys in both methods must match for the updates to
 * land.
 */
package com.garbenor.waiqing.ui.shopinspection;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.LocationInterface;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.BlankFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.location.LocationFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class StoreSignDetailActivity extends DetailActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The record comes from the input context rather than a load, so refresh is off and the
		// view is shown from the start.
		disableRefresh();
		setIsHideViewFirstLoad(false);
		
		DataContext dataContext = WUtils.getInputDataContext(this);
		// The DataContext must hold a SignInfo; it is dereferenced without a check.
		SignFieldsItem.SignInfo signInfo = dataContext.getItem(SignFieldsItem.SignInfo.class);
		boolean isOut = StoreSignActivity.TAG_SIGN_OUT.equals(getSignType());
		// Sign-out custom values live in ext_field_leave and sign-in values in ext_field, the
		// split GetRunner produces.
		List<CustomFields> lsCFs = isOut ? signInfo.ext_field_leave : signInfo.ext_field;
		loadCustomFields(lsCFs);
		setCustomFieldsValue(lsCFs);
		LocationInterface client = (LocationInterface) getIntent().getSerializableExtra("cli_location");
		// The customer item shows the context's display string, not the raw id.
		InfoItemAdapter.updateInfoItem(mSectionAdapter, "cli_id", dataContext.showString);
		if(client != null){
			InfoItemAdapter.updateInfoItem(mSectionAdapter, "location", client.getLocation());
		}
		if(isOut){
			// Date and time items come from the same timestamp, formatted as date only and as date
			// plus time.
			InfoItemAdapter.updateInfoItem(mSectionAdapter, "date", DateFormatUtils.formatBarsYMd(signInfo.leave_shop_time));
			InfoItemAdapter.updateInfoItem(mSectionAdapter, "leave_shop_time", DateFormatUtils.formatBarsYMdHms(signInfo.leave_shop_time));
			InfoItemAdapter.updateInfoItem(mSectionAdapter, "leave_shop_loc", signInfo.leave_shop_loc);
			// The offset appears only when SignInfo reports one, with the unit string appended.
			if(signInfo.hasLeaveOffset()){
				InfoItemAdapter.updateInfoItem(mSectionAdapter, "leave_shop_offset", signInfo.leave_shop_offset + getString(R.string.mi));
			}
		}else{
			InfoItemAdapter.updateInfoItem(mSectionAdapter, "date", DateFormatUtils.formatBarsYMd(signInfo.arrive_shop_time));
			InfoItemAdapter.updateInfoItem(mSectionAdapter, "arrive_shop_time", DateFormatUtils.formatBarsYMdHms(signInfo.arrive_shop_time));
			InfoItemAdapter.updateInfoItem(mSectionAdapter, "arrive_shop_loc", signInfo.arrive_shop_loc);
			if(signInfo.hasArrivalOffset()){
	    		InfoItemAdapter.updateInfoItem(mSectionAdapter, "arrive_shop_offset", 
	    				signInfo.arrive_shop_offset + getString(R.string.mi));
	    	}
			// Only sign-in records carry photos.
			updateItem("pic", PhotoFieldsItem.buildFindResult(signInfo.pic));
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		if(StoreSignActivity.TAG_SIGN_OUT.equals(getSignType())){
			attribute.mTitleText = getString(R.string.store_leave_sign);
		}else{
			attribute.mTitleText = getString(R.string.store_arrival_sign);
		}
		// The title is the sign-type string followed by the "detail" string.
		attribute.mTitleText += getString(R.string.detail);
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.DetailVersion2;
	}
	
	@Override
	public void onAddFieldsItem() {
		// The sign-out layout adds a blank separator and omits the photo item; sign-in has no
		// separator but ends with photos.
		if(StoreSignActivity.TAG_SIGN_OUT.equals(getSignType())){
			setUseCustomFields();
			new SimpleFieldsItem("cli_id", R.string.customer)
        	.setCanFill(false)
        	.addToBuild(this);
			new SimpleFieldsItem("location", R.string.client_location)
        	.setCanFill(false)
        	.addToBuild(this);
			
			new BlankFieldsItem()
	    	.addToBuild(this);
			
			new SimpleFieldsItem("date", R.string.store_sign_date)
	        .setCanFill(false)
	        .addToBuild(this);
			new SimpleFieldsItem("leave_shop_time", R.string.store_leave_time)
			.setCanFill(false)
			.addToBuild(this);
			new LocationFieldsItem("leave_shop_loc", R.string.store_leave_loc)
			.addToBuild(this);
			new SimpleFieldsItem("leave_shop_offset", R.string.store_leave_diff)
	        .setCanFill(false)
	        .addToBuild(this);
		}else{
			setUseCustomFields();
			new SimpleFieldsItem("cli_id", R.string.customer)
        	.setCanFill(false)
        	.addToBuild(this);
			new SimpleFieldsItem("location", R.string.client_location)
        	.setCanFill(false)
        	.addToBuild(this);
			
			new SimpleFieldsItem("date", R.string.store_sign_date)
	        .setCanFill(false)
	        .addToBuild(this);
			new SimpleFieldsItem("arrive_shop_time", R.string.store_arrival_time)
			.setCanFill(false)
			.addToBuild(this);
			new LocationFieldsItem("arrive_shop_loc", R.string.store_arrival_loc)
			.addToBuild(this);
			new SimpleFieldsItem("arrive_shop_offset", R.string.store_arrival_diff)
	        .setCanFill(false)
	        .addToBuild(this);
			new PhotoFieldsItem("pic")
			.addToBuild(this);
		}
	}
	
	/**
	 * Read from the intent on each call, so it can be used before onCreate stores anything.
	 */
	public String getSignType(){
		return getIntent().getStringExtra("type");
	}
	
}
