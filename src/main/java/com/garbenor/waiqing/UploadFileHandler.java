/*
 * Uploads a set of local files one at a time through the shared event manager, and records the
 * server URL and optional thumbnail URL returned for each path. setFileInfo drops entries whose
 * path starts with "http". requestUpload reports the start, then internalRequestUpload pushes one
 * HTTP_PostFile event for the first path that has no URL yet. onEventRunEnd stores each result and
 * calls internalRequestUpload again, so uploads chain until every path has a URL, and then the end
 * and finish listeners fire. The URL maps persist across requests, so paths uploaded earlier are
 * skipped later.
 */
package com.garbenor.waiqing;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.http.BitmapErrorException;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class UploadFileHandler implements EventManager.OnEventListener{
	
	public static interface OnUploadExListener{
		public void onUploadStart();
		public void onUploadOne(String path);
		public void onUploadProgress(String progress);
		public void onUploadEnd();
		public void onUploadFail();
	}
	
	public static interface OnBitmapErrorListener{
		public boolean onBitmapError(String path);
	}
	
	/**
	 * Equality and hashCode depend on the path alone and ignore mType, so two entries with the
	 * same path count as one in hash collections.
	 */
	public static class FileInfo{
		public final String mPath;
		public final String mType;
		
		public FileInfo(String path,String type){
			mPath = path;
			mType = type;
		}
		
		@Override
		public boolean equals(Object o) {
			if(this == o){
				return true;
			}
			if(o!=null && o instanceof FileInfo){
				FileInfo other = (FileInfo) o;
				return TextUtils.equals(mPath, other.mPath);
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return mPath.hashCode();
		}
	}
	
	public static interface OnUploadListener{
    	public void onUploadFinish();
    }
	
	/**
	 * Stays null until setFileInfo runs; isAllUploaded treats null as nothing to upload, but
	 * getTotalCount, getUploadIndex and containPath dereference it.
	 */
	private Collection<FileInfo> mPathes;
	/**
	 * Keyed by local path and not cleared by setFileInfo, so a path that already has a URL is not
	 * sent again unless removeUrl drops it.
	 */
	private HashMap<String, String> mMapPathToUrl = new HashMap<String, String>();
	private HashMap<String, String> mMapPathToThumbUrl = new HashMap<String, String>();
	private OnUploadListener mOnUploadListener;
	private OnUploadExListener mOnUploadExListener;
	private OnBitmapErrorListener mOnBitmapErrorListener;
	
	/**
	 * Non-null only while an upload is pending; isUploading reads it, and the failure branch of
	 * onEventRunEnd shows a toast or consults the bitmap listener only when it is set.
	 */
	private Event mUploadEvent;
	
	public UploadFileHandler(OnUploadListener l){
    	mOnUploadListener = l;
    }
    
    public void setOnUploadListener(OnUploadListener l){
    	mOnUploadListener = l;
    }
    
    public void setOnUploadExListener(OnUploadExListener l){
    	mOnUploadExListener = l;
    }
    
    public void setOnBitmapErrorListener(OnBitmapErrorListener l){
    	mOnBitmapErrorListener = l;
    }
    
    /**
     * Stored URLs are kept, so a later requestUpload resumes with the paths still missing.
     */
    public void cancelUpload(){
    	if(mUploadEvent != null){
    		AndroidEventManager.getInstance().cancelEvent(mUploadEvent);
    		mUploadEvent = null;
    	}
    }
    
    /**
     * Copies the caller's collection into a new list, so later changes to that collection do not
     * affect the upload set.
     */
    public void setFileInfo(Collection<FileInfo> pathes){
    	List<FileInfo> list = new ArrayList<FileInfo>();
    	for(FileInfo info:pathes){
    		if(!info.mPath.startsWith("http")){
    			list.add(info);
    		}
    	}
    	mPathes = list;
    }
    
    public void removeUrl(String path){
    	mMapPathToUrl.remove(path);
    	mMapPathToThumbUrl.remove(path);
    }
    
    public void requestUpload(Collection<FileInfo> pathes){
    	setFileInfo(pathes);
    	requestUpload();
    }
    
    public void requestUpload(){
    	if(mOnUploadExListener != null){
    		mOnUploadExListener.onUploadStart();
    	}
    	internalRequestUpload();
    }
    
    /**
     * Each call clears the handle, then either reports completion or pushes exactly one upload.
     * Example: with paths a, b and c where only a is mapped, progress "1/3" is reported and b is
     * uploaded.
     */
    public void internalRequestUpload(){
    	mUploadEvent = null;
    	if(isAllUploaded()){
    		if(mOnUploadExListener != null){
        		mOnUploadExListener.onUploadEnd();
        	}
    		if(mOnUploadListener != null){
            	mOnUploadListener.onUploadFinish();
            }
    	}else{
    		if(mPathes != null){
    			onUploadProgress(getUploadIndex() + "/" + mPathes.size());
    			for(FileInfo path:mPathes){
    				if(!mMapPathToUrl.containsKey(path.mPath)){
    					internalRequestUpload(path);
    					return;
    				}
    			}
    		}
    	}
    }
    
    /**
     * Parameter 1 is the path, which onEventRunEnd reads back; passing this handler routes the
     * result to onEventRunEnd.
     */
    protected void internalRequestUpload(FileInfo path){
    	mUploadEvent = AndroidEventManager.getInstance().pushEventEx(EventCode.HTTP_PostFile, this, 
				path.mType,path.mPath);
    }
    
    public boolean isUploading(){
    	return mUploadEvent != null;
    }
    
    public boolean isAllUploaded(){
    	if(mPathes == null){
    		return true;
    	}
    	for(FileInfo path:mPathes){
    		if(!mMapPathToUrl.containsKey(path.mPath)){
    			return false;
    		}
    	}
    	return true;
    }
    
    public String getUrl(String path){
    	return mMapPathToUrl.get(path);
    }
    
    /**
     * Returns remote paths unchanged, and falls back to the local path when no URL, or an empty
     * one, is recorded.
     */
    public String getUrlEx(String path){
    	if(path.startsWith("http")){
    		return path;
    	}
    	String url = mMapPathToUrl.get(path);
    	return TextUtils.isEmpty(url) ? path : url;
    }
    
    public String getThumbUrl(String path){
    	return mMapPathToThumbUrl.get(path);
    }
    
    /**
     * Counts every stored URL, including URLs for paths outside the current set, so the result can
     * exceed getTotalCount.
     */
    public int getUploadCount(){
    	return mMapPathToUrl.size();
    }
    
    public int getTotalCount(){
    	return mPathes.size();
    }
    
    protected void onUploadProgress(String progress){
    	if(mOnUploadExListener != null){
    		mOnUploadExListener.onUploadProgress(progress);
    	}
    }
    
    protected void onUploadFail(){
    	if(mOnUploadExListener != null){
    		mOnUploadExListener.onUploadFail();
    	}
    }

	@Override
	public void onEventRunEnd(Event evt) {
		if(evt.getEventCode() == EventCode.HTTP_PostFile){
			if(evt.isSuccess()){
				String path = (String) evt.getParamAtIndex(1);
	    		String url = (String) evt.getReturnParamAtIndex(0);
	    		String thumb = (String) evt.getReturnParamAtIndex(1);
	    		// Results for paths no longer in the current set are ignored, and the chain does
	    		// not continue from them.
	    		if(containPath(path)){
					mMapPathToUrl.put(path, url);
					if(!TextUtils.isEmpty(thumb)){
						mMapPathToThumbUrl.put(path, thumb);
					}
					
					// Computed after the put, so it includes this file: the second of three gives
					// "2/3".
					int index = getUploadIndex();
					if(mOnUploadExListener != null){
						mOnUploadExListener.onUploadOne(path);
					}
					onUploadProgress(index + "/" + mPathes.size());
					internalRequestUpload();
				}
			}else{
				// After cancelUpload the handle is null, so no toast is shown, but onUploadFail
				// still fires.
				if(mUploadEvent != null){
					Exception e = evt.getFailException();
					if(e != null && e instanceof BitmapErrorException){
						if(mOnBitmapErrorListener != null){
							String path = (String) evt.getParamAtIndex(1);
							// When the listener returns true, the chain resumes and the fail
							// callback is skipped; if the failed path is still unmapped, it is
							// sent again.
							if(mOnBitmapErrorListener.onBitmapError(path)){
								internalRequestUpload();
								return;
							}
						}
					}else{
						ToastManager.getInstance(XApplication.getApplication()).show(R.string.toast_upload_file_fail);
					}
					// Clearing the handle makes isUploading false, so a later requestUpload starts
					// afresh.
					mUploadEvent = null;
				}
				onUploadFail();
			}
		}
	}
	
	/**
	 * Unlike getUploadCount, this counts only paths in the current set that have a URL.
	 */
	protected int getUploadIndex(){
		int index = 0;
		for(FileInfo path:mPathes){
			if(mMapPathToUrl.containsKey(path.mPath)){
				index++;
			}
		}
		return index;
	}

	protected boolean containPath(String path){
		for(FileInfo info:mPathes){
			if(info.mPath.equals(path)){
				return true;
			}
		}
		return false;
	}
}
