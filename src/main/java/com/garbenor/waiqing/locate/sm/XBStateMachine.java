/*
 * Drives location tracking as a two-state machine whose states are created lazily and cached by
 * id. transitionTo() only records a destination; start() enters a pending destination or, with
 * none pending, calls active() on the current state, and stop() exits the current state. At SDK 26
 * or higher on systems that pass the OS check, a screen receiver switches between the
 * high-accuracy and screen-off states by calling stop, transitionTo and start. Instances must come
 * from make(), because start() and stop() do nothing until init() sets mIsON.
 */
package com.garbenor.waiqing.locate.sm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.locate.LocateService;

import java.util.HashMap;

public class XBStateMachine {
    static final String STATE_HIGH_ACCURACY = "highAccuracy";
    static final String STATE_OREO_SCREENOFF = "oreoscreenoff";
    private String mInitialStateId = STATE_HIGH_ACCURACY;
    /**
     * Pending state set by transitionTo() and consumed by the next start(); null when nothing is
     * pending.
     */
    private IState mDestState;
    private IState mCurrentState;
    private LocateService mLocateService;
    private HashMap<String, IState> mMapStateIds = new HashMap<String, IState>();
    private boolean mIsON;

    private ScreenBroadcastReceiver mScreenBroadcastReceiver;

    protected XBStateMachine(LocateService __mService) {
        mLocateService = __mService;
        // Queues the initial state, so the first start() enters high accuracy.
        transitionTo(mInitialStateId);
        if (isScreenOreo()) {
            mScreenBroadcastReceiver = new ScreenBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            XApplication.getApplication().registerReceiver(mScreenBroadcastReceiver, filter);
        }
    }

    /**
     * True only when the SystemUtils OS check passes and the SDK level is at least 26; this
     * decides whether the screen receiver is registered.
     */
    private static boolean isScreenOreo() {
        if (SystemUtils.isHuaWeiOs()) {
            FileLogger.getInstance("locate").log("SYS_EMUI SDK_INT:" + Build.VERSION.SDK_INT);
            return Build.VERSION.SDK_INT >= 26;
        }
        return false;
    }

    public static XBStateMachine make(LocateService __mService) {
        XBStateMachine __mSm = new XBStateMachine(__mService);
        __mSm.init();
        return __mSm;
    }

    public void init() {
        this.mIsON = true;
    }

    /**
     * Exits the current state before switching off, since stop() does nothing once mIsON is false.
     */
    public void cleanup() {
        stop();
        mIsON = false;
        if (mScreenBroadcastReceiver != null) {
            XApplication.getApplication().unregisterReceiver(mScreenBroadcastReceiver);
            mScreenBroadcastReceiver = null;
        }
    }

    public void start() {
        if (mIsON && mDestState != null) {
            FileLogger.getInstance("locate").log("[az] - start");
            mCurrentState = mDestState;
            mDestState = null;
            mCurrentState.enter();
        } else if (mIsON) {
            if (mCurrentState != null) {
                mCurrentState.active();
            }
        } else {
            FileLogger.getInstance("locate").log("start mIsON:%s", mIsON);
        }
    }

    public void stop() {
        if (mIsON && mCurrentState != null) {
            FileLogger.getInstance("locate").log("[az] - stop");
            mCurrentState.exit();
            mCurrentState = null;
        }
    }

    protected IState getStateById(String key) {
        if (TextUtils.equals(key, STATE_HIGH_ACCURACY)) {
            return new HighAccuracyState(this, STATE_HIGH_ACCURACY);
        }
        if (STATE_OREO_SCREENOFF.equals(key)) {
            return new OreoScreenOffState(this, STATE_OREO_SCREENOFF);
        }
        // Any unknown key falls back to a high-accuracy state, which transitionTo() then caches
        // under that unknown key.
        return new HighAccuracyState(this, STATE_HIGH_ACCURACY);
    }

    LocateService getLocateService() {
        return mLocateService;
    }


    void transitionTo(String __key) {
        IState __mState = mMapStateIds.get(__key);
        if (__mState == null) {
            __mState = getStateById(__key);
            mMapStateIds.put(__key, __mState);
        }
        mDestState = __mState;
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            FileLogger.getInstance("locate").log("accept broadcast:screen changed");
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                FileLogger.getInstance("locate").log("accept broadcast:screen off");
                // Example: on screen off, stop() runs HighAccuracyState.exit(), which queues high
                // accuracy again; transitionTo() here replaces that with the screen-off state, so
                // start() enters it.
                stop();
                transitionTo(STATE_OREO_SCREENOFF);
                start();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                FileLogger.getInstance("locate").log("accept broadcast:screen on");
                stop();
                transitionTo(STATE_HIGH_ACCURACY);
                start();
            }
        }
    }
}
