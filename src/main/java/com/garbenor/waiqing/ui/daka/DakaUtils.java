/*
 * Static helpers for the clock-in screens: status codes with their display text and colours,
 * labels for each clock-in slot, month padding, launching a related plugin activity from a data
 * item, setting and cancelling reminders, and building the statistics list sections. Reminder
 * setting and the plain cancel calls go to one AlarmRemind held in mRemind. The "second" alarm
 * cancels and the notification cancels call AlarmManager and NotificationManager directly. Setting
 * reminders is skipped unless FunctionManager reports function "1" as bought. Status strings are
 * always compared constant-first, so a null status matches no case.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.Constant;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.statistic.CircleItem;
import com.garbenor.waiqing.ui.a.statistic.CircleItemAdapter;
import com.garbenor.waiqing.ui.a.statistic.CircleItemLayoutAdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DakaUtils {

	/**
	 * Status codes are strings compared with equals. "0" is matched by no helper below, so it
	 * takes the default branches.
	 */
	public static final String Status_All = "0";
	
	public static final String Status_Normal = "1";
	
	public static final String Status_Not_CheckIn = "2";// 未打卡
	
	public static final String Status_Late = "3";// 迟到
	
	public static final String Status_LeaveEarly = "4";// 早退
	
	public static final String Status_Time_Error = "5";// 时间错误
	
	public static final String Status_TuneOff = "6";// 调休

	static final String PushKey_Daka_Up = "push_clockin_up";
	static final String PushKey_Daka_Down = "push_clockin_down";
	
	/**
	 * Each id is drawn from Constant.generateNotificationID once, when the class loads; the
	 * notification cancel methods remove only notifications posted under these same ids.
	 */
	static final int NotifyId_Up = Constant.generateNotificationID();
	static final int NotifyId_Down = Constant.generateNotificationID();
	
	/**
	 * One reminder backend shared by every forwarding helper, created in the static initializer so
	 * it exists before any of them runs.
	 */
	static final ISetDakaRemind mRemind;
	
	static{
		mRemind = new AlarmRemind();
	}
	
	/**
	 * Returns the four-times type if any entry carries it, otherwise the Status_Normal string "1",
	 * so an empty list gives "1"; the loop stops at the first four-times entry.
	 */
	static <T extends ClockInInfo> String calculateClockinType(List<T> list){
		String clockin_type = Status_Normal;
    	for(T temp:list){
    		if(DakaActivity.CLOCKIN_TYPE_FOUR_TIMES.equals(temp.clockin_type)){
    			clockin_type = DakaActivity.CLOCKIN_TYPE_FOUR_TIMES;
    			break;
    		}
    	}
		return clockin_type;
    }
	
	/**
	 * In four-times mode each of the four slots gets a morning or afternoon prefix before the work
	 * or off-work text. Otherwise only the work slot and the final off-work slot have labels, and
	 * the two midday slots return null, so callers must handle null. Any type other than the first
	 * three is handled as the afternoon off-work slot.
	 */
	static String getDakaTypeDesc(int type,String clockin_type){
		String morning;
		String afternoon;
		boolean four = isFourClockInType(clockin_type);
		if(type == DakaActivity.DakaType_Work){
			if(four){
				morning = WUtils.getString(R.string.daka_time_morning);
				morning += WUtils.getString(R.string.daka_work_4);
				return morning;
			}else{
				return WUtils.getString(R.string.daka_work_4);
			}
		}else if(type == DakaActivity.DakaType_OffWorkMorning){
			if(four){
				morning = WUtils.getString(R.string.daka_time_morning);
				morning += WUtils.getString(R.string.daka_off_work_4);
				return morning;
			}else{
				return null;
			}
		}else if(type == DakaActivity.DakaType_WorkNoon){
			if(four){
				afternoon = WUtils.getString(R.string.daka_time_afternoon);
				afternoon += WUtils.getString(R.string.daka_work_4);
				return afternoon;
			}else{
				return null;
			}
		}else{
			if(four){
				afternoon = WUtils.getString(R.string.daka_time_afternoon);
				afternoon += WUtils.getString(R.string.daka_off_work_4);
				return afternoon;
			}else{
				return WUtils.getString(R.string.daka_off_work_4);
			}
		}
	}
	
	static boolean isFourClockInType(String clockin_type){
    	return DakaActivity.CLOCKIN_TYPE_FOUR_TIMES.equals(clockin_type);
    }
	
	static boolean isLate(String status){
		return Status_Late.equals(status);
	}
	
	static boolean isLeaveEarly(String status){
		return Status_LeaveEarly.equals(status);
	}
	
	static boolean isTimeError(String status){
		return Status_Time_Error.equals(status);
	}
	
	static boolean isTuneOff(String status){
		return Status_TuneOff.equals(status);
	}
	
	/**
	 * Pads months 1 to 12 to two digits, e.g. 7 gives "07" and 11 gives "11"; any other value,
	 * such as 0 or 13, gives an empty string.
	 */
	public static String convertMonth(int mode){
		String month = "";
		switch (mode) {
		case 1:
			month = "01";
			break;
		case 2:
			month = "02";
			break;
		case 3:
			month = "03";
			break;
		case 4:
			month = "04";
			break;
		case 5:
			month = "05";
			break;
		case 6:
			month = "06";
			break;
		case 7:
			month = "07";
			break;
		case 8:
			month = "08";
			break;
		case 9:
			month = "09";
			break;
		case 10:
			month = "10";
			break;
		case 11:
			month = "11";
			break;
		case 12:
			month = "12";
			break;
		default:
			break;
		}
		return month;
	}
	
	/**
	 * Late, leave-early and time-error give argb(255,233,122,0) in both modes, not-checked-in
	 * gives argb(255,231,119,94) and tune-off gives argb(255,228,245,253). In full mode normal
	 * gives the late colour and unknown gives argb(255,255,239,229). In simple mode both fall
	 * through to the last line, e.g. ("1", true) returns argb(255,228,245,253).
	 */
	static int getStatusToShowStringColor(String status,boolean simple){
    	if(Status_Normal.equals(status)){
    		if(!simple){
    			return Color.argb(255, 233, 122, 0);
    		}
    	}else if(Status_Not_CheckIn.equals(status)){
    		return Color.argb(255, 231, 119, 94);
    	}else if(isLate(status)){
    		if(simple){
    			return Color.argb(255, 233, 122, 0);
    		}
    		return Color.argb(255, 233, 122, 0);
    	}else if(isLeaveEarly(status)){
    		if(simple){
    			return Color.argb(255, 233, 122, 0);
    		}
    		return Color.argb(255, 233, 122, 0);
    	}else if(isTimeError(status)){
    		if(simple){
    			return Color.argb(255, 233, 122, 0);
    		}
    		return Color.argb(255, 233, 122, 0);
    	}else if(isTuneOff(status)){
    		return Color.argb(255, 228, 245, 253);
    	}else{
    		if(!simple){
				return Color.argb(255, 255, 239, 229);
			}
    	}
    	return Color.argb(255, 228, 245, 253);
    }
	
	/**
	 * Simple mode shows only the status word, or an empty string for normal and unknown statuses,
	 * while full mode appends the daka_loc_error text. Not-checked-in and tune-off read the same
	 * in both modes. For time error the full text starts with R.string.time rather than
	 * daka_time_error.
	 */
	static String statusToShowString(String status,boolean simple){
        if(Status_Normal.equals(status)){
        	return simple ? "" : WUtils.getString(R.string.daka_loc_error);
        }else if(Status_Not_CheckIn.equals(status)){
        	return WUtils.getString(R.string.daka_not_checkin);
        }else if(isLate(status)){
        	return simple ? WUtils.getString(R.string.daka_late) : 
        		WUtils.getString(R.string.daka_late) + WUtils.getString(R.string.daka_loc_error);
        }else if(isLeaveEarly(status)){
        	return simple ? WUtils.getString(R.string.daka_leave_early) : 
        		WUtils.getString(R.string.daka_leave_early) + WUtils.getString(R.string.daka_loc_error);
        }else if(isTimeError(status)){
        	return simple ? WUtils.getString(R.string.daka_time_error) : 
        		WUtils.getString(R.string.time) + WUtils.getString(R.string.daka_loc_error);
        }else if(isTuneOff(status)){
        	return WUtils.getString(R.string.tune_off);
        }else{
        	return simple ? "" : WUtils.getString(R.string.daka_loc_error);
        }
    }
	
	/**
	 * Does nothing when the position has no group or no item. Otherwise asks the plugins of the
	 * activity's function id in order, and only the first that accepts the group type launches,
	 * with the item id. If none accepts, nothing happens.
	 */
	static void launchDataItem(Activity activity,DataGroupAdapter.PosInfo<DataGroup, DataItem> posInfo){
		if(posInfo.group == null || posInfo.item == null){
			return;
		}
		List<DakaRelationFunctionPlugin> plugins = FunctionManager.getFunIdPlugins(
				WUtils.getFunId(activity), DakaRelationFunctionPlugin.class);
		for(DakaRelationFunctionPlugin plugin : plugins){
			if(plugin.canLaunchRelation(posInfo.group.type)){
				plugin.launchRelationFunctionActivity(activity, posInfo.item.id,null);
				break;
			}
		}
	}
	
	public static void cancelAllUpDakaAlarm(){
		mRemind.cancelAllUpDakaRemind();
	}
	
	static void cancelUpDakaAlarm(){
		mRemind.cancelUpDakaRemind();
	}
	
	/**
	 * AlarmManager.cancel removes only alarms whose PendingIntent matches this one, so the
	 * receiver class and request code 0 must equal those used when the alarm is set; the up
	 * notification is dismissed too.
	 */
	static void cancelUpDakaAlarmSecond(){
		Context context = XApplication.getApplication();
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context,AlarmDakaUpSecondReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
		cancelUpDakaNotification();
	}
	
	static void cancelUpDakaNotification(){
		Context context = XApplication.getApplication();
		NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notiManager.cancel(NotifyId_Up);
	}
	
	public static void cancelAllDownDakaAlarm(){
		mRemind.cancelAllDownDakaRemind();
	}
	
	static void cancelDownDakaAlarm(){
		mRemind.cancelDownDakaRemind();
	}
	
	/**
	 * Same as cancelUpDakaAlarmSecond, but for AlarmDakaSecondReceiver and NotifyId_Down.
	 */
	static void cancelDownDakaAlarmSecond(){
		Context context = XApplication.getApplication();
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context,AlarmDakaSecondReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
		cancelDownDakaNotification();
	}
	
	static void cancelDownDakaNotification(){
		Context context = XApplication.getApplication();
		NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notiManager.cancel(NotifyId_Down);
	}
	
	/**
	 * Forwards the two flags, in order, to the backend only when function "1" is bought; otherwise
	 * returns without setting anything.
	 */
	@RequiresApi(api = 19)
	static void setDakaAlarm(JSONObject e_obj,boolean notiUp,boolean notiDown){
		if(!FunctionManager.getInstance().isBuy("1")){
			return;
		}
		mRemind.setDakaRemind(e_obj, notiUp, notiDown);
	}
	
	/**
	 * Same purchase check as setDakaAlarm before handing the array on.
	 */
	static void setDakaAlarmUp(JSONArray her_on){
		if(!FunctionManager.getInstance().isBuy("1")){
			return;
		}
		mRemind.setDakaRemindUp(her_on);
	}
	
	static void setDakaAlarmDown(JSONArray her_on){
		if(!FunctionManager.getInstance().isBuy("1")){
			return;
		}
		mRemind.setDakaRemindDown(her_on);
	}
	
	/**
	 * Removes, in place, every entry at or before last_sec. The index steps back after each
	 * removal because JSONArray.remove shifts later entries left; e.g. [5, 6, 20] with last_sec 10
	 * becomes [20]. An entry getLong cannot read throws, ending the pass with later entries
	 * unchecked.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	static void resetDakaNotiTimes(JSONArray array){
		long sysTime = XApplication.getFixSystemTime();
		long last_sec = WUtils.getDayLastSecond(sysTime);
		try {
			for(int i = 0;i < array.length();i++){
				if(array.getLong(i) <= last_sec){
					array.remove(i);
					// stay on the same index, the next element moved here
					i--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends three sections in order: a 15dp spacer, the circle items in three columns, and a
	 * right-aligned unit caption. Returns the circle adapter for the caller to fill.
	 */
	static CircleItemAdapter createDakaInfoStatisticAdapter(SectionAdapter adapter,
			final PullToRefreshActivity activity){
		
		final CircleItemAdapter ciAdapter = new CircleItemAdapter();
        ciAdapter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if(tag != null && tag instanceof CircleItem){
					CircleItem item = (CircleItem)tag;
					CircleItem selectCidcleItem = ciAdapter.getSelectItem();
					// Tapping the item that is already selected does nothing.
					if(!item.equals(selectCidcleItem)){
						// An item with a positive type and a zero count cannot be selected; a new
						// selection refreshes the activity.
						if(item.type <= 0 || item.num > 0){
							ciAdapter.setSelectItem(item);
							activity.startRefresh();
						}
					}
				}
			}
		});
        addCircleItemTypeColor(ciAdapter);
        ciAdapter.addNoNumType(0);
        adapter.addSection(new BlankAdapter(WUtils.dipToPixel(15)));
        adapter.addSection(new CircleItemLayoutAdapterWrapper(ciAdapter).setColumnCount(3));
        adapter.addSection(new HideableAdapter(){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The caption never changes, so the TextView is built once and a recycled view is
				// returned unchanged.
				if(convertView == null){
					TextView textView = new TextView(parent.getContext());
					convertView = textView;
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					SystemUtils.setTextColorResId(textView, R.color.gray);
					textView.setGravity(Gravity.RIGHT);
					textView.setMinHeight(WUtils.dipToPixel(30));
					textView.setPadding(0, 0, WUtils.dipToPixel(14), 0);
					textView.setText(R.string.daka_statistic_unit);
				}
				return convertView;
			}});
        return ciAdapter;
	}

	/**
	 * Adds one colour per plugin type for function "1" first, then the fixed colours for types 3
	 * to 7 after them.
	 */
	static void addCircleItemTypeColor(CircleItemAdapter adapter){
		List<DakaRelationFunctionPlugin> list = FunctionManager.getFunIdPlugins("1", DakaRelationFunctionPlugin.class);
		for(DakaRelationFunctionPlugin plugin : list){
			adapter.addTypeColor(plugin.getType(),
					plugin.getCircleItemTypeColor());
		}
		adapter.addTypeColor(3, -2393397);
		adapter.addTypeColor(4, -2393397);
		adapter.addTypeColor(5, -1483201);
		adapter.addTypeColor(6, -21698);
		adapter.addTypeColor(7, -21698);
	}
	
}
