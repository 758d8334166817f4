package com.garbenor.core.http;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * Downloads into "<file>.tmp" (creating the folder) and moves it to the file only when the
 * download succeeded, so a broken download never stands under the file's name.
 */
public abstract class XFileAsyncHttpResponseHandler extends FileAsyncHttpResponseHandler{
	
	private final File mTarget;

	public XFileAsyncHttpResponseHandler(File file) {
		super(prepare(file));
		mTarget = file;
	}
	
	private static File prepare(File file){
		File parent = file.getAbsoluteFile().getParentFile();
		if(parent != null && !parent.exists()){
			parent.mkdirs();
		}
		return new File(file.getPath() + ".tmp");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, File file) {
		mTarget.delete();
		if(file.renameTo(mTarget)){
			onXSuccess(statusCode, headers, mTarget);
		}else{
			onFailure(statusCode, headers, new Exception("rename failed:" + mTarget), file);
		}
	}
	
	public abstract void onXSuccess(int statusCode, Header[] headers, File file);
}
