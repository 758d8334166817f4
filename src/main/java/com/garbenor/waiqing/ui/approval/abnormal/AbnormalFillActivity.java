/*
 * Builds the form for applying to correct one attendance abnormality. Read-only rows describe the
 * clock-in, and editable rows take a corrected time, a corrected location, an explanation, photos
 * and an approver. onCreate reads the presence id and abnormal time from the launching intent.
 * Once the fields are loaded, the record is fetched through the "/approve/abnormal/edit" event. A
 * successful result fills the read-only rows, drops the correction rows the record does not list,
 * and keeps the record id that onBuildHttpValues later sends. Add and modify submissions go to the
 * same edit endpoint and differ only in event code.
 */
package com.garbenor.waiqing.ui.approval.abnormal;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.map.XLocationManager;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.location.ChooseLocationFillHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.location.ChooseLocationIconInfoItemUpdater;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.ChooseTimeInfoItemLaunchProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.time.TimeValuesDataContextCreator;
import com.garbenor.waiqing.ui.approval.ApprovalAddRunner;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsItem;
import com.garbenor.waiqing.ui.approval.ApprovalFillActivity;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

public class AbnormalFillActivity extends ApprovalFillActivity 
	implements XLocationManager.OnGetLocationListener{

	/**
	 * Read from the "presence_id" extra and passed to the edit event, whose runner uses
	 * presence_id as its id HTTP key.
	 */
	private String presence_id;
	/**
	 * Held in milliseconds: the extra arrives in seconds and is multiplied by 1000, so 90 becomes
	 * 90000. It stays 0 when the intent has no extras.
	 */
	private long abnormal_time;
	private Bundle mBundle;
	
	/**
	 * Record id taken from a successful edit response; until then it is null, and
	 * onBuildHttpValues puts it under "id".
	 */
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set ahead of super.onCreate so the value is already in place while the parent builds the
		// form.
		mReadDraft = false;
		mBundle = getIntent().getExtras();
		if(mBundle != null){
			presence_id = mBundle.getString("presence_id");
			abnormal_time = mBundle.getLong("abnormal_time")*1000;
		}
		super.onCreate(savedInstanceState);
		
		// Add and modify both post to the edit endpoint and parse the reply into Abnormal.
		mEventManager.registerEventRunner("abnormal_add", 
				new ApprovalAddRunner("/approve/abnormal/edit", Abnormal.class));
		mEventManager.registerEventRunner("abnormal_modify", 
				new ApprovalAddRunner("/approve/abnormal/edit", Abnormal.class));
		// Loads the record: the id is sent as presence_id, and the reply's "data" object is parsed
		// into Abnormal.
		mEventManager.registerEventRunner("/approve/abnormal/edit",
				new AbnormalEditRunner("/approve/abnormal/edit", Abnormal.class).setIdHttpKey("presence_id")
				.setSubJsonKey("data"));
		// Registers for completion of the edit event, which onEventRunEnd handles.
		addAndManageEventListener("/approve/abnormal/edit");
	}
	
	@Override
	public void loadFieldsDataEnd(FieldsItem fieldsItem) {
		super.loadFieldsDataEnd(fieldsItem);
		// The fetch starts only after the fields exist, because onUpdateUi removes and updates
		// rows by their ids.
		pushEvent("/approve/abnormal/edit", presence_id);
	}
	
	@Override
	public List<CustomFields> getCustomFields() {
		// Marks the two correction fields as required, whatever the fetched config says; a null
		// list is returned unchanged.
		List<CustomFields> list = super.getCustomFields();
		if(list != null){
			for(CustomFields customFields : list){
				if("correct_time".equals(customFields.name) || "correct_location".equals(customFields.name)){
					customFields.is_must = true;
				}
			}
		}
		return list;
	}
	
	@Override
	protected void onAddFieldsItem() {
		super.onAddFieldsItem();
		setUseCustomFields();
		// Read-only rows that stay blank until onUpdateUi fills them from the fetched record.
		new SimpleFieldsItem("presence_status_text", R.string.attendance_abnormal_style).setCanFill(false).addToBuild(this);
		new SimpleFieldsItem("presence_attendance", R.string.attendance_time).setCanFill(false).addToBuild(this);
		new SimpleFieldsItem("presence_type_text", R.string.attendance_clock_in_style).setCanFill(false).addToBuild(this);
		new SimpleFieldsItem("presence_date_text", R.string.attendance_clock_in_date).setCanFill(false).addToBuild(this);
		new SimpleFieldsItem("presence_time_text", R.string.attendance_clock_in_time).setCanFill(false).addToBuild(this);
		new SimpleFieldsItem("presence_location", R.string.attendance_clock_in_location).setCanFill(false).addToBuild(this);
		
		// Time-only picker with no year, month or day choice, opening at the abnormal time.
		new SimpleFieldsItem("correct_time", R.string.attendance_abnormal_apply_time)
			.setLaunchProvider(
					new ChooseTimeInfoItemLaunchProvider(DateFormatUtils.getHms(), true)
					.setNeedChoiceYMD(false)
					.setDefaultTime(abnormal_time))	// 设置选择时间的默认时间为考勤时间
			.setValuesDataContextCreator(new TimeValuesDataContextCreator("correct_time"))
			.addToBuild(this);
		
		// Location row. Its value comes from three properties, and on submit it is split back into
		// text plus optional coordinates.
		new SimpleFieldsItem("correct_location", com.garbenor.waiqing.ui.common_module.R.string.location).setValuesDataContextCreator(new ValuesDataContextCreator() {
			@Override
			public DataContext createDataContext(Propertys pPropertys) {
				String location = pPropertys.getStringValue("correct_location");
				double latitude = pPropertys.getDoubleValue("correct_lat");
				double longitude = pPropertys.getDoubleValue("correct_lng");
				DataContext dataContext = new DataContext(location, location);
				// Coordinates are attached only when WUtils accepts them as a position, so the
				// text can show without a map point.
				if(WUtils.isLocationEffective(latitude, longitude)){
					dataContext.setItem(new SerializableLatLng(latitude, longitude, location));
				}
				return dataContext;
			}
		}).setInfoItemBuilder(new FieldsItem.InfoItemBuilder().infoItemUpdater(new ChooseLocationIconInfoItemUpdater()))
		.setUseEdit().setFillInfoBuilder(new FillActivity.FillInfoBuilder().idPlugin(new ChooseLocationFillHandler())
				.canEmpty(true))
		.setHttpProvider(new FillActivity.FillDataContextHttpValueProvider() {
			
			@Override
			public void onBuildFillHttpValue(String id, DataContext dataContext, Propertys pPropertys) {
				// The text is always put, and it may be empty because of canEmpty. correct_lat and
				// correct_lng are put only when a point was attached.
				SerializableLatLng serializableLatLng = dataContext.getItem(SerializableLatLng.class);
				pPropertys.put("correct_location", dataContext.showString);
				if(serializableLatLng != null){
					pPropertys.put("correct_lat", serializableLatLng.lat);
					pPropertys.put("correct_lng", serializableLatLng.lng);
				}
			}
		})
		.addToBuild(this);
		
		// Optional free text; its 300-character cap is attached in onInfoItemAdded.
		new SimpleFieldsItem("explain", R.string.attendance_abnormal_description).setSimpleValuesDataContextCreator()
		.setUseEdit().setCanEmpty(true)
		.addToBuild(this);
		// Allows up to 30 photos.
		new PhotoFieldsItem("pics").setSimplePhotoValuesDataContextCreator().setUIParam(false).setMaxCount(30)
		.addToBuild(this);
		new ApprovalFieldsItem("approval_id").addToBuild(this);
	}
	
	@Override
	public void onInfoItemAdded(InfoItemAdapter pAdapter, InfoItemAdapter.InfoItem pInfoItem) {
		// Attaches the length filter before super so it is already set when the parent handles the
		// row.
		if("explain".equals(pInfoItem.getId())){
			pInfoItem.editInputFilter(WUtils.buildLengthInputFilter(300));
		}
		super.onInfoItemAdded(pAdapter, pInfoItem);
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String, String> pMap) {
		super.onBuildHttpValues(pMap);
		// Adds the id from the loaded record to the fill values.
		pMap.put("id", id);
	}
	
	@Override
	protected void pushAddEvent() {
		// Add and modify send the same values; only the event code differs, and both codes are
		// mapped to the edit endpoint.
		pushEventSuccessFinish("abnormal_add", R.string.sumbit_success, buildHttpValuesByFillProvider());
	}
	
	@Override
	protected void pushModifyEvent() {
		pushEventSuccessFinish("abnormal_modify", R.string.sumbit_success, buildHttpValuesByFillProvider());
	}
	
	@Override
	public void onBackPressed() {
		// Asks for confirmation before leaving; if the dialog throws, the activity falls back to
		// the default back behaviour.
		try {
			showSureCancelFillDialog();
		} catch (Exception e) {
			super.onBackPressed();
		}
	}

    @Override
    public void onEventRunEnd(Event pEvent) {
    	super.onEventRunEnd(pEvent);
    	if(pEvent.isEventCode("/approve/abnormal/edit")){
    		if(pEvent.isSuccess()){
    			Abnormal abnormal = pEvent.findReturnParam(Abnormal.class);
				// Keeps the record id for the next submit, then refreshes the rows from the same
				// record.
				id = abnormal.getId();
				onUpdateUi(abnormal);
    		}
		}
    }
    
    private void onUpdateUi(Abnormal pAbnormal){
    	
    	// With no show_field_type, both correction rows are removed. Otherwise each row stays only
    	// if it is named there; a value naming only correct_time removes the location row.
    	if(pAbnormal.show_field_type == null || pAbnormal.show_field_type.isEmpty()){
			removeFieldsItem("correct_time");
			removeFieldsItem("correct_location");
		}else{
			if(!pAbnormal.show_field_type.contains("correct_time")){
				removeFieldsItem("correct_time");
			}
			if(!pAbnormal.show_field_type.contains("correct_location")){
				removeFieldsItem("correct_location");
			}
		}
    	InfoItemAdapter.updateInfoItem(mSectionAdapter, "presence_status_text", pAbnormal.presence_status_text);
    	InfoItemAdapter.updateInfoItem(mSectionAdapter, "presence_attendance", pAbnormal.presence_attendance);
    	InfoItemAdapter.updateInfoItem(mSectionAdapter, "presence_type_text", pAbnormal.presence_type_text);
    	InfoItemAdapter.updateInfoItem(mSectionAdapter, "presence_date_text", pAbnormal.presence_date_text);
    	// A missing clock-in time or location is shown as "-".
    	InfoItemAdapter.updateInfoItem(mSectionAdapter, "presence_time_text", TextUtils.isEmpty(pAbnormal.presence_time_text) ? "-" : pAbnormal.presence_time_text);
    	InfoItemAdapter.updateInfoItem(mSectionAdapter, "presence_location", TextUtils.isEmpty(pAbnormal.presence_location) ? "-" : pAbnormal.presence_location);
    	if(!TextUtils.isEmpty(pAbnormal.correct_time)){
    		// correct_time is expected as numeric text. Anything else is shown as it is.
    		try {
    			// Formats the number with the same hours-minutes-seconds pattern the time picker
    			// uses.
    			InfoItemAdapter.updateInfoItem(mSectionAdapter, "correct_time", DateFormatUtils.format(Long.parseLong(pAbnormal.correct_time), DateFormatUtils.getHms()));
    		} catch (NumberFormatException e) {
    			InfoItemAdapter.updateInfoItem(mSectionAdapter, "correct_time", pAbnormal.correct_time);
    		}
    	}
		// Runs after every update above, so the check sees the values just set.
		checkInfoItemEmpty();
    }
	
}
