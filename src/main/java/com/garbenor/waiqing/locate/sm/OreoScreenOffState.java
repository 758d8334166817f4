/*
 * Keeps low-frequency location tracking going while the screen is off. enter() installs a
 * processor and coarse updates, active() restarts the updates once the last upload is old enough,
 * and exit() removes both. The mIsEntered flag stops enter() and exit() from repeating their work
 * when called twice in a row. The inner processor forwards at most one fix per repeat interval,
 * timed on the elapsed-real-time clock, and reschedules the machine's start action on each forward
 * and each failure.
 */
package com.garbenor.waiqing.locate.sm;

import android.os.SystemClock;

import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.map.MockLocationCheckManager;
import com.garbenor.map.XLocation;
import com.garbenor.waiqing.locate.BaseLocationProcessor;

public class OreoScreenOffState extends XBState {
    /**
     * True between a completed enter() and the matching exit(); active() does nothing while it is
     * false.
     */
    private boolean mIsEntered;

    public OreoScreenOffState(XBStateMachine __mManager, String __mName) {
        super(__mManager, __mName);
    }

    public void enter() {
        super.enter();
        if (!mIsEntered) {
            mIsEntered = true;
            FileLogger.getInstance("locate").log("enter OreoScreenOffState");
            mSm.getLocateService().setLocationProcessor(new OreoLocationProcessor());
            mSm.getLocateService().requestLocaitonUpdates(1, 60000L, 500.0F);
            mSm.getLocateService().scheduleStateMachineActionStart(mSm.getLocateService().getHighAccuracyRepeatInterval());
        }
    }

    public void active() {
        super.active();
        if (mIsEntered) {
            FileLogger.getInstance("locate").log("OreoScreenOffActive");
            long __minute = mSm.getLocateService().getLastUploadTimeDiff();
            // Updates are removed and requested again only when the last upload is at least one
            // repeat interval old, using GPS-only when gpsTime() is true.
            if (__minute >= mSm.getLocateService().getHighAccuracyRepeatInterval()) {
                mSm.getLocateService().removeLocationUpdates();
                if (mSm.getLocateService().gpsTime()) {
                    mSm.getLocateService().requestLocaitonUpdatesOnlyGps(60000L, 500.0F);
                } else {
                    mSm.getLocateService().requestLocaitonUpdates(1, 60000L, 500.0F);
                }
                mSm.getLocateService().scheduleStateMachineActionStart(mSm.getLocateService().getHighAccuracyRepeatInterval());
            }
        }
    }

    public void exit() {
        super.exit();
        if (mIsEntered) {
            mIsEntered = false;
            mSm.getLocateService().removeLocationUpdates();
            mSm.getLocateService().setLocationProcessor(null);
        }
    }

    private class OreoLocationProcessor extends BaseLocationProcessor {

        /**
         * Set at construction, so the first fix is forwarded only after a full repeat interval has
         * passed since the processor was created.
         */
        private long mLastUploadTime = SystemClock.elapsedRealtime();

        public OreoLocationProcessor() {
            mHasMockSoftware = MockLocationCheckManager.getInstance().hasMockSoftware();
        }

        @Override
        public void onRequestLocationUpdates() {

        }

        @Override
        public void onRemoveLocationUpdates() {
        }

        @Override
        protected void onLocationSuccess(XLocation location) {
            long smpTime = SystemClock.elapsedRealtime();
            FileLogger.getInstance("locate").log("OeroScreenOff:" + location);
            // The test is strictly greater: with an interval of 60000 and the last upload at
            // 100000, a fix at 160000 is dropped and one at 160001 is forwarded.
            if (smpTime - mLastUploadTime > mSm.getLocateService().getHighAccuracyRepeatInterval()) {
                FileLogger.getInstance("locate").log("OeroScreenOff time >RepeatInterval");
                mLastUploadTime = smpTime;
                mSm.getLocateService().scheduleStateMachineActionStart(mSm.getLocateService().getHighAccuracyRepeatInterval());
                mSm.getLocateService().onGaodeLocation(location, XApplication.getFixSystemTime() / 1000, mHasMockSoftware);
            }
        }

        @Override
        protected void onLocationFail(XLocation aMapLocation) {
            super.onLocationFail(aMapLocation);
            mSm.getLocateService().scheduleStateMachineActionStart(mSm.getLocateService().getHighAccuracyRepeatInterval());
        }
    }
}
