/*
 * Process-wide singleton that hands a video URL's cached file to a PlayCallback, downloading it
 * first through an HTTP_Download event when the file is not on disk. One pending callback is kept
 * per URL; when that download ends the callback is removed, told the download finished, and given
 * the file path only on success.
 */
package com.garbenor.waiqing.ui.a.voice;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.FilePaths;
import com.garbenor.utils.FileHelper;

import java.util.HashMap;
import java.util.Map;

public class UrlVideoPlayHelper implements EventManager.OnEventListener{
	private static UrlVideoPlayHelper instance = new UrlVideoPlayHelper();

	public static UrlVideoPlayHelper getInstance() {
		return instance;
	}

	public interface PlayCallback {
		void onDownloading(String url);

		void onDownloadFinish(String url);

		void onPlay(String url, String path);
	}

	private HashMap<String, PlayCallback> mMapUrlToCallback = new HashMap<String, PlayCallback>();
	
	/**
	 * A second request for the same URL before its download ends replaces the earlier callback, so
	 * only the last caller is notified.
	 */
	public void requestPlayVideo(String url,PlayCallback callback){
		String filePath = FilePaths.getUrlFileCachePath(url);
		if(FileHelper.isFileExists(filePath)){
			callback.onPlay(url, filePath);
		}else{
			callback.onDownloading(url);
			AndroidEventManager.getInstance().pushEventEx(EventCode.HTTP_Download, this, url,filePath);
			mMapUrlToCallback.put(url, callback);
		}
	}
	
	/**
	 * Compares by identity and removes only the first URL entry found for this callback.
	 */
	public void removePlayCallback(PlayCallback callback){
		String find = null;
		for(Map.Entry<String,PlayCallback> en : mMapUrlToCallback.entrySet()){
			if(en.getValue() == callback){
				find = en.getKey();
				break;
			}
		}
		if(!TextUtils.isEmpty(find)){
			mMapUrlToCallback.remove(find);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == EventCode.HTTP_Download){
			// The URL is found among the params by type, while the path is read from index 1 as
			// pushed by requestPlayVideo; downloads with no pending callback here are ignored.
			String url = event.findParam(String.class);
			PlayCallback callback = mMapUrlToCallback.remove(url);
			if(callback != null){
				callback.onDownloadFinish(url);
				if(event.isSuccess()){
					callback.onPlay(url, event.getParamAtIndex(1).toString());
				}
			}
		}
	}
}
