/*
 * Shows one attendance-exception record as read-only field rows and registers an agree runner for
 * approving it. onCreate reads the launch Bundle, picks presence_id or id as the request key
 * depending on fromAbnormalRecord, and registers the detail and approve runners. onRestart
 * registers the detail runner again and reloads. onAddFieldsItem declares the rows. When the
 * detail request succeeds, onEventRunEnd passes the parsed Abnormal to onUpdateUi, which writes
 * the formatted values into mSectionAdapter.
 */
package com.garbenor.waiqing.ui.approval.abnormal;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.LaunchFillActivityBundlePlugin;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.approval.ApprovalDetailActivity;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsDetailActivityPlugin;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.util.Iterator;

public class AbnormalDetailActivity extends ApprovalDetailActivity{

	private static final String EventCode_Edit="/approve/abnormal/edit";

	/**
	 * Set from the launch Bundle. When true, the detail request sends the id under presence_id
	 * instead of id.
	 */
	private boolean fromAbnormalRecord = false;
	private Bundle mBundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBundle = getIntent().getExtras();
		if(mBundle != null){
			onInitApplyItem();
			fromAbnormalRecord = mBundle.getBoolean("fromAbnormalRecord", false);  
		}
				
		// fromAbnormalRecord must be read first, because the runner's id key is fixed when it is
		// registered. With no extras it stays false and id is used.
		String idHttpKey = fromAbnormalRecord?"presence_id":"id";
		mEventManager.registerEventRunner(getDetailEventCode(),
				new AbnormalEditRunner(getDetailEventCode(), Abnormal.class)
				.setIdHttpKey(idHttpKey)
				.setSubJsonKey("data"));
		mEventManager.registerEventRunner(getApproveEventCode(),
				new ApprovalFieldsDetailActivityPlugin.AgreeRunner(
						AbnormalActivity.EventCode_Approval));

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Registers a new runner under the same event code with the same key, then
		// onPullDownToRefresh reloads the record when the screen comes back into view.
		String idHttpKey = fromAbnormalRecord?"presence_id":"id";
		mEventManager.registerEventRunner(getDetailEventCode(),
				new AbnormalEditRunner(getDetailEventCode(), Abnormal.class)
				.setIdHttpKey(idHttpKey)
				.setSubJsonKey("data"));
		onPullDownToRefresh(); 
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// Swaps the base layout for the pull-to-refresh layout that has a status area.
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_with_status;
	}
	
	@Override
	protected void onAddFieldsItem() {
		super.onAddFieldsItem();
		setUseCustomFields();
		//异常类型
		new SimpleFieldsItem("presence_status_text", R.string.attendance_abnormal_style).
			setSimpleValuesDataContextCreator().setCanFill(false).addToBuild(this); 
		//时间
		new SimpleFieldsItem("presence_attendance", R.string.attendance_time).
			setSimpleValuesDataContextCreator().setCanFill(false).addToBuild(this);
		//考勤方式
		new SimpleFieldsItem("presence_type_text", R.string.attendance_clock_in_style).
			setSimpleValuesDataContextCreator().setCanFill(false).addToBuild(this); 
		//打卡日期
		new SimpleFieldsItem("presence_date_text", R.string.attendance_clock_in_date).
			setSimpleValuesDataContextCreator().setCanFill(false).addToBuild(this); 
		//打卡时间
		new SimpleFieldsItem("presence_time_text", R.string.attendance_clock_in_time).
			setSimpleValuesDataContextCreator().setCanFill(false).addToBuild(this); 
		//打卡地点
		new SimpleFieldsItem("presence_location", R.string.attendance_clock_in_location).
			setSimpleValuesDataContextCreator().setCanFill(false).addToBuild(this); 
		//补签时间
		new SimpleFieldsItem("correct_time", R.string.attendance_abnormal_apply_time).
			setValuesDataContextCreator(new ValuesDataContextCreator() {
				
				@Override
				public DataContext createDataContext(Propertys p) {
					// correct_time holds a numeric timestamp string. The display text is that
					// timestamp formatted with getHms, and if parsing fails, including on null,
					// the raw string is shown unchanged.
					String value = p.getStringValue("correct_time");
					String text = value;
					try {
						text = DateFormatUtils.format(Long.parseLong(value), DateFormatUtils.getHms());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					return new DataContext(value, text); 
				}
			}).setCanFill(false).addToBuild(this); 
		//补签地点
		new SimpleFieldsItem("correct_location", R.string.attendance_abnormal_apply_location).
		setSimpleValuesDataContextCreator().setCanFill(false).addToBuild(this); 
		//事由说明
		new SimpleFieldsItem("explain", R.string.attendance_abnormal_description).
			setSimpleValuesDataContextCreator().setCanFill(false).setUseEdit().setCanEmpty(true).addToBuild(this);
			
		addCommonAdapter(); 
	}
	
	static XHttpRunner createGetDetailRunner(){ 
		// Builds a detail runner for EventCode_Edit that does not call setIdHttpKey, unlike the
		// instances registered in onCreate and onRestart.
		return new AbnormalEditRunner(EventCode_Edit, Abnormal.class).setSubJsonKey("data");
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only successful EventCode_Edit events refresh the rows, using the Abnormal return
		// parameter that AbnormalEditRunner adds first.
		if(event.isEventCode(EventCode_Edit)&&event.isSuccess()){
			onUpdateUi(event.findReturnParam(Abnormal.class));
		}
	}
	
	@Override
	public void updateItem(String key, DataContext context) {
		// A null or empty location text becomes a dash, with the key as its value, so the row
		// never looks blank. A null context passes through unchanged.
		if("presence_location".equals(key)&&context!=null&&TextUtils.isEmpty(context.showString)){
			context = new DataContext(key, "-");
		}
		super.updateItem(key, context);
	}

	@Override
	public void launchFillActivity() {
		// When no record is held, nothing is launched.
		if(getItem()!=null){
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", getItem());
			// presence_id is also stored as its own string entry beside the serialized record.
			bundle.putString("presence_id", ((Abnormal)getItem()).presence_id);
			Class<?> clazz = getFillActivityClass(bundle);
			if(clazz != null){
				// Each LaunchFillActivityBundlePlugin may change the bundle before the fill screen
				// is started for a result.
				for(Iterator<?> iterator = getPlugins(LaunchFillActivityBundlePlugin.class).iterator(); iterator.hasNext();){
					LaunchFillActivityBundlePlugin p = (LaunchFillActivityBundlePlugin) iterator.next();
					p.onHandleLaunchFillActivityBundle(bundle);
				}
				SystemUtils.launchActivityForResult(this, clazz, bundle, getLaunchFillActivityRequestCode());
			}
		}
	}
	
	private void onUpdateUi(Abnormal item) {
		
		InfoItemAdapter.updateInfoItem(mSectionAdapter, "presence_status_text",item.presence_status_text);
		InfoItemAdapter.updateInfoItem(mSectionAdapter, "presence_attendance", item.presence_attendance);
		InfoItemAdapter.updateInfoItem(mSectionAdapter, "presence_type_text", item.presence_type_text);
		InfoItemAdapter.updateInfoItem(mSectionAdapter, "presence_date_text", item.presence_date_text);
		InfoItemAdapter.updateInfoItem(mSectionAdapter, "presence_time_text", item.presence_time_text);
		FieldsItem it = getFieldsItem("presence_location");
		// Forces the location row visible before writing its value. An empty location shows as a
		// dash, the same as in updateItem.
		if(it!=null){
			it.setIsShow(true);
		}
		InfoItemAdapter.updateInfoItem(mSectionAdapter, "presence_location", TextUtils.isEmpty(item.presence_location)?"-":item.presence_location);
		try {
			// A correct_time that is not a number leaves the row's earlier text in place, and
			// correct_location below is still updated.
			InfoItemAdapter.updateInfoItem(mSectionAdapter, "correct_time", DateFormatUtils.format(Long.parseLong(item.correct_time), DateFormatUtils.getHms()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		InfoItemAdapter.updateInfoItem(mSectionAdapter, "correct_location", item.correct_location);
		
	}

	@Override
	public String getModifyEventCode() {
		// Same code as in AbnormalActivity, whose list registers a refresh handler for this event.
		return "abnormal_modify";
	}

	@Override
	public String getDeleteEventCode() {
		return "/approve/abnormal/del";
	}

	@Override
	public String getApproveEventCode() {
		// The same endpoint constant that the list screen refreshes on.
		return AbnormalActivity.EventCode_Approval;
	}

	@Override
	public String getDetailEventCode() {
		return EventCode_Edit;
	}

}
