/*
 * Links an UploadFileHandler to the activity's progress dialog. The start of an upload shows the
 * dialog. Progress text is shown only while mShowProgress is true. A failure or the end of the
 * upload dismisses the dialog, and a failure while offline also shows a network error tip. The
 * remaining methods pass straight through to the handler. On destroy, the upload listener is set
 * to null and then the upload is cancelled.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.UploadFileHandler;

import java.util.Collection;

public class XUploadFileActivityPlugin extends ActivityPlugin<BaseActivity> {
	
	/**
	 * Defaults to true; when false, the dialog still appears but its text is not updated.
	 */
	private boolean mShowProgress = true;
	
	private UploadFileHandler mUploadFileHandler;
	
	/**
	 * The listener passed here goes to the handler; setOnUploadListener replaces it later.
	 */
	public XUploadFileActivityPlugin(UploadFileHandler.OnUploadListener l){
		mUploadFileHandler = new UploadFileHandler(l);
		mUploadFileHandler.setOnUploadExListener(new UploadFileHandler.OnUploadExListener() {
			
			@Override
			public void onUploadStart() {
				mActivity.setIsXProgressFocusable(true);
				mActivity.showXProgressDialog();
			}
			
			@Override
			public void onUploadProgress(String progress) {
				if(mShowProgress){
					mActivity.setXProgressText(progress);
				}
			}
			
			@Override
			public void onUploadOne(String url) {
			}
			
			@Override
			public void onUploadFail() {
				// The network tip appears only when no network is available; any other failure
				// just dismisses the dialog.
				if(!SystemUtils.isNetworkAvailable(mActivity)){
					mActivity.getBaseScreen().showNetworkErrorTip();
				}
				mActivity.dismissXProgressDialog();
			}
			
			@Override
			public void onUploadEnd() {
				mActivity.dismissXProgressDialog();
			}
		});
	}
	
	public void setOnUploadListener(UploadFileHandler.OnUploadListener ul){
		mUploadFileHandler.setOnUploadListener(ul);
	}
	
	public void setOnBitmapErrorListener(UploadFileHandler.OnBitmapErrorListener l){
		mUploadFileHandler.setOnBitmapErrorListener(l);
	}
	
	/**
	 * Returns this so it can be chained after the constructor.
	 */
	public XUploadFileActivityPlugin setShowProgress(boolean show){
		mShowProgress = show;
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setOnUploadListener(null);
		
		cancelUpload();
	}
	
	public void cancelUpload(){
		mUploadFileHandler.cancelUpload();
	}

	public void setFileInfo(Collection<UploadFileHandler.FileInfo> files){
		mUploadFileHandler.setFileInfo(files);
	}
	
	public void removeUrl(String url){
		mUploadFileHandler.removeUrl(url);
	}
	
	public void requestUpload(){
		mUploadFileHandler.requestUpload();
	}
	
	public boolean isUploading(){
		return mUploadFileHandler.isUploading();
	}
	
	public boolean isAllUploaded(){
		return mUploadFileHandler.isAllUploaded();
	}
	
	public String getUrl(String path){
		return mUploadFileHandler.getUrl(path);
	}
	
	public String getThumbUrl(String path){
		return mUploadFileHandler.getThumbUrl(path);
	}
	
	public int getUploadCount(){
		return mUploadFileHandler.getUploadCount();
	}
	
	public int getTotalCount(){
		return mUploadFileHandler.getTotalCount();
	}
	
}
