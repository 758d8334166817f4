package com.garbenor.waiqing.locate;

import android.content.pm.PackageInfo;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadLocationRunner extends XHttpRunner{
	
	private static List<String> packages;
	
	/**
	 * The list is built on the first call and reused after that.
	 */
	private static List<String> getSecuritySoftwares(){
		if(packages == null){
			packages = new ArrayList<String>();
			packages.add("com.lbe.security");
			packages.add("com.qihoo360.mobilesafe");
			packages.add("com.cleanmaster.mguard_cn");
			packages.add("com.tencent.qqpimsecure");
			packages.add("com.huawei.systemmanager");
			packages.add("com.ijinshan.mguard");
		}
		return packages;
	}
	
	/**
	 * Returns only installed packages whose names are on the list. The result is empty when
	 * nothing matches or the package list is null.
	 */
	public static List<PackageInfo> getInstallSecuritySoftwares(){
		List<PackageInfo> installpackages = XApplication.getApplication().getPackageManager().getInstalledPackages(0);
		List<String> softs = getSecuritySoftwares();
		List<PackageInfo> list = new ArrayList<PackageInfo>();
		if(installpackages != null){
			for(PackageInfo pi : installpackages){
				if(softs.contains(pi.packageName)){
					list.add(pi);
				}
			}
		}
		return list;
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		event.addTag("thread", Thread.currentThread());
		// The event must carry a LocateService.LocationInfo.
		LocateService.LocationInfo loc = event.findParam(LocateService.LocationInfo.class);
		
		RequestParams params = new RequestParams();
		
		params.add("lng",String.valueOf(loc.lng));
		params.add("lat",String.valueOf(loc.lat));
		params.add("city",loc.city);
		params.add("location",loc.location);
		params.add("location_type",loc.locationType);
		params.add("uptime", String.valueOf(loc.getTime()));
		
		params.add("phone_time",String.valueOf(loc.phone_time));
		params.add("acc",String.valueOf(loc.accuracy));
		params.add("bear",String.valueOf(loc.bear));
		// loc_time is stored in milliseconds and sent in seconds, e.g. 1,500,000,000,123 becomes
		// 1,500,000,000.
		params.add("loc_time",String.valueOf(loc.loc_time/1000));
		params.add("speed",String.valueOf(loc.speed));
		
		params.add("altitude",String.valueOf(loc.altitude));
		params.add("wifi_fingerprint",loc.wifi_fingerprint);
		params.add("wifi_open",loc.wifi_open?"1":"0");
		params.add("wifi_connect",loc.wifi_connect?"1":"0");
		params.add("gps_open",loc.gps_open?"1":"0");
		params.add("data_open",loc.data_open?"1":"0");			// 移动数据是否打开
		params.add("power",String.valueOf(loc.power));
		
		params.add("phonemodel",SystemUtils.getPhoneModel());
		params.add("is_self_start",WUtils.canAutoStartCheckComponent()?"1":"0");
		params.add("miui_self_start",WUtils.canAutoStartCheckXiaoMi()?"1":"0");
		StringBuffer sb = new StringBuffer();
		List<PackageInfo> installpackages = XApplication.getApplication().getPackageManager().getInstalledPackages(0);
		// Each match is followed by a comma, and the last comma is cut before sending, e.g. "a,b,"
		// becomes "a,b". With no matches, install_packet is left out.
		List<String> softs = new ArrayList<String>(getSecuritySoftwares());
		if(installpackages != null){
			for(PackageInfo pi : installpackages){
				if(softs.contains(pi.packageName)){
					sb.append(pi.packageName);
					sb.append(",");
				}
			}
		}
		if(WUtils.isXiaoMi()){
			sb.append("MIUI");
			sb.append(",");
		}
		if(sb.length() > 0){
			params.add("install_packet", sb.substring(0, sb.length()-1));
		}	
		params.add("install_path", WUtils.isAppInstallInSDCard() ? "1" : "0");
		
		FileLogger.getInstance("LocationUpload").log("#up_time:"+loc.getTime()+" #latitude:"+loc.lat+" #longitude:"+loc.lng+" #locateTime:"+loc.loc_time/1000+" #acc:"+loc.accuracy+" #locationDesc:"+loc.location+" #Uid:"+IMKernel.getInstance().getUserId());
		
		// Cached fixes go to a separate endpoint with three extra fields. is_cache is always "1"
		// on this path.
		if(loc.isCache){
			params.add("sdk_type", String.valueOf(loc.sdk_type));
			params.add("is_last", loc.isLast?"1":"0");
			params.add("is_cache", loc.isCache?"1":"0");
			doPost(event, URLUtils.UploadSpecialLocation, params);
		}else{
			doPost(event, URLUtils.UploadLocation, params);
		}
		// Success is set only when doPost returned without throwing.
		event.setSuccess(true);
	}

}
