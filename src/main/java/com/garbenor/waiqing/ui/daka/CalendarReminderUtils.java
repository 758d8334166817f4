package com.garbenor.waiqing.ui.daka;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Puts a clock-in reminder into the phone's calendar: an event at the given time (ms) with an alert
 * previousMinutes before it, in the first calendar of the phone. Without a calendar or the calendar
 * permission nothing is added.
 */
public class CalendarReminderUtils {

	private static final long EVENT_LENGTH = 10 * 60 * 1000;

	public static boolean addCalendarEvent(Context context, String title, String description, long time, int previousMinutes){
		try {
			long calendarId = getCalendarId(context);
			if(calendarId < 0){
				return false;
			}
			ContentValues event = new ContentValues();
			event.put(CalendarContract.Events.TITLE, title);
			event.put(CalendarContract.Events.DESCRIPTION, description);
			event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
			event.put(CalendarContract.Events.DTSTART, time);
			event.put(CalendarContract.Events.DTEND, time + EVENT_LENGTH);
			event.put(CalendarContract.Events.HAS_ALARM, 1);
			event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
			if(uri == null){
				return false;
			}
			ContentValues reminder = new ContentValues();
			reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(uri.getLastPathSegment()));
			reminder.put(CalendarContract.Reminders.MINUTES, previousMinutes);
			reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			return context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null;
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes the events with the title that start at or after the time (ms).
	 */
	public static void deleteCalendarEvents(Context context, String title, long fromTime){
		try {
			context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
					CalendarContract.Events.TITLE + "=? AND " + CalendarContract.Events.DTSTART + ">=?",
					new String[]{title, String.valueOf(fromTime)});
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	private static long getCalendarId(Context context){
		Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, 
				new String[]{CalendarContract.Calendars._ID}, null, null, null);
		if(cursor == null){
			return -1;
		}
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}
}
