/*
 * Subclasses the WorkManager Worker class, overriding only doWork.
 */
package com.garbenor.waiqing.ui.daka;

import android.support.annotation.NonNull;

import androidx.work.Worker;

public class RemindWorker extends Worker {
    @NonNull
    @Override
    public Result doWork() {
        return null;
    }
}
