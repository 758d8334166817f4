/*
 * Shows the secondary analysis web pages with a bottom area and a one-hour overtime refresh
 * plugin. It intercepts "xbwq" scheme URLs to open full-screen landscape or portrait pages, toggle
 * or retitle the title bar, and open native pickers for a date range, a week or a day. Each picker
 * result reaches the page through setTime as a start and end. Plugin classes registered through
 * addFullScreenWebActivityPlugins are attached to every full-screen page launched afterwards.
 */
package com.garbenor.waiqing.ui.analyze;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndOneYearRangeActivityPlugin;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndTime2Activity;
import com.garbenor.waiqing.ui.a.web.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.waiqing.ui.a.web.WebViewOvertimeRefreshActivityPlugin;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.utils.WeekDialogProxy;
import com.garbenor.waiqing_core.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.simonvt.datepicker.DatePicker;

import org.json.JSONObject;

public class BusinessAnalysisSubActivity extends WebViewActivity implements WeekDialogProxy.OnDateSetListener{
	
	/**
	 * Matched in onActivityResult to recognise the date-range picker's result.
	 */
	private int mRequestCodeChooseTime = generateRequestCode();
	
	/**
	 * Null until the first registration, which means no plugins are attached.
	 */
	private List<Class<?>> mFullScreenWebActivityPlugins;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set on the launch intent before super.onCreate runs.
		getIntent().putExtra("show_bottom", true);
		super.onCreate(savedInstanceState);
		// 1000 * 60 * 60 = 3,600,000 ms, which is one hour.
		registerPlugin(new WebViewOvertimeRefreshActivityPlugin().
				setOverTime(1000L * 60 * 60).setIsWebLogin(true));
		mHandleTelUrl = false;
		mHandleBackPress = true;
	}
	
	@Override
	protected void onInitWebView() {
		super.onInitWebView();
	}
	
	/**
	 * Only links handled after this call get the classes, since each launch copies the list at
	 * that moment.
	 */
	public void addFullScreenWebActivityPlugins(Class<? extends ActivityBasePlugin> cls){
		if(mFullScreenWebActivityPlugins == null){
			mFullScreenWebActivityPlugins = new ArrayList<Class<?>>();
		}
		mFullScreenWebActivityPlugins.add(cls);
	}
	
	@Override
	protected boolean onOverrideUrlLoading(String url) {
		String u = url;
		// Plugins get the first chance; the scheme handling below runs only if none consume the
		// URL.
		for(WebUrlOverridePlugin plugin : XApplication.<WebUrlOverridePlugin>getManagers(WebUrlOverridePlugin.class)){
			if(plugin.onOverrideUrlLoading(this, u)){
				return true;
			}
		}
		// Every "xbwq" URL returns true, even an unrecognised one, so the web view never loads it;
		// all other URLs fall through to the base class.
		if(u.startsWith("xbwq")){
			if(u.startsWith("xbwq://navigate.full.landscape")){
				// The text after "?" is URL-encoded JSON such as {"url":"..."}, and its "url"
				// field is opened. A link with no "?" does nothing, and parse errors are printed
				// and ignored.
				int index = u.indexOf("?");
				if(index >= 0){
					u = u.substring(index + 1);
					try {
						u = URLDecoder.decode(u);
						JSONObject jo = new JSONObject(u);
						Bundle bundle = WebViewActivity.buildLaunchBundle(jo.getString("url"), false);
						if(mFullScreenWebActivityPlugins != null){
							for(Class<?> cls : mFullScreenWebActivityPlugins){
								ActivityValueTransfer.addPluginClassName(bundle, cls);
							}
						}
						SystemUtils.launchActivity(this, BusinessAnalysisLandScapeActivity.class, bundle);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if(u.startsWith("xbwq://navigate.full.portrait")){
				int index = u.indexOf("?");
				if(index >= 0){
					u = u.substring(index + 1);
					try {
						u = URLDecoder.decode(u);
						JSONObject jo = new JSONObject(u);
						Bundle bundle = WebViewActivity.buildLaunchBundle(jo.getString("url"), false);
						if(mFullScreenWebActivityPlugins != null){
							for(Class<?> cls : mFullScreenWebActivityPlugins){
								ActivityValueTransfer.addPluginClassName(bundle, cls);
							}
						}
						SystemUtils.launchActivity(this, BusinessAnalysisPortraitActivity.class, bundle);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if(u.startsWith("xbwq://navigate.full.exit")){
				// Exit shows the title bar and the hlv view again.
				mRelativeLayoutTitle.setVisibility(View.VISIBLE);
				findViewById(R.id.hlv).setVisibility(View.VISIBLE);
			}else if(u.startsWith("xbwq://ui-event.hide.top")){
				mRelativeLayoutTitle.setVisibility(View.GONE);
			}else if(u.startsWith("xbwq://ui-event.show.top")){
				mRelativeLayoutTitle.setVisibility(View.VISIBLE);
			}else if(u.startsWith("xbwq://ui-event.update.title")){
				String title = WUtils.getUrlParam(u, "title");
				if(!TextUtils.isEmpty(title)){
					mTextViewTitle.setText(title);
				}
			}else if(u.startsWith("xbwq://interact.native.time_select")){
				String params = WUtils.getUrlParam(u, "params");
				// -1 marks a missing value; if either time fails to parse, the picker opens with
				// no preset range.
				long start = -1;
				long end = -1;
				try {
					JSONObject jo = new JSONObject(params);
					start = jo.getLong("time_start");
					end = jo.getLong("time_end");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Bundle bundle = new Bundle();
				bundle.putString("id", getString(R.string.custom_date));
				// If the page supplied both times, they are passed to the picker as its starting
				// range.
				if(start != -1 && end != -1){
					bundle.putSerializable("data", new DataContext("").setStartAndEndTime(start, end));
				}
				ActivityValueTransfer.addPluginClassName(bundle, ChooseStartAndEndOneYearRangeActivityPlugin.class);
				SystemUtils.launchActivityForResult(this, ChooseStartAndEndTime2Activity.class, bundle, mRequestCodeChooseTime);
			}else if(u.startsWith("xbwq://interact.native.week_time_select")){
				String params = WUtils.getUrlParam(u, "params");
				long stamp = -1;
				try {
					JSONObject jo = new JSONObject(params);
					stamp = jo.getLong("time_start");
					// time_start is in seconds and converted to milliseconds, so 1700000000
					// becomes 1700000000000; a value of 0 means the current fixed system time,
					// which is already in milliseconds.
					if(stamp == 0){
						stamp = XApplication.getFixSystemTime();
					}else{
						stamp = stamp * 1000;
					}
					new WeekDialogProxy(this, this, stamp).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(u.startsWith("xbwq://interact.native.day_time_select")){
				showDatePicker();
			}
			return true;
		}else{
			return super.onOverrideUrlLoading(url);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed range is sent on; its start and end reach the page unchanged.
		if(requestCode == mRequestCodeChooseTime && resultCode == RESULT_OK){
			DataContext dc = WUtils.getReturnDataContext(data);
			long start = dc.getStartTime();
			long end = dc.getEndTime();
			setTime(start, end);
		}
	}

	@Override
	public void DateSet(DatePicker view, int year, int week, int firstDay,
			int lastDay) {
		// The milliseconds of the week's first and last day are divided by 1000, so the page
		// receives seconds.
		long timeMills = TimeUtils.getWeekTimeMillis(year, week);
		setTime(DateUtils.getWeekFirstDay(timeMills)/1000, DateUtils.getWeekLastDay(timeMills)/1000);
	}

	@Override
	protected void onDateChooseResult(Calendar cal) {
		super.onDateChooseResult(cal);
		long timeMills = cal.getTimeInMillis();
		// Sends the chosen day's first and last second.
		setTime(WUtils.getDayZeroClockSecond(timeMills), WUtils.getDayLastSecond(timeMills));
	}

	@SuppressLint("DefaultLocale")
	public void setTime(long start, long end){
		// For example, setTime(100, 200) loads "javascript:Page.setTime(100, 200)"; %d prints the
		// longs as plain digits.
		String script = String.format("javascript:Page.setTime(%d, %d)",start, end);
		mWebView.loadUrl(script);
	}
	
}
