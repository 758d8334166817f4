/*
 * Schedules and cancels the clock-in ("上班") and clock-out ("下班") reminders with AlarmManager
 * broadcasts. setDakaRemind picks the schedule payload, either fresh from the server or the stored
 * copy, clears every existing reminder, then hands the "1" and "2" arrays to setDakaRemindUp and
 * setDakaRemindDown. Each of those schedules only the first future entry and passes the remaining
 * entries to the receivers as "next_times", so the chain can continue from there. Every
 * PendingIntent uses request code 0 and a receiver class of its own, which is what lets the cancel
 * methods find the alarms again.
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

public class AlarmRemind implements ISetDakaRemind {
    @Override
    public void cancelAllUpDakaRemind() {
        // The plain reminder alarms are cancelled before the follow-up one; the follow-up cancel
        // also dismisses the shown notification.
        cancelUpDakaRemind();
        cancelUpDakaRemindSecond();
    }

    @Override
    public void cancelUpDakaRemind() {
        //取消上班打卡提醒
        Context context = XApplication.getApplication();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager matches the PendingIntent by receiver component and request code 0, not by
        // extras, so a bare Intent here cancels an alarm that was set with "next_times" and
        // "clock_time" extras.
        alarmManager.cancel(PendingIntent.getBroadcast(context,0,new Intent(context,AlarmDakaUpReceiver.class),PendingIntent.FLAG_UPDATE_CURRENT));
        //取消上班打卡提醒RTC
        alarmManager.cancel(PendingIntent.getBroadcast(context,0,new Intent(context,AlarmDakaUpRTCReceiver.class),PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void cancelUpDakaRemindSecond() {
        //取消上班打卡提醒
        Context context = XApplication.getApplication();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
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
            // The stored server time decides freshness: only a strictly newer "servertime"
            // replaces the cached schedule; an equal or older one falls back to the copy saved
            // under "daka_alarm".
            long lastalarmtime =  TimeItem.readTime("daka_alarm_time");
            if (lastalarmtime < setTime){
                TimeItem.saveTime("daka_alarm_time",setTime);
                jogetDaka = joLocation.getJSONObject("click_next_time_new");
                if (joLocation.has("is_vacation")){
                    isVacation = joLocation.getBoolean("is_vacation");
                }
                // Persisting the payload lets a later call with stale server data rebuild the same
                // schedule.
                DBStringVersion.saveVersionCode("daka_alarm", jogetDaka.toString());
            }else{
                // On this path "is_vacation" is never read, so isVacation stays false and only
                // checkStrongMessage can select the reset branch below.
                jogetDaka = new JSONObject(DBStringVersion.readVersionCode("daka_alarm"));
            }
            // Every alarm is cleared before any is set, so entries that have disappeared from the
            // new payload leave no alarm behind.
            cancelAllDownDakaRemind();
            cancelAllUpDakaRemind();
            if (checkStrongMessage || isVacation) {//休假或者是强提醒
                JSONArray jaUp = WUtils.safeGetJsonArray(jogetDaka,"1");//上班
                // In vacation or strong-reminder mode the per-array notification counters are
                // reset before scheduling.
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
            // Any failure, such as a missing "servertime" key or an unreadable cached JSON, ends
            // the whole call and is reported as a "set_daka_alarm" event with the user, app
            // version and login flag.
            Map map = new HashMap();
            String error = e.getMessage();
            map.put("error",error);
            map.put("desc",IMKernel.getLocalUser()+"-"+ SystemUtils.getVersionName(XApplication.getApplication())+"-login:"+fromLogin+"-"+error);
            UmengManager.onEvent("set_daka_alarm",map);
        }
    }

    @Override
    public void setDakaRemindUp(JSONArray ja) {
        // When the user has turned off clock-in pushes, nothing is scheduled; the alarms cancelled
        // by setDakaRemind stay cancelled.
        boolean needSetNoti = IMConfigManager.getInstance().isNotify("push_clockin_up",true);
        if (needSetNoti) {
            int len = ja.length();
            if (len > 0) {
                try {
                    // The array handed in is saved as given; each recursive call below saves its
                    // shorter tail over it, so the stored value ends up as the list from the first
                    // entry that was still scheduled.
                    SharedPreferenceDefine.setStringValue("push_clockin_up", ja.toString());
                    long time = ja.getLong(0);//第一个需要单独唤醒
                    // Entries are Unix seconds; the reminder fires 5 minutes early, e.g.
                    // 1700000000 becomes 1700000000000 - 300000 = 1699999700000 ms.
                    time = time * 1000 - 300000;//提前5分钟
                    Context context = XApplication.getApplication();
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    JSONArray jaNext = new JSONArray();
                    // jaNext is the array without its first entry; it rides along in both alarms
                    // so the receiver can schedule the next one.
                    for (int i = 1; i < len; ++i) {
                        jaNext.put(ja.get(i));
                    }
                    long clocktime = XApplication.getFixSystemTime();
                    // A reminder time already past cannot be scheduled, so the next entry is
                    // tried; the recursion goes as deep as there are past entries.
                    if (clocktime >= time) {
                        //以前的打卡时间设置不上去，直接下一条
                        setDakaRemindUp(jaNext);
                        // Within 4 minutes after the reminder time a follow-up alarm fires at
                        // reminder + 4 minutes, i.e. 1 minute before clock-in: 60000 ms late gives
                        // elapsedRealtime + 180000. It is set after the recursion, so it replaces
                        // any follow-up set for a later entry.
                        if (clocktime-time < 4*60*1000) {
                            Intent intent = new Intent(context, AlarmDakaUpSecondReceiver.class);
                            long clock = SystemClock.elapsedRealtime() + (240000-(clocktime-time));

                            intent.putExtra("clock_time", clock);
                            WUtils.setExactAndAllowWhileIdle(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, clock,
                                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                        }
                    }else{
                        Intent intentnext = new Intent(context, AlarmDakaUpReceiver.class);
                        intentnext.putExtra("next_times", jaNext.toString());

                        // The wall-clock gap is turned into a monotonic deadline, so this alarm
                        // keeps its delay even if the device clock is changed.
                        long clock = SystemClock.elapsedRealtime() + (time - clocktime);
                        intentnext.putExtra("clock_time", clock);
                        WUtils.setExactAndAllowWhileIdle(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, clock,
                                PendingIntent.getBroadcast(context, 0, intentnext, PendingIntent.FLAG_UPDATE_CURRENT));

                        // A second alarm at the same moment on the RTC clock goes to a separate
                        // receiver; both carry the tail of the schedule.
                        Intent intentrtc = new Intent(context, AlarmDakaUpRTCReceiver.class);

                        intentrtc.putExtra("next_times", jaNext.toString());
                        intentrtc.putExtra("rtc_time", time);

                        WUtils.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, time,
                                PendingIntent.getBroadcast(context, 0, intentrtc, PendingIntent.FLAG_UPDATE_CURRENT));
                    }
                    //设置结束
                } catch (Exception e) {
                    // A non-numeric entry ends scheduling for this list without notifying the
                    // caller.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setDakaRemindDown(JSONArray ja) {
        boolean needSetNoti = IMConfigManager.getInstance().isNotify("push_clockin_down",true);
        if (needSetNoti) {
            int len = ja.length();
            if (len > 0) {
                try {
                    SharedPreferenceDefine.setStringValue("push_clockin_down", ja.toString());
                    long time = ja.getLong(0);
                    // Clock-out reminders fire at the exact time, without the 5-minute lead used
                    // for clock-in.
                    time = time * 1000;
                    Context context = XApplication.getApplication();
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    JSONArray jaNext = new JSONArray();
                    for (int i = 1; i < len; ++i) {
                        jaNext.put(ja.get(i));
                    }

                    long clocktime = XApplication.getFixSystemTime();
                    if (clocktime >= time) {
                        //以前的打卡时间设置不上去，直接下一条
                        setDakaRemindDown(jaNext);

                        // The late window here is 3 minutes: a reminder 30000 ms past schedules
                        // the follow-up for elapsedRealtime + 150000, i.e. 3 minutes after the
                        // clock-out time.
                        if (clocktime-time < 3*60*1000) {
                            Intent intent = new Intent(context, AlarmDakaSecondReceiver.class);
                            long clock = SystemClock.elapsedRealtime() + (180000-(clocktime-time));
                            intent.putExtra("clock_time", clock);
                            WUtils.setExactAndAllowWhileIdle(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, clock,
                                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                        }
                    }else{
                        Intent intentnext = new Intent(context, AlarmDakaReceiver.class);
                        intentnext.putExtra("next_times", jaNext.toString());

                        long clock = SystemClock.elapsedRealtime() + (time - clocktime);
                        intentnext.putExtra("clock_time", clock);
                        WUtils.setExactAndAllowWhileIdle(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, clock,
                                PendingIntent.getBroadcast(context, 0, intentnext, PendingIntent.FLAG_UPDATE_CURRENT));


                        // As on the clock-in side, the RTC alarm duplicates the elapsed-time alarm
                        // and carries "rtc_time" instead of "clock_time".
                        Intent intentrtc = new Intent(context, AlarmDakaRTCReceiver.class);

                        intentrtc.putExtra("next_times", jaNext.toString());
                        intentrtc.putExtra("rtc_time", time);
                        WUtils.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, time,
                                PendingIntent.getBroadcast(context, 0, intentrtc, PendingIntent.FLAG_UPDATE_CURRENT));
                    }
                    //设置结束
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
