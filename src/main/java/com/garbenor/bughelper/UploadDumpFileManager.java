package com.garbenor.bughelper;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.FileLogger;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMNotice;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Answers the server's dump requests: the FileDumper registered for the request's "type" makes a
 * file, which is uploaded (HTTP_PostFile). A request with no registered type uploads the day's
 * file log named by "filename", unless that log is on the ignore list.
 */
public class UploadDumpFileManager {

	private static final UploadDumpFileManager sInstance = new UploadDumpFileManager();

	public static UploadDumpFileManager getInstance() {
		return sInstance;
	}

	private final HashMap<String, FileDumper> mMapTypeToDumper = new HashMap<String, FileDumper>();
	private final HashSet<String> mIgnoreFileLoggers = new HashSet<String>();

	public synchronized void registerFileDumper(String type, FileDumper dumper) {
		mMapTypeToDumper.put(type, dumper);
	}

	/**
	 * The file log of the name is never uploaded as a plain log.
	 */
	public synchronized void addIgnoreFileLogger(String name) {
		mIgnoreFileLoggers.add(name);
	}

	/**
	 * Makes and uploads the file that the request asks for, on a background thread.
	 */
	public void requestDump(final IMNotice notice, final JSONObject json) {
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				dump(notice, json);
			}
		});
	}

	private void dump(IMNotice notice, JSONObject json) {
		String type = json.optString("type");
		String key = "dump_upload_time_" + type;
		long lastUploadTime = SharedPreferenceDefine.getLongValue(key, 0);
		FileDumper dumper;
		boolean ignored;
		synchronized (this) {
			dumper = mMapTypeToDumper.get(type);
			ignored = mIgnoreFileLoggers.contains(json.optString("filename"));
		}
		File file;
		if (dumper != null) {
			file = dumper.dump(notice, json, lastUploadTime);
		} else if (!ignored) {
			file = new File(FileLogger.getFilePath(json.optString("filename"),
					json.optLong("time", System.currentTimeMillis())));
		} else {
			file = null;
		}
		if (file == null || !file.exists()) {
			return;
		}
		Event e = AndroidEventManager.getInstance().runEvent(EventCode.HTTP_PostFile, "3", file.getAbsolutePath());
		if (e.isSuccess()) {
			SharedPreferenceDefine.setLongValue(key, XApplication.getFixSystemTime());
			if (dumper != null) {
				dumper.uploadSuccess(file.getAbsolutePath());
			}
		}
	}
}
