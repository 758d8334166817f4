/*
 * Sets up the attendance function with fun id "1" and the DakaActivity screen. Loading the class
 * runs the static block, which creates one instance; its constructor registers DakaManager and the
 * instance with XApplication and FunctionManager and adds default custom-text variables. The
 * instance then supplies filter items, detail launching, map and list icons, and the two home-card
 * buttons. It also cancels clock-in alarms when an IM notice removes the function.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMNotice;
import com.garbenor.im.IMNoticePlugin;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.main.FunctionCardButtonInfo;
import com.garbenor.waiqing.activity.main.FunctionCardProvider;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.customfields.CustomTextManager;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.MultiItemFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.StaffFilterItem;
import com.garbenor.waiqing.ui.locus.BusinessDataGroup;
import com.garbenor.waiqing.ui.locus.BusinessInfo;
import com.garbenor.waiqing.ui.locus.LocusBusinessUIPlugin;

import java.util.List;

import org.json.JSONObject;

public class DakaFunctionConfiguration extends FunctionConfiguration implements LocusBusinessUIPlugin,
		FunctionCardProvider,IMNoticePlugin{

	static{
		// Runs once when the class is loaded, so registration depends on the class being loaded
		// before the function list is built.
		WQApplication.registerFunctionInfo(R.string.fun_daka, R.drawable.main2_icon_1, R.drawable.main_floder_1, 
				new DakaFunctionConfiguration("1", DakaActivity.class).setUseSimpleRemoteUI(true, 0));
	}
	
	public DakaFunctionConfiguration(String funId, Class<?> myActivityClass) {
		super(funId, myActivityClass);
		XApplication.addManager(new DakaManager());
		XApplication.addManager(this);
		FunctionManager.registerFunIdPlugin(funId, this);
		CustomTextManager ctm = CustomTextManager.getInstance();
		ctm.addVarDefaultStringId("shangban", R.string.var_shangban);
		ctm.addVarDefaultStringId("xiaban", R.string.var_xiaban);
		ctm.addVarDefaultStringId("daka", R.string.var_daka);
		ctm.addVarDefaultStringId("kaoqin", R.string.var_kaoqin);
		ctm.addVarDefaultStringId("qingjia", R.string.var_qingjia);
	}

	@Override
	public void onCreateFilterItems(BaseActivity activity, List<FilterItem> filterItems) {
		super.onCreateFilterItems(activity, filterItems);
		// The staff filter sends chosen users under "uid_str" and departments under "dept_str",
		// picking them in OrgActivity.
		filterItems.add(new StaffFilterItem()
				.setChooseDept(true)
				.setUserHttpKey("uid_str")
				.setDeptHttpKey("dept_str")
				.setLaunchClass(OrgActivity.class));
		MultiItemFilterItem statusItem = new MultiItemFilterItem("status", R.string.status)
				.addInfoItem("4", R.string.daka_late)
				.addInfoItem("5", R.string.daka_leave_early)
				.addInfoItem("3", R.string.daka_not_checkin);
		statusItem.addInfoItem("6", R.string.daka_time_error)
			.addInfoItem("7", R.string.daka_loc_error)
			.addInfoItem("9", R.string.daka_tune_off);
		// Each related-function plugin registered under this fun id adds one more status option,
		// using its type as the value and its function's name as the label.
		List<DakaRelationFunctionPlugin> plugin = FunctionManager.getFunIdPlugins(getFunId(), DakaRelationFunctionPlugin.class);
		for(DakaRelationFunctionPlugin p : plugin){
			statusItem.addInfoItem(String.valueOf(p.getType()),FunUtils.getFunName(p.getFunId()));
		}
		filterItems.add(statusItem);
	}

	@Override
	protected void onLaunchDetailActivity(Activity activity, Bundle bundle) {
		// getLong returns 0 when "time" is missing, so nothing launches unless a positive time is
		// given. The time is in milliseconds and is divided down to seconds, so 1500 becomes 1.
		long time = bundle.getLong("time");
		if(time > 0){
			CheckInRecordDetailActivity.launch(activity, time/1000, 
					bundle.getString("uid"));
		}
	}

	@Override
	public int getMapMarkerResId(BusinessInfo info) {
		return R.drawable.selector_track_map2_green;
	}

	@Override
	public int getMapMarkerTextSelectColor(BusinessInfo info) {
		return 0xff98cb60;
	}

	@Override
	public int getListModeIcon(BusinessInfo info) {
		return R.drawable.track_timeline_punch;
	}
	
	@Override
	public int getGroupDataIcon(BusinessDataGroup group) {
		return R.drawable.main2_icon_1;
	}

	@Override
	public void onCreateFunctionCardButtonInfo(String funId,
			final BaseActivity activity, List<FunctionCardButtonInfo> buttonList) {
		// Both buttons open DakaActivity and differ only in Open_Dialog_type: 1 for the on-work
		// label, 2 for the off-work label.
		buttonList.add(new FunctionCardButtonInfo(activity.getString(R.string.go_on_work), 
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("Open_Dialog_type", 1);
						launchActivity(activity, DakaActivity.class, bundle);
					}
				}));
		buttonList.add(new FunctionCardButtonInfo(activity.getString(R.string.go_off_work), 
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("Open_Dialog_type", 2);
						launchActivity(activity, DakaActivity.class, bundle);
					}
				}));
	}

	@Override
	public CharSequence getFillText(boolean isDetail) {
		
		return super.getFillText(isDetail);
	}

	@Override
	public void onHandleIMNotice(IMNotice notice) {
		if("fun_changed".equals(notice.mType)){
			try {
				// The notice content must be a JSON object with a "fun_list" string array. When
				// "1" is absent, both the up and down alarms are cancelled. Parse errors are
				// caught and printed, and the alarms are left as they were.
				if(!JsonParseUtils.parseStringArray(new JSONObject(notice.mContent), "fun_list")
						.contains("1")){
					DakaUtils.cancelAllDownDakaAlarm();
					DakaUtils.cancelAllUpDakaAlarm();
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean canLaunchDetail(String funId, BusinessDataGroup group) {
		// Every business data group may open a detail screen.
		return true;
	}

	@Override
	public String getFunName() {
		return null;
	}
}
