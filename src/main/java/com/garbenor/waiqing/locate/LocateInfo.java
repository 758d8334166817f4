package com.garbenor.waiqing.locate;

import java.io.Serializable;

/**
 * The server's locating task for the user today (/index/location): islocation 1 locates, 2 first
 * asks for consent, other values don't locate; start_time and end_time are seconds after midnight,
 * servertime the server's clock in seconds, timeparam the minutes between two fixes.
 */
public class LocateInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	public int islocation;
	public boolean istoday;
	public long servertime;
	public long start_time;
	public long end_time;
	public int timeparam;

	/**
	 * The upload hours, e.g. "08:30-18:00".
	 */
	public String getUploadTimeShow(){
		return toHourMinute(start_time) + "-" + toHourMinute(end_time);
	}

	private static String toHourMinute(long second){
		return String.format("%02d:%02d", second / 3600, second % 3600 / 60);
	}
}
