/*
 * Builds the file for a FileDumper upload triggered by an IM notice and marks "watch_traffic" on
 * every request. For "trafficwrite" or "trafficread", on a debug build or on Wi-Fi, it returns the
 * ".tmp" path beside that FileLogger log for the last upload time. Otherwise it writes a
 * "traffic.log" summary in external cache. The summary lists per-day Java socket, web and IM
 * traffic records from XDB, then the boot time and this app's byte counters since boot. Uploaded
 * ".tmp" files are deleted afterwards, while the summary file is kept and rewritten on the next
 * dump.
 */
package com.garbenor.waiqing.test;

import android.net.TrafficStats;
import android.os.SystemClock;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.garbenor.bughelper.FileDumper;
import com.garbenor.core.FileLogger;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMDataStatistic;
import com.garbenor.im.IMNotice;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.json.JSONObject;

public class TrafficDataFileDumper extends FileDumper{
	
	@Override
	protected void onFileUploadSuccess(String filepath) {
		super.onFileUploadSuccess(filepath);
		// Only the ".tmp" copies are deleted; "traffic.log" is truncated by the next FileWriter
		// instead.
		if(filepath.endsWith(".tmp")){
			FileHelper.deleteFile(filepath);
		}
	}
	
	@Override
	protected File onDumpFile(IMNotice notice,JSONObject json, long lastUploadTime) {
		SharedPreferenceDefine.setBooleanValue("watch_traffic", true);
		String filename = json.optString("filename");
		if("trafficwrite".equals(filename)){
			// When neither condition holds, the named log is not sent and the method falls through
			// to the summary dump.
			if(SystemUtils.isDebug() || SystemUtils.isWifi(XApplication.getApplication())){
				String strSrc = FileLogger.getFilePath("trafficwrite",lastUploadTime);
				String strDest = strSrc + ".tmp";
				FileHelper.copyFile(strSrc + ".tmp", strSrc);
				return new File(strDest);
			}
		}else if("trafficread".equals(filename)){
			if(SystemUtils.isDebug() || SystemUtils.isWifi(XApplication.getApplication())){
				String strSrc = FileLogger.getFilePath("trafficread",lastUploadTime);
				String strDest = strSrc + ".tmp";
				FileHelper.copyFile(strSrc + ".tmp", strSrc);
				return new File(strDest);
			}
		}
		BufferedWriter bw = null;
		try{
			JavaSocketTrafficManager.getInstance().startWatch();
			String strTmpFile = SystemUtils.getExternalCachePath(XApplication.getApplication()) + File.separator + "traffic.log";
			
			// The summary is only written if the cache directory check succeeds; otherwise null is
			// returned and nothing is uploaded.
			if(FileHelper.checkOrCreateDirectory(strTmpFile) == false){
				return null;
			}
			
			List<JavaSocketTrafficManager.TrafficData> ls = XDB.getInstance().readAll(JavaSocketTrafficManager.TrafficData.class, false);
			
			bw = new BufferedWriter(new FileWriter(strTmpFile));
			for(JavaSocketTrafficManager.TrafficData d : ls){
				bw.write("date:" + d.getId() + "  write:" + d.getWriteBytes() + "  read:" + d.getReadBytes() + 
						"  total:" + WUtils.formatDataOfFlow(d.getWriteBytes() + d.getReadBytes()));
				bw.newLine();
			}
			bw.newLine();
			
			// Web traffic rows are read by table name and use the same TrafficData fields.
			ls = XDB.getInstance().readAll("webtraffic", false);
			for(JavaSocketTrafficManager.TrafficData d : ls){
				bw.write("web-date:" + d.getId() + "  write:" + d.getWriteBytes() + "  read:" + d.getReadBytes() + 
						"  total:" + WUtils.formatDataOfFlow(d.getWriteBytes() + d.getReadBytes()));
				bw.newLine();
			}
			bw.newLine();
			
			List<IMDataStatistic.IMData> ls_im = XDB.getInstance().readAll(IMDataStatistic.IMData.class, false);
			for(IMDataStatistic.IMData d : ls_im){
				bw.write("im-date:" + d.getId() + "  write:" + d.getWriteBytes() + "  read:" + d.getReadBytes() + 
						"  total:" + WUtils.formatDataOfFlow(d.getWriteBytes() + d.getReadBytes()));
				bw.newLine();
			}
			bw.newLine();
			
			// Boot moment in seconds is wall time minus time since boot, e.g. 5,000,000 ms minus
			// 2,000,000 ms gives 3000 s.
			bw.write("boot time:" + DateFormatUtils.format((XApplication.getFixSystemTime() - SystemClock.elapsedRealtime()) / 1000, DateFormatUtils.getBarsYMdHms()));
			bw.newLine();
			
			long rec = TrafficStats.getUidRxBytes(android.os.Process.myUid());
			long trans = TrafficStats.getUidTxBytes(android.os.Process.myUid());
			bw.write("traffic from boot time: write:" + trans + " read:" + rec +
					" total:" + WUtils.formatDataOfFlow(rec + trans));
			
			bw.flush();
			
			return new File(strTmpFile);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			IoUtils.closeSilently(bw);
		}
		return null;
	}
}
