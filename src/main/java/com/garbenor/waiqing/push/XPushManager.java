package com.garbenor.waiqing.push;

/**
 * When push starts after the app goes to the background: 3 minutes, unless a test setting
 * shortens it.
 */
public class XPushManager{
	
	private static int sStartPushDelayTime = 3 * 60 * 1000;
	
	public static void setStartPushDelayTime(int delayMillis){
		sStartPushDelayTime = delayMillis;
	}
}
