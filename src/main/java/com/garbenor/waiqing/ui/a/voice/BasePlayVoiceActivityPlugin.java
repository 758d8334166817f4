/*
 * Binds voice-message row views to the shared VoicePlayer. Each row view keeps a ViewHolder in its
 * tag, updateUI binds that holder to a local path or an http URL, and onClick either toggles
 * playback or pushes an HTTP_Download event for a URL with no cached file. Three maps hold the
 * shared state: URL to downloaded local path, holder to the URL it currently shows, and URL to a
 * played flag backed by the VoicePlayed table in XDB. Download-end and player callbacks walk the
 * holder map to repaint every row bound to that URL through the abstract state setters. The player
 * is initialised and listened to on attach and released on destroy.
 */
package com.garbenor.waiqing.ui.a.voice;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.common.voice.VoicePath;
import com.garbenor.common.voice.VoicePlayer;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.FilePaths;
import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;
import com.garbenor.parse.AmrParse;
import com.garbenor.utils.FileHelper;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePlayVoiceActivityPlugin extends ActivityPlugin<BaseActivity> 
	implements View.OnClickListener,EventManager.OnEventListener,VoicePlayer.OnVoicePlayListener{
	
	/**
	 * Per-row view references cached in the row view's tag; mVoicePath is rewritten on every
	 * rebind, so onClick always reads the path the row currently shows.
	 */
	protected static class ViewHolder{
		
		public ViewHolder(String voicePath) {
			mVoicePath = voicePath;
		}
		
		public String mVoicePath;
		public ImageView mImageViewVoice;
		public TextView mTextViewVoice;		
		public View mViewDownloading;
	}
	
	/**
	 * Player key carrying both the playable file path and the URL it came from; equality compares
	 * only mPath, and for local files both fields hold the same string.
	 */
	private static class SimpleVoicePath implements VoicePath{
	
		String mPath;
		String mHttpPath;
		
		public SimpleVoicePath(String mHttpPath,String path) {
			this.mHttpPath = mHttpPath;
			mPath = path;
		}

		@Override
		public String getVoiceFilePath() {
			return mPath;
		}

		@Override
		public boolean equals(Object o) {
			if(this == o)
				return true;
			if(o == null || (!(o instanceof SimpleVoicePath)))
				return false;
			SimpleVoicePath vp = (SimpleVoicePath)o;
			return TextUtils.equals(mPath, vp.mPath);
		}
	}
	
	/**
	 * Filled only once a URL's file is found on disk or downloaded, so a missing entry means the
	 * voice is not yet known locally.
	 */
	private HashMap<String, SimpleVoicePath> mMapUrlToPath = new HashMap<String, SimpleVoicePath>();
	/**
	 * Rows currently showing each voice; rebinding a recycled view overwrites its entry and an
	 * empty path removes it, so callbacks reach only rows still displaying that URL.
	 */
	private HashMap<ViewHolder, String> mMapHolderToUrl = new HashMap<ViewHolder, String>();
	/**
	 * In-memory played flags written by savePlayed; isPlayed falls back to the database for URLs
	 * with no entry.
	 */
	private HashMap<String, Boolean> mCachePlayed = new HashMap<String, Boolean>();

	/**
	 * True only while updateUIHttpPath or updateUIFilePath runs, so state setters can tell a
	 * rebind from a playback or download event.
	 */
	private boolean mIsFromUpdate;
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		VoicePlayer.getInstance().initial();
		VoicePlayer.getInstance().addVoicePlayListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		VoicePlayer.getInstance().removeVoicePlayListener(this);
		VoicePlayer.getInstance().release();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops any playback when the activity is paused.
		VoicePlayer.getInstance().stop();
	}
	
	/**
	 * Paths starting with "http" are treated as remote; anything else is read as a local file,
	 * whose duration is parsed from the file instead of taken from second.
	 */
	public void updateUI(View view,String voicePath,int second){
		if(voicePath.startsWith("http")){
			updateUIHttpPath(view, voicePath, second);
		}else{
			updateUIFilePath(view, voicePath);
		}
	}
	
	/**
	 * With no known local path the row shows downloading if an HTTP_Download for the URL is
	 * running, else played or unplayed; with a known path it shows playing if the player reports
	 * it, else played or unplayed. An empty path hides the view and unbinds its holder.
	 */
	public void updateUIHttpPath(View view,String voicePath,int second){
		mIsFromUpdate = true;
		if(TextUtils.isEmpty(voicePath)){
			view.setVisibility(View.GONE);
			ViewHolder holder = (ViewHolder) view.getTag();
			if(holder != null){
				mMapHolderToUrl.remove(holder);
			}
		}else{
			view.setVisibility(View.VISIBLE);
			ViewHolder holder = getViewHolder(view, voicePath);
			mMapHolderToUrl.put(holder, voicePath);
			SimpleVoicePath path = mMapUrlToPath.get(voicePath);
			if(path == null){
				if(isDownloading(voicePath)){
					setDownloadingState(holder);
				}else{
					if(isPlayed(voicePath)){
						setPlayedState(holder);
					}else{						
						setUnPlayState(holder);
					}
				}
			}else{
				if(VoicePlayer.getInstance().isPlaying(path)){
					setPlayingState(holder);
				}else if(isPlayed(path.mHttpPath)){
					setPlayedState(holder);
				}else{
					setUnPlayState(holder);
				}				
			}
			showSeconds(holder.mTextViewVoice, second);
		}
		mIsFromUpdate = false;
	}
	
	/**
	 * Checks the cache first, then the VoicePlayed table; the database result is not stored in the
	 * cache here.
	 */
	public boolean isPlayed(String url){
		Boolean ret = mCachePlayed.get(url);
		if(ret == null){
			ret = XDB.getInstance().readById("VoicePlayed", url, true) != null;
		}
		return ret;
	}
	
	/**
	 * Local files are shown only as playing or played, and their length comes from the AMR
	 * duration in milliseconds, e.g. 4500 ms becomes 4 seconds by integer division.
	 */
	public void updateUIFilePath(View view,String voicePath){
		mIsFromUpdate = true;
		if(TextUtils.isEmpty(voicePath)){
			view.setVisibility(View.GONE);
			ViewHolder holder = (ViewHolder) view.getTag();
			if(holder != null){
				mMapHolderToUrl.remove(holder);
			}
		}else{
			view.setVisibility(View.VISIBLE);
			ViewHolder holder = getViewHolder(view, voicePath);
			mMapHolderToUrl.put(holder, voicePath);
			SimpleVoicePath path = new SimpleVoicePath(voicePath, voicePath);
			if(VoicePlayer.getInstance().isPlaying(path)){
				setPlayingState(holder);
			}else{				
				setPlayedState(holder);
			}
			int second = (int) AmrParse.parseDuration(voicePath) / 1000;
			showSeconds(holder.mTextViewVoice, second);
		}
		mIsFromUpdate = false;
	}
	
	/**
	 * Reuses the holder from the view's tag and only updates its path, so view lookups and the
	 * click listener are set once per view.
	 */
	protected ViewHolder getViewHolder(View view,String voicePath){
		ViewHolder holder = (ViewHolder) view.getTag();
		if(holder == null){
			holder = onCreateViewHolder(view, voicePath);
			view.setTag(holder);
		}else{
			holder.mVoicePath = voicePath;
		}
		return holder;
	}
	
	/**
	 * Registers this plugin as the row's click listener, which is how onClick receives taps.
	 */
	public ViewHolder onCreateViewHolder(View view,String voicePath){
		ViewHolder holder = new ViewHolder(voicePath);
		holder.mImageViewVoice = (ImageView) view.findViewById(R.id.ivVoice);
		holder.mTextViewVoice = (TextView) view.findViewById(R.id.tvVoice);		
		holder.mViewDownloading = view.findViewById(R.id.pbVoice);
		view.setOnClickListener(this);
		return holder;
	}
	
	public boolean isFromUpdate(){
		return mIsFromUpdate;
	}
	
	@Override
	public void onClick(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if(holder.mVoicePath.startsWith("http")){
			String url = holder.mVoicePath;
			SimpleVoicePath path = mMapUrlToPath.get(url);
			if(path == null){
				if(!isDownloading(url)){
					String filePath = FilePaths.getUrlFileCachePath(url);
					if(FileHelper.isFileExists(filePath)){
						path = new SimpleVoicePath(url,filePath);
						mMapUrlToPath.put(url, path);
						togglePlayPath(path);
					}else{
						AndroidEventManager.getInstance().pushEventEx(EventCode.HTTP_Download, this, url,filePath);
						setDownloadingState(holder);
					}
				}
				
			}else{
				togglePlayPath(path);
			}
		}else{
			String url = holder.mVoicePath;
			SimpleVoicePath path = new SimpleVoicePath(url,url);
			togglePlayPath(path);
		}
	}   
	
	/**
	 * Tapping the voice that is playing stops it; any other voice starts playing.
	 */
	public void togglePlayPath(SimpleVoicePath path){
		if(VoicePlayer.getInstance().isPlaying(path)){
			stopPlay();
		}else{
			VoicePlayer.getInstance().play(path);
		}
	}
	
	public void stopPlay(){
		VoicePlayer.getInstance().stop();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == EventCode.HTTP_Download){
			String url = (String) event.getParamAtIndex(0);
			if(event.isSuccess()){
				SimpleVoicePath path = new SimpleVoicePath(url,(String) event.getParamAtIndex(1));
				mMapUrlToPath.put(url, path);
				ViewHolder find = null;
				for(Map.Entry<ViewHolder, String> en : mMapHolderToUrl.entrySet()){
					if(url.equals(en.getValue())){
						find = en.getKey();
						setPlayedState(find);
					}
				}
				if(find != null){
					savePlayed(url);
					VoicePlayer.getInstance().play(path);
				}
			}else{
				for(Map.Entry<ViewHolder, String> en : mMapHolderToUrl.entrySet()){
					if(url.equals(en.getValue())){
						setUnPlayState(en.getKey());
					}
				}
			}
		}
	}
	
	@Override
	public void onVoicePlayStarted(VoicePath voicePath) {
		if(voicePath instanceof SimpleVoicePath){
			SimpleVoicePath path = (SimpleVoicePath) voicePath;
			for(Map.Entry<ViewHolder, String> en : mMapHolderToUrl.entrySet()){
				if(path.mHttpPath.equals(en.getValue())){
					setPlayingState(en.getKey());
				}
			}
		}
	}
	
	/**
	 * Map.put returns the previous flag, so the background database write happens only the first
	 * time this cache marks the URL played.
	 */
	public void savePlayed(final String httpPath){
		Boolean value = mCachePlayed.put(httpPath, true);
		if(value == null || !value){
			WQApplication.runOnBackground(new Runnable() {
				
				@Override
				public void run() {
					XDB.getInstance().updateOrInsert("VoicePlayed", new IDObject(httpPath));
				}
			});
		}
	}
	
	@Override
	public void onVoicePlayStoped(VoicePath voicePath) {
		if(voicePath instanceof SimpleVoicePath){
			SimpleVoicePath path = (SimpleVoicePath) voicePath;
			ViewHolder find = null;
			for(Map.Entry<ViewHolder, String> en : mMapHolderToUrl.entrySet()){
				if(path.mHttpPath.equals(en.getValue())){
					find = en.getKey();
					setPlayedState(find);
				}
			}
			if(find != null){
				savePlayed(path.mHttpPath);
			}
		}
	}
	
	@Override
	public void onVoicePlayCompletioned(VoicePath voicePath) {
		onVoicePlayStoped(voicePath);
	}
	
	@Override
	public void onVoicePlayErrored(VoicePath voicePath) {
	}	
	
	/**
	 * Looks for a running event with the same (url, cache path) pair that onClick pushes, so both
	 * must be derived the same way.
	 */
	public boolean isDownloading(String url){
		return AndroidEventManager.getInstance().isEventRunning(EventCode.HTTP_Download, url,FilePaths.getUrlFileCachePath(url));
	}
	
	/**
	 * Subclass hooks that render a holder's state, called both during rebinds and from player and
	 * download callbacks.
	 */
	public abstract void setUnPlayState(ViewHolder holder);
	public abstract void setDownloadingState(ViewHolder holder);
	public abstract void setPlayingState(ViewHolder holder);
	public abstract void setPlayedState(ViewHolder holder);
	public abstract void showSeconds(TextView tv,int second);
}
