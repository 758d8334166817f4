package com.garbenor.waiqing.ui.offline;

import com.garbenor.core.IDObject;

import java.util.HashMap;

/**
 * One record saved offline for upload: its request values (id from "id") and the error of its
 * last failed upload.
 */
public class OfflineUploadData extends IDObject{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Names the values that hold local pictures to upload first, as a JSON array of names.
	 */
	public static final String KEY_PicHttpName = "pic_http_name";
	
	public HashMap<String, String> mHttpValues;
	
	public String mUploadError;
	
	/**
	 * The server's per-item errors of the last failed upload, as JSON text.
	 */
	public String mUploadSubError;
	
	public OfflineUploadData(HashMap<String, String> values){
		super(values.get("id"));
		mHttpValues = new HashMap<String, String>(values);
	}
}
