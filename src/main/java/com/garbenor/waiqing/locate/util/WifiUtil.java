package com.garbenor.waiqing.locate.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.garbenor.core.XApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Wi-Fi fingerprint that goes with each uploaded location: the strongest access points of the
 * last scan.
 */
public class WifiUtil {
	private static final WifiUtil sInstance = new WifiUtil();
	private static final int MAX_POINTS = 3;

	public static WifiUtil getInstance(){
		return sInstance;
	}

	private WifiManager getWifiManager(){
		return (WifiManager) XApplication.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void startScan(){
		try{
			getWifiManager().startScan();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * "bssid,level;..." of the strongest access points, strongest first; "" without a scan.
	 */
	public String getMainRssi(){
		List<ScanResult> results;
		try{
			results = new ArrayList<ScanResult>(getWifiManager().getScanResults());
		}catch(Exception e){
			return "";
		}
		Collections.sort(results, new Comparator<ScanResult>() {
			@Override
			public int compare(ScanResult a, ScanResult b) {
				return b.level - a.level;
			}
		});
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < results.size() && i < MAX_POINTS; i++){
			if(sb.length() > 0){
				sb.append(';');
			}
			sb.append(results.get(i).BSSID).append(',').append(results.get(i).level);
		}
		return sb.toString();
	}
}
