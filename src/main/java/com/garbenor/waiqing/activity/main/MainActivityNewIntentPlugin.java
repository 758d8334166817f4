package com.garbenor.waiqing.activity.main;

import android.content.Intent;

import com.garbenor.waiqing.function.FunIdBasePlugin;

/**
 * Handles MainActivity's jump to its function; true when handled.
 */
public interface MainActivityNewIntentPlugin extends FunIdBasePlugin{
	public boolean onHandleMainActivityNewIntent(MainActivity activity,Intent intent);
}
