package com.garbenor.bughelper;

import com.garbenor.im.IMNotice;

import org.json.JSONObject;

import java.io.File;

/**
 * Makes the file that a dump request of its type asks for; UploadDumpFileManager uploads it.
 */
public abstract class FileDumper {

	/**
	 * The file to upload for the request, or null for none. lastUploadTime is when the last dump
	 * of this type was uploaded (0 for never).
	 */
	protected abstract File onDumpFile(IMNotice notice, JSONObject json, long lastUploadTime);

	protected void onFileUploadSuccess(String filepath) {
	}

	File dump(IMNotice notice, JSONObject json, long lastUploadTime) {
		return onDumpFile(notice, json, lastUploadTime);
	}

	void uploadSuccess(String filepath) {
		onFileUploadSuccess(filepath);
	}
}
