/*
 * Fills a weather panel inside a host view and opens the full weather screen when the panel is
 * tapped. On attach it registers a GET runner that parses replies into WeatherInfo and starts a
 * location lookup. The resulting city comes from the location fix, or from reverse geocoding when
 * the fix has none. That city is pushed as a GetWeatherInfo event, and onEventRunEnd writes
 * temperature, weather and air-quality text. The icon is chosen by keyword matching on a
 * background thread and set back on the UI thread. cityName links the request to the later click,
 * which passes it to WeatherActivity.
 */
package com.garbenor.waiqing.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XRegeocodeAddress;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.Serializable;
import java.util.HashMap;

public class MainWeatherActivityPlugin2 extends ActivityPlugin<BaseActivity>
		implements View.OnClickListener,XLocationManager.OnGetLocationListener,XLocationManager.OnGetAddressListener,EventManager.OnEventListener{
	
	private View viewWorkBench;
	private Context mContext;
	private LinearLayout mLinearlayout;
	private TextView mTextViewTemperature;
	private TextView mTextViewWeather;
	private TextView mTextViewStatus;
	private ImageView mImageViewIcon;
	/**
	 * Set only when a non-empty city is requested. The click listener is installed only after a
	 * successful, complete response, so by then this holds a non-empty city.
	 */
	private String cityName;
	/**
	 * viewworkbench must contain llWeather, tvTemperature, tvWeather, tvStatus and ivWeatherIcon.
	 * context is cast to BaseActivity in onClick, so it has to be one.
	 */
	public MainWeatherActivityPlugin2(View viewworkbench,Context context){
		viewWorkBench = viewworkbench;
		mContext = context;
	}
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// Maps the GetWeatherInfo event code to a runner that parses the reply into WeatherInfo.
		// It must be registered before requestGetWeatherInfo pushes that event.
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.GetWeatherInfo, new SimpleGetDetailRunner(URLUtils.GetWeatherInfo, WeatherInfo.class));
		// The result arrives asynchronously in onGetLocationFinished.
		XLocationManager.requestGetLocation(this);
		
		mLinearlayout = (LinearLayout) viewWorkBench.findViewById(R.id.llWeather);
		mTextViewTemperature =(TextView)viewWorkBench.findViewById(R.id.tvTemperature);
		mTextViewWeather = (TextView)viewWorkBench.findViewById(R.id.tvWeather);
		mTextViewStatus = (TextView)viewWorkBench.findViewById(R.id.tvStatus);
		mImageViewIcon = (ImageView)viewWorkBench.findViewById(R.id.ivWeatherIcon);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Asks for location permission once the activity has finished creating.
		PermissionManager.getInstance().checkAndRequestLocation(mActivity);
	}

	@Override
	public void onGetLocationFinished(XLocation location, boolean success) {
		// A failed lookup is ignored, so the panel keeps whatever the layout shows.
		if (success) {
			// With no city in the fix, latitude and longitude are reverse-geocoded and the answer
			// comes back through onGetAddressFinished.
			if (TextUtils.isEmpty(location.getCity())) {	
				XLocationManager.getInstance().requestGetAddress(location.getLatitude(), location.getLongitude(), MainWeatherActivityPlugin2.this);
			}else {
				requestGetWeatherInfo(location.getCity());
			}
		}
	}

	@Override
	public void onGetAddressFinished(XRegeocodeAddress address, boolean success) {
		if (success) {
			requestGetWeatherInfo(address.getCity());
		}
	}
	
	private void requestGetWeatherInfo(String city) {
		// A null or empty city sends no request and leaves cityName unchanged.
		if(!TextUtils.isEmpty(city)){
			cityName = city;
			HashMap<String, String> map = new HashMap<>();
			map.put("city", cityName);
			// The map becomes the query parameters. Passing this as listener routes the result to
			// onEventRunEnd.
			AndroidEventManager.getInstance().pushEventEx(
					URLUtils.GetWeatherInfo, MainWeatherActivityPlugin2.this, map);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		// Failed events and events with other codes are dropped.
		if (event.isEventCode(URLUtils.GetWeatherInfo) && event.isSuccess()) {
			WeatherInfo info = event.findReturnParam(WeatherInfo.class);
			updateWeatherUi(info);
		}
	}
	
	private void updateWeatherUi(WeatherInfo info){
		// All four of these must be non-empty, otherwise nothing is updated and the panel stays
		// unclickable. aqi_levnm is allowed to be null.
		if(TextUtils.isEmpty(info.pic)||TextUtils.isEmpty(info.weather)||
				TextUtils.isEmpty(info.temp_low)||TextUtils.isEmpty(info.temp_high)){
			return;
		}
		mLinearlayout.setOnClickListener(this);
		// High comes first. For example temp_high "30" and temp_low "22" show as 30, sign, "/",
		// 22, sign, with the sign taken from main_weather_temperature_sign.
		mTextViewTemperature.setText(info.temp_high+WUtils.getString(R.string.main_weather_temperature_sign)+"/"+info.temp_low+WUtils.getString(R.string.main_weather_temperature_sign));
		mTextViewWeather.setText(info.weather);
		// A null level shows the label alone instead of the text "null".
		mTextViewStatus.setText(WUtils.getString(R.string.main_air)+(info.aqi_levnm == null ? "" : info.aqi_levnm));
		updateWeatherIcon(info.weather);
	}
	
	private void updateWeatherIcon(final String weather) {
		
		WQApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				if (!TextUtils.isEmpty(weather)) {
					// Only the part before the first main_weather_jump marker decides the icon.
					// For "A" + marker + "B", only "A" is matched.
					if(weather.contains(WUtils.getString(R.string.main_weather_jump))){
						int jumpIndex = weather.indexOf(WUtils.getString(R.string.main_weather_jump));
						String weatherDetail = weather.substring(0, jumpIndex);
						updateIconDetail(weatherDetail);
					}else {
						updateIconDetail(weather);
					}
				}else {
					// Empty text gets the same icon14 used when no keyword matches.
					updateIcon(R.drawable.weather2_icon14);
				}
			}

		});
		
	}
	
	/**
	 * Keywords are tried in this order and the first contains() hit wins, so reordering the
	 * branches changes which icon a text matching several keywords receives. Within rain, the
	 * thunder-rain keyword wins over storm or big rain.
	 */
	private void updateIconDetail(String weatherDetail){
		if (weatherDetail.contains(WUtils.getString(R.string.main_weather_rain))) {
			if (weatherDetail.contains(WUtils.getString(R.string.main_weather_thunder_rain))) {
				updateIcon(R.drawable.weather2_icon5);
			}else if(weatherDetail.contains(WUtils.getString(R.string.main_weather_storm_rain))||
					weatherDetail.contains(WUtils.getString(R.string.main_weather_big_rain))){
				updateIcon(R.drawable.weather2_icon6);
			}else {
				updateIcon(R.drawable.weather2_icon4);
			}
		}else if(weatherDetail.contains(WUtils.getString(R.string.main_weather_sun))){
			updateIcon(R.drawable.weather2_icon1);
		}else if(weatherDetail.contains(WUtils.getString(R.string.main_weather_more_cloudy))){
			updateIcon(R.drawable.weather2_icon2);
		}else if(weatherDetail.contains(WUtils.getString(R.string.main_weather_cloudy))){
			updateIcon(R.drawable.weather2_icon3);
		}else if(weatherDetail.contains(WUtils.getString(R.string.main_weather_snow))){
			// Big or storm snow gets icon8, any other snow text icon7.
			if(weatherDetail.contains(WUtils.getString(R.string.main_weather_big_snow))||
					weatherDetail.contains(WUtils.getString(R.string.main_weather_storm_snow))){
				updateIcon(R.drawable.weather2_icon8);
			}else {
				updateIcon(R.drawable.weather2_icon7);
			}
		}else if(weatherDetail.contains(WUtils.getString(R.string.main_weather_fog))){
			updateIcon(R.drawable.weather2_icon9);
		}else if(weatherDetail.contains(WUtils.getString(R.string.main_weather_storm_dust))){
			updateIcon(R.drawable.weather2_icon10);
		}else if(weatherDetail.contains(WUtils.getString(R.string.main_weather_surface_dust))){
			updateIcon(R.drawable.weather2_icon11);
		}else if(weatherDetail.contains(WUtils.getString(R.string.main_weather_blowing_dust))){
			updateIcon(R.drawable.weather2_icon12);
		}else if(weatherDetail.contains(WUtils.getString(R.string.main_weather_haze))){
			updateIcon(R.drawable.weather2_icon13);
		}else {
			updateIcon(R.drawable.weather2_icon14);
		}
	}
	
	/**
	 * Posts to the UI thread because updateIconDetail calls this from the background runnable.
	 */
	public void updateIcon(final int resId){
		WQApplication.runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				mImageViewIcon.setImageResource(resId);				
			}
		});
		
	}
	/**
	 * Filled by the runner registered in onAttachActivity. Only pic, weather, temp_low, temp_high
	 * and aqi_levnm are read here.
	 */
	private static class WeatherInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		private String temp_high;
		private String weather;
		private String pic;
		private String temp_low;
		private String aqi_levnm;
		private String aqi;
		@SuppressWarnings("unused")
		private String aqi_remark;
	}
	
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("city_name", cityName);
		// The cast fails with ClassCastException if the constructor got a context that is not a
		// BaseActivity.
		SystemUtils.launchActivity((BaseActivity)mContext, WeatherActivity.class, bundle);
	}


}
