package com.garbenor.waiqing.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats of the app and formatting of server times, which are in seconds. Each getter
 * makes a new format, so callers may change or share it across threads freely.
 */
public class DateFormatUtils {
	
	public static SimpleDateFormat getDateFormat(String pattern){
		return new SimpleDateFormat(pattern, Locale.getDefault());
	}
	
	public static SimpleDateFormat getBarsYMd(){
		return getDateFormat("yyyy-MM-dd");
	}
	
	public static SimpleDateFormat getBarsYMdHm(){
		return getDateFormat("yyyy-MM-dd HH:mm");
	}
	
	public static SimpleDateFormat getBarsYMdHms(){
		return getDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	public static SimpleDateFormat getBarsYM(){
		return getDateFormat("yyyy-MM");
	}
	
	public static SimpleDateFormat getBarsMd(){
		return getDateFormat("MM-dd");
	}
	
	public static SimpleDateFormat getBarsMdHm(){
		return getDateFormat("MM-dd HH:mm");
	}
	
	public static SimpleDateFormat getDotYMd(){
		return getDateFormat("yyyy.MM.dd");
	}
	
	public static SimpleDateFormat getDotMd(){
		return getDateFormat("MM.dd");
	}
	
	public static SimpleDateFormat getDirectYM(){
		return getDateFormat("yyyyMM");
	}
	
	public static SimpleDateFormat getDirectYMd(){
		return getDateFormat("yyyyMMdd");
	}
	
	public static SimpleDateFormat getYM(){
		return getDateFormat("yyyy年MM月");
	}
	
	public static SimpleDateFormat getYMd(){
		return getDateFormat("yyyy年MM月dd日");
	}
	
	public static SimpleDateFormat getYMdHm(){
		return getDateFormat("yyyy年MM月dd日 HH:mm");
	}
	
	public static SimpleDateFormat getMd(){
		return getDateFormat("MM月dd日");
	}
	
	public static SimpleDateFormat getHm(){
		return getDateFormat("HH:mm");
	}
	
	public static SimpleDateFormat getHms(){
		return getDateFormat("HH:mm:ss");
	}
	
	/**
	 * time is in seconds.
	 */
	public static String format(long time,SimpleDateFormat sdf){
		return sdf.format(new Date(time * 1000));
	}
	
	public static String format(long time,String pattern){
		return format(time, getDateFormat(pattern));
	}
	
	public static String format(Long time,SimpleDateFormat sdf){
		return format(time == null ? 0 : time.longValue(), sdf);
	}
	
	/**
	 * A time of this year in sdfThisYear, others in sdfOtherYear.
	 */
	public static String formatCheckCurrentYear(long time,SimpleDateFormat sdfThisYear,SimpleDateFormat sdfOtherYear){
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.setTimeInMillis(time * 1000);
		return format(time, c.get(Calendar.YEAR) == year ? sdfThisYear : sdfOtherYear);
	}
	
	public static String formatBarsYMd(long time){
		return format(time, getBarsYMd());
	}
	
	public static String formatBarsYMdHm(long time){
		return format(time, getBarsYMdHm());
	}
	
	public static String formatBarsYMdHms(long time){
		return format(time, getBarsYMdHms());
	}
	
	public static String formatCharacterYMdHm(long time){
		return format(time, getYMdHm());
	}
	
	public static String formatMd(long time){
		return format(time, getMd());
	}
	
	public static String formatMdHm(long time){
		return format(time, getDateFormat("MM月dd日 HH:mm"));
	}
	
	/**
	 * The time in milliseconds of the text, 0 when it can't be read.
	 */
	public static long parseTime(String text,SimpleDateFormat sdf){
		try{
			return sdf.parse(text).getTime();
		}catch(Exception e){
			return 0;
		}
	}
	
	public static long parseTime(String text,String pattern){
		return parseTime(text, getDateFormat(pattern));
	}
}
