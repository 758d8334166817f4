/*
 * Lets a child activity stop MainActivity's finishFromChild by returning true.
 */
package com.garbenor.waiqing.activity.main;

public interface MainActivityFinishFromChildIntercepter {
	public boolean onInterceptFinishFromChild(MainActivity activity);
}
