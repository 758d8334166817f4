/*
 * Schedules clock-in and clock-out reminders exactly as an AlarmManager chain does, and also
 * writes each scheduled reminder as a calendar event titled "打卡提醒". setDakaRemind chooses the
 * schedule from the server payload or from the stored copy, cancels every alarm, deletes the
 * calendar events with that title from the current time on, and then rebuilds both lists.
 * setDakaRemindUp and setDakaRemindDown schedule the first future entry of their array and pass
 * the remaining entries through the "next_times" extra. The cancel methods clear alarms and
 * notifications only; calendar events are removed solely in setDakaRemind.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;

import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DBStringVersion;
import com.garbenor.waiqing.TimeItem;
import com.garbenor.waiqing.UmengManager;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 采用Calendar来提醒
 */
public class CalendarRemind implements ISetDakaRemind {
    @Override
    public void cancelAllUpDakaRemind() {
        // Both the on-time reminder alarms and the follow-up alarm are cleared; the follow-up
        // cancel also removes its notification.
        cancelUpDakaRemind();
        cancelUpDakaRemindSecond();
    }

    @Override
    public void cancelUpDakaRemind() {
        //取消上班打卡提醒
        Context context = XApplication.getApplication();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A PendingIntent matches by component and request code, not extras, so this bare Intent
        // removes the alarm set with extras.
        alarmManager.cancel(PendingIntent.getBroadcast(context,0,new Intent(context,AlarmDakaUpReceiver.class),PendingIntent.FLAG_UPDATE_CURRENT));
        //取消上班打卡提醒RTC
        alarmManager.cancel(PendingIntent.getBroadcast(context,0,new Intent(context,AlarmDakaUpRTCReceiver.class),PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void cancelUpDakaRemindSecond() {
        //取消上班打卡提醒
        Context context = XApplication.getApplication();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling here leaves any calendar event for this reminder in place.
        alarmManager.cancel(PendingIntent.getBroadcast(context,0,new Intent(context,AlarmDakaUpSecondReceiver.class),PendingIntent.FLAG_UPDATE_CURRENT));
        //干掉通知
        DakaUtils.cancelUpDakaNotification();
    }

    @Override
    public void cancelAllDownDakaRemind() {
        cancelDownDakaRemind();
        cancelDownDakaRemindSecond();
    }

    @Override
    public void cancelDownDakaRemind() {
        //取消下班打卡提醒
        Context context = XApplication.getApplication();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Clock-out uses its own receiver classes, so cancelling it never touches the clock-in
        // alarms.
        alarmManager.cancel(PendingIntent.getBroadcast(context,0,new Intent(context,AlarmDakaReceiver.class),PendingIntent.FLAG_UPDATE_CURRENT));
        //取消下班打卡提醒RTC
        alarmManager.cancel(PendingIntent.getBroadcast(context,0,new Intent(context,AlarmDakaRTCReceiver.class),PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void cancelDownDakaRemindSecond() {
        //取消下班打卡提醒
        Context context = XApplication.getApplication();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getBroadcast(context,0,new Intent(context,AlarmDakaSecondReceiver.class),PendingIntent.FLAG_UPDATE_CURRENT));
        //干掉通知
        DakaUtils.cancelDownDakaNotification();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void setDakaRemind(JSONObject joLocation, boolean fromLogin, boolean checkStrongMessage) {
        //把打卡提醒设置上
        boolean isVacation = false;
        try{
            long setTime = joLocation.getLong("servertime");
            JSONObject jogetDaka ;
            // Only a "servertime" newer than the one last stored counts as new data; otherwise the
            // cached "daka_alarm" JSON is used.
            long lastalarmtime =  TimeItem.readTime("daka_alarm_time");
            if (lastalarmtime < setTime){
                TimeItem.saveTime("daka_alarm_time",setTime);
                jogetDaka = joLocation.getJSONObject("click_next_time_new");
                if (joLocation.has("is_vacation")){
                    isVacation = joLocation.getBoolean("is_vacation");
                }
                DBStringVersion.saveVersionCode("daka_alarm", jogetDaka.toString());
            }else{
                // Cached data carries no vacation flag, so isVacation remains false on this path.
                jogetDaka = new JSONObject(DBStringVersion.readVersionCode("daka_alarm"));
            }
            // All old alarms, and the calendar events still to come, are removed only once the
            // payload is resolved, so a failure above keeps the previous schedule.
            cancelAllDownDakaRemind();
            cancelAllUpDakaRemind();
            // Events titled "打卡提醒" from the current time on are deleted before new ones are added,
            // so a rebuild does not leave events from the previous schedule.
            CalendarReminderUtils.deleteCalendarEvents(XApplication.getApplication(),"打卡提醒",XApplication.getFixSystemTime());
            if (checkStrongMessage || isVacation) {//休假或者是强提醒
                JSONArray jaUp = WUtils.safeGetJsonArray(jogetDaka,"1");//上班
                // Strong-reminder or vacation mode resets each array's notification counters
                // before it is scheduled.
                DakaUtils.resetDakaNotiTimes(jaUp);
                setDakaRemindUp(jaUp);
                JSONArray jaDown = WUtils.safeGetJsonArray(jogetDaka,"2");//下班
                DakaUtils.resetDakaNotiTimes(jaDown);
                setDakaRemindDown(jaDown);
            }else{
                setDakaRemindUp(WUtils.safeGetJsonArray(jogetDaka,"1"));//上班
                setDakaRemindDown(WUtils.safeGetJsonArray(jogetDaka,"2"));//下班
            }
        }catch (Exception e) {
            // Any exception, for instance a missing "servertime" or "click_next_time_new", stops
            // the whole rebuild and is reported as a "set_daka_alarm" event.
            Map map = new HashMap();
            String error = e.getMessage();
            map.put("error",error);
            map.put("desc",IMKernel.getLocalUser()+"-"+ SystemUtils.getVersionName(XApplication.getApplication())+"-login:"+fromLogin+"-"+error);
            UmengManager.onEvent("set_daka_alarm",map);
        }
    }

    @Override
    public void setDakaRemindUp(JSONArray ja) {
        // If clock-in pushes are disabled, neither alarms nor calendar events are created for this
        // list.
        boolean needSetNoti = IMConfigManager.getInstance().isNotify("push_clockin_up",true);
        if (needSetNoti) {
            int len = ja.length();
            if (len > 0) {
                try {
                    // Each recursion level saves its own shorter array over this value, so the
                    // stored list starts at the first entry that was still scheduled.
                    SharedPreferenceDefine.setStringValue("push_clockin_up", ja.toString());
                    long time = ja.getLong(0);//第一个需要单独唤醒
                    // Seconds to milliseconds, minus the 5-minute lead: 1700000000 s gives
                    // 1699999700000 ms.
                    time = time * 1000 - 300000;//提前5分钟
                    Context context = XApplication.getApplication();
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    JSONArray jaNext = new JSONArray();
                    // The tail without the first entry is what the receivers get as "next_times".
                    for (int i = 1; i < len; ++i) {
                        jaNext.put(ja.get(i));
                    }
                    long clocktime = XApplication.getFixSystemTime();
                    // A time already past is skipped by recursing on the tail, once per past
                    // entry.
                    if (clocktime >= time) {
                        //以前的打卡时间设置不上去，直接下一条
                        setDakaRemindUp(jaNext);
                        // Inside the 4-minute window a follow-up fires at reminder + 4 minutes:
                        // 90000 ms late gives elapsedRealtime + 150000. The follow-up is set after
                        // the recursion, so it replaces one set for a later entry.
                        if (clocktime-time < 4*60*1000) {
                            Intent intent = new Intent(context, AlarmDakaUpSecondReceiver.class);
                            long clock = SystemClock.elapsedRealtime() + (240000-(clocktime-time));
                            String tips = WUtils.getString(R.string.daka_alarm_tip1);
                            // The calendar event sits at the same moment as the follow-up alarm,
                            // time + 240000 ms.
                            CalendarReminderUtils.addCalendarEvent(XApplication.getApplication(),"打卡提醒",tips,time + 240000,0);
                            intent.putExtra("clock_time", clock);
                            WUtils.setExactAndAllowWhileIdle(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, clock,
                                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                        }
                    }else{
                        Intent intentnext = new Intent(context, AlarmDakaUpReceiver.class);
                        intentnext.putExtra("next_times", jaNext.toString());

                        // The remaining delay is measured on the monotonic clock, so a later
                        // change of the wall clock does not shift this alarm.
                        long clock = SystemClock.elapsedRealtime() + (time - clocktime);
                        intentnext.putExtra("clock_time", clock);
                        String tips = WUtils.getString(R.string.daka_alarm_tip1);
                        // The calendar event is placed at the reminder time itself, 5 minutes
                        // before the clock-in entry.
                        CalendarReminderUtils.addCalendarEvent(XApplication.getApplication(),"打卡提醒",tips,time,0);
                        WUtils.setExactAndAllowWhileIdle(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, clock,
                                PendingIntent.getBroadcast(context, 0, intentnext, PendingIntent.FLAG_UPDATE_CURRENT));

                        // The RTC_WAKEUP alarm targets the same instant by wall clock and carries
                        // "rtc_time" with the same tail of times.
                        Intent intentrtc = new Intent(context, AlarmDakaUpRTCReceiver.class);

                        intentrtc.putExtra("next_times", jaNext.toString());
                        intentrtc.putExtra("rtc_time", time);
                        tips = WUtils.getString(R.string.daka_alarm_tip1);
                        CalendarReminderUtils.addCalendarEvent(XApplication.getApplication(),"打卡提醒",tips,time,0);
                        WUtils.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, time,
                                PendingIntent.getBroadcast(context, 0, intentrtc, PendingIntent.FLAG_UPDATE_CURRENT));
                    }
                    //设置结束
                } catch (Exception e) {
                    // An unreadable entry ends scheduling of this list; already added calendar
                    // events and alarms remain.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setDakaRemindDown(JSONArray ja) {
        // Clock-out follows the same steps with its own notification switch and receivers.
        boolean needSetNoti = IMConfigManager.getInstance().isNotify("push_clockin_down",true);
        if (needSetNoti) {
            int len = ja.length();
            if (len > 0) {
                try {
                    SharedPreferenceDefine.setStringValue("push_clockin_down", ja.toString());
                    long time = ja.getLong(0);
                    // No early offset for clock-out: the reminder time equals the entry time in
                    // milliseconds.
                    time = time * 1000;
                    Context context = XApplication.getApplication();
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    JSONArray jaNext = new JSONArray();
                    for (int i = 1; i < len; ++i) {
                        jaNext.put(ja.get(i));
                    }
                    //插入日历

                    long clocktime = XApplication.getFixSystemTime();
                    if (clocktime >= time) {
                        //以前的打卡时间设置不上去，直接下一条
                        setDakaRemindDown(jaNext);

                        // The late window for clock-out is 3 minutes: 60000 ms past gives a
                        // follow-up at elapsedRealtime + 120000.
                        if (clocktime-time < 3*60*1000) {
                            Intent intent = new Intent(context, AlarmDakaSecondReceiver.class);
                            long clock = SystemClock.elapsedRealtime() + (180000-(clocktime-time));
                            String tips = WUtils.getString(R.string.daka_alarm_tip1);
                            // The event time matches the follow-up alarm, three minutes after the
                            // clock-out time.
                            CalendarReminderUtils.addCalendarEvent(XApplication.getApplication(),"打卡提醒",tips,time + 180000,0);
                            intent.putExtra("clock_time", clock);
                            WUtils.setExactAndAllowWhileIdle(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, clock,
                                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                        }
                    }else{
                        Intent intentnext = new Intent(context, AlarmDakaReceiver.class);
                        intentnext.putExtra("next_times", jaNext.toString());

                        // As for clock-in, the wall-clock gap becomes an elapsedRealtime deadline.
                        long clock = SystemClock.elapsedRealtime() + (time - clocktime);
                        intentnext.putExtra("clock_time", clock);
                        String tips = WUtils.getString(R.string.daka_alarm_tip1);
                        // The event is placed exactly at the clock-out time.
                        CalendarReminderUtils.addCalendarEvent(XApplication.getApplication(),"打卡提醒",tips,time,0);
                        WUtils.setExactAndAllowWhileIdle(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, clock,
                                PendingIntent.getBroadcast(context, 0, intentnext, PendingIntent.FLAG_UPDATE_CURRENT));

                        Intent intentrtc = new Intent(context, AlarmDakaRTCReceiver.class);

                        intentrtc.putExtra("next_times", jaNext.toString());
                        intentrtc.putExtra("rtc_time", time);
                        tips = WUtils.getString(R.string.daka_alarm_tip1);
                        CalendarReminderUtils.addCalendarEvent(XApplication.getApplication(),"打卡提醒",tips,time,0);
                        // The RTC alarm fires at the clock-out time itself and carries the
                        // remaining times for the receiver.
                        WUtils.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, time,
                                PendingIntent.getBroadcast(context, 0, intentrtc, PendingIntent.FLAG_UPDATE_CURRENT));
                    }
                    //设置结束
                } catch (Exception e) {
                    // Failures are only printed; the caller gets no signal that the clock-out
                    // chain stopped.
                    e.printStackTrace();
                }
            }
        }
    }
}
