/*
 * Lets a user remind others to write their work report, or opens the report form directly when the
 * chosen user is the local user. Attaching to an activity registers a runner, and this plugin as
 * handler, for the "workreport/notice/sendNotice" event. The handleClick variants pick the daily,
 * weekly or monthly fill activity from the activity's function id, or ask for confirmation and
 * then push that event. onHandleEventEnd turns the event's result into a toast, and performNotify
 * builds the request values that the confirmed dialogs send.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.workreport.daily.DailyFillActivity;
import com.garbenor.waiqing.ui.workreport.monthly.MonthlyFillActivity;
import com.garbenor.waiqing.ui.workreport.weekly.WeeklyFillActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkReportNotifyPlugin extends ActivityPlugin<BaseActivity>
        implements BaseActivity.ActivityEventHandler{

    @Override
    public void onAttachActivity(BaseActivity activity) {
        super.onAttachActivity(activity);
        // Both registrations use the event code that every pushEvent below sends and that
        // onHandleEventEnd reports on.
        AndroidEventManager.getInstance().registerEventRunner(
                "workreport/notice/sendNotice", new SimpleRunner("workreport/notice/sendNotice"));
        activity.registerActivityEventHandler("workreport/notice/sendNotice", this);
    }

    public void handleClick(String uid, String name) {
        // Passes time 0, which the time > 0 check below treats as no time, so the fill activity
        // gets an empty bundle.
        handleClick(uid, name, 0L);
    }
    public void handleClick(final String uid, String name, long time) {
        String funid = WUtils.getFunId(mActivity);
        // For the local user no dialog is shown: the fill activity is launched at once. For a
        // function id other than "35", "36" or "37" nothing is launched, and either way the method
        // returns here.
        if(IMKernel.isLocalUser(uid)){
            Class<?> clz = null;
            if ("35".equals(funid)) {
                clz = DailyFillActivity.class;
            } else if ("36".equals(funid)) {
                clz = WeeklyFillActivity.class;
            } else if ("37".equals(funid)) {
                clz = MonthlyFillActivity.class;
            }
            if(clz != null){
                Bundle bundle = new Bundle();
                if(time>0){
                    bundle.putLong("time", time);
                }
                SystemUtils.launchActivity(mActivity,clz,bundle);
            }
            return;
        }
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
                    // This variant sends the HTTP report type and the uid as separate event
                    // parameters, rather than the value map that performNotify builds.
                    mActivity.pushEvent("workreport/notice/sendNotice",
                            WorkReportUtils.funIdToHttpType(WUtils.getFunId(mActivity)), uid);
				}
			}
		};
        mActivity.showYesNoDialog(R.string.ok, R.string.cancel,
                mActivity.getString(R.string.workreport_notify_dialog_msg
                        ,name, FunUtils.getFunName(mActivity)), click);
	}
	
	/**
	 * Daily passes time as given. Weekly and monthly turn its decimal string into milliseconds
	 * with getWeekTimeMillis or getMonthTimeMillis and divide by 1000, so for those two the
	 * bundle's "time" is in seconds. An unknown function id leaves checkedTime at 0 and no class.
	 */
	public void handleClick(String uid,String name,final String report_type,final String temple_id,String templateName,long time) throws JSONException{
		String funid = WUtils.getFunId(mActivity);
		if(IMKernel.isLocalUser(uid)){
            Class<?> clz = null;
            long checkedTime;
            if ("35".equals(funid)) {
                clz = DailyFillActivity.class;
                checkedTime = time;
            } else if ("36".equals(funid)) {
                clz = WeeklyFillActivity.class;
                checkedTime = WorkReportUtils.getWeekTimeMillis(String.valueOf(time)) / 1000L;
            } else if ("37".equals(funid)) {
                clz = MonthlyFillActivity.class;
                checkedTime = WorkReportUtils.getMonthTimeMillis(String.valueOf(time)) / 1000L;
            } else {
                checkedTime = 0L;
            }
            if(clz != null){
                Bundle bundle = new Bundle();
                // A zero or negative time leaves "time" out of the bundle.
                if(checkedTime>0){
                    bundle.putLong("time", checkedTime);
                }
                    // The template name goes under both "templet_name" and "template_name", and
                    // "nee_select_template" set to false is passed along with the template id.
                    bundle.putString("templet_name",templateName);
                    bundle.putString("template_name",templateName);
                    bundle.putBoolean("nee_select_template", false);
                bundle.putString("templateId", temple_id);
                SystemUtils.launchActivity(mActivity, clz, bundle);
            }
			return;
		}
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				if (which == DialogInterface.BUTTON_POSITIVE) {
    					// The confirmed reminder sends the raw time, not the converted
    					// checkedTime.
    					performNotify(uid, report_type,temple_id,time);
    				}
    			}
        };
        mActivity.showYesNoDialog(R.string.ok, R.string.cancel,
                mActivity.getString(R.string.workreport_notify_dialog_msg
                        , name, FunUtils.getFunName(mActivity)), click);
	}
	
	/**
	 * Same as the six-argument variant, except that the confirmed reminder also carries the start
	 * and end times.
	 */
	public void handleClick(String uid,String name,final String report_type,final String temple_id,String templateName,long time,
			final String start_time,final String end_time) throws JSONException{
		String funid = WUtils.getFunId(mActivity);
		if(IMKernel.isLocalUser(uid)){
            Class<?> clz = null;
            long checkedTime;
            if ("35".equals(funid)) {
                clz = DailyFillActivity.class;
                checkedTime = time;
            } else if ("36".equals(funid)) {
                clz = WeeklyFillActivity.class;
                checkedTime = WorkReportUtils.getWeekTimeMillis(String.valueOf(time)) / 1000L;
            } else if ("37".equals(funid)) {
                clz = MonthlyFillActivity.class;
                checkedTime = WorkReportUtils.getMonthTimeMillis(String.valueOf(time)) / 1000L;
            } else {
                checkedTime = 0L;
            }
            if(clz != null){
                Bundle bundle = new Bundle();
                if(checkedTime>0){
                    bundle.putLong("time", checkedTime);
                }
                bundle.putString("templet_name",templateName);
                bundle.putString("template_name",templateName);
                bundle.putBoolean("nee_select_template", false);
                bundle.putString("templateId", temple_id);
                SystemUtils.launchActivity(mActivity, clz, bundle);
            }
			return;
		}
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				if (which == DialogInterface.BUTTON_POSITIVE) {
        					performNotify(uid, report_type,temple_id,time,start_time,end_time);
        				}
        			}
        };
        mActivity.showYesNoDialog(R.string.ok, R.string.cancel,
                mActivity.getString(R.string.workreport_notify_dialog_msg
                        , name, FunUtils.getFunName(mActivity)), click);
	}
	
	/**
	 * There is no local-user check here: the dialog is always shown, and the whole uids string
	 * goes into one request.
	 */
	public void handleClickAll(final String uids,String name,final String report_type,final String temple_id,
			final long time) throws JSONException{
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					performNotify(uids, report_type,temple_id,time);
				}
			}
		};
		mActivity.showYesNoDialog(R.string.ok, R.string.cancel,mActivity.getString(R.string.workreport_notify_dialog_msg
			    ,name,FunUtils.getFunName(mActivity)), click);
	}
	
	public void performNotify(String uids,String report_type,String temple_id,
			long time,String start_time,String end_time){
		// Starts from the values WUtils.buildHttpValuesByPlugin builds for the activity and adds
		// the reminder fields. The time is sent as its decimal string, so 0 becomes "0", and the
		// start and end times go in as given.
		HashMap<String, String> items = WUtils.buildHttpValuesByPlugin(mActivity);
		items.put("uids", uids);
		items.put("report_type", report_type);
		items.put("templet_id",temple_id);
		items.put("value", String.valueOf(time));
		items.put("time_start", start_time);
		items.put("time_end", end_time);
        if (SystemUtils.isDebug()) {
            mActivity.pushEvent("workreport/notice/sendNotice", items);
        } else {
            mActivity.pushEvent("workreport/notice/sendNotice", items);
        }
	}
	
	/**
	 * Same request as the variant above, without "time_start" and "time_end".
	 */
	public void performNotify(String uids,String report_type,String temple_id,long time){
		HashMap<String, String> items = WUtils.buildHttpValuesByPlugin(mActivity);
		items.put("uids", uids);
		items.put("report_type", report_type);
		items.put("templet_id",temple_id);
		items.put("value", String.valueOf(time));
        if (SystemUtils.isDebug()) {
            mActivity.pushEvent("workreport/notice/sendNotice", items);
        } else {
            mActivity.pushEvent("workreport/notice/sendNotice", items);
        }
	}

    @Override
    public void onHandleEventEnd(Event event, BaseActivity activity) {
        // A failed event shows the "msg" field of a returned JSON object. With no JSON object or
        // an empty message, nothing is shown.
        if (event.isSuccess()) {
            ToastManager.getInstance(activity).show(R.string.remind_success);
        } else {
            JSONObject jsonObject = event.findReturnParam(JSONObject.class);
            String msg = jsonObject == null ? null : jsonObject.optString("msg");
            if (!TextUtils.isEmpty(msg)) {
                ToastManager.getInstance().show(msg);
            }
        }
    }
}
