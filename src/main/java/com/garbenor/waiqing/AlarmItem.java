/*
 * An alarm record holding an id passed to IDObject, a wall-clock trigger time, and string extras
 * that are copied into the alarm intent when it is scheduled.
 */
package com.garbenor.waiqing;

import com.garbenor.core.IDObject;

import java.util.HashMap;

public class AlarmItem extends IDObject{

	private static final long serialVersionUID = 2L;
	
	public long mAlarmTime;
	public HashMap<String, String> mExtras = new HashMap<String, String>();
	
	public AlarmItem(String id,long alarmTime){
		super(id);
		mAlarmTime = alarmTime;
	}
}
