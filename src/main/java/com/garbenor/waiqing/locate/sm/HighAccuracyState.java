/*
 * Runs a repeating high-accuracy location burst: enter() starts location updates and schedules a
 * stop action, and exit() removes them and schedules the next start after the high-accuracy repeat
 * interval.
 */
package com.garbenor.waiqing.locate.sm;

import android.os.Looper;

import com.garbenor.core.FileLogger;

public class HighAccuracyState extends XBState {
    public HighAccuracyState(XBStateMachine __mManager, String __mName) {
        super(__mManager, __mName);
    }

    public void enter() {
        super.enter();
        FileLogger.getInstance("locate").log("[az] onEnter isMainThread = " + (Thread.currentThread() ==
                Looper.getMainLooper().getThread()));
        // Requests GPS-only updates when gpsTime() is true, and otherwise the general request with
        // mode 1; both pass 5000 and 5.0.
        if (mSm.getLocateService().gpsTime()) {
            mSm.getLocateService().requestLocaitonUpdatesOnlyGps(5000L, 5.0F);
        } else {
            mSm.getLocateService().requestLocaitonUpdates(1, 5000L, 5.0F);
        }
        mSm.getLocateService().scheduleStateMachineActionStop(40000L);
    }

    @Override
    public void exit() {
        FileLogger.getInstance("locate").log("[az] onExit isMainThread = " + (Thread.currentThread() ==
                Looper.getMainLooper().getThread()));
        long __minute = mSm.getLocateService().getHighAccuracyRepeatInterval();
        mSm.getLocateService().removeLocationUpdates();
        // Queues this same state as the destination again, so the next start() enters it rather
        // than calling active().
        mSm.transitionTo(XBStateMachine.STATE_HIGH_ACCURACY);
        mSm.getLocateService().cancelStateMachineActionStop();
        mSm.getLocateService().scheduleStateMachineActionStart(__minute);
        super.exit();
    }
}
