/*
 * Answers HTTP events from replies stored in the "HttpCache" table and saves fresh replies for the
 * events that should be cached. onInterceptHandleHttp picks one of three paths: events carrying
 * HttpCacheProtocol, codes with a CacheProvider, and codes registered with a CacheType. On each
 * path it either returns cached JSON, returns cached JSON while reposting in the background, or
 * returns null after marking the event. onHandleHttpResult then saves the reply for marked or
 * protocol events. Reads and writes must use the same id from buildCacheId. onUserRelease clears
 * pending marks and re-arms the RequestOnece codes.
 */
package com.garbenor.waiqing.http;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.HttpInterceptHandler;
import com.garbenor.core.http.HttpResultHandler;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class HttpCacheManager implements HttpInterceptHandler,HttpResultHandler,UserReleaseListener{
	
	private static HttpCacheManager instance = new HttpCacheManager();
	public static HttpCacheManager getInstance(){
		return instance;
	}

	/**
	 * Per-code cache policy; every access to this map is guarded by locking on the map itself.
	 */
	private HashMap<String, CacheConfig> mCacheHttpEventCodes = new HashMap<String, HttpCacheManager.CacheConfig>();
	/**
	 * Events whose next HTTP reply should be saved; key and value are the same event, so the map
	 * works as a set.
	 */
	private Map<Event, Event> mNeedCacheEvent = new ConcurrentHashMap<Event, Event>();
	/**
	 * Protocol events that were served from cache and reposted; when one is present, the reply is
	 * saved and the event is pushed once more.
	 */
	private Map<Event, Event> mExecuteAgainEvents = new ConcurrentHashMap<Event, Event>();
	private HashMap<String,CacheProvider> mMapCodeToCacheProvider;
	private HashMap<String, CacheIdProvider> mMapCodeToCacheIdProvider;
	
	@Override
	public void onUserRelease(String deleteSharedPreference) {
		mNeedCacheEvent.clear();
		mExecuteAgainEvents.clear();
		synchronized(mCacheHttpEventCodes){
			for(CacheConfig cc : mCacheHttpEventCodes.values()){
				if(cc.mType == CacheType.RequestOnece){
					// After a user release, a RequestOnece code goes to the network once more
					// before its cache is served again.
					cc.mNeedRequest = true;
				}
			}
		}
	}
	
	private HttpCacheManager(){
		XApplication.addManager(this);
	}
	
	public HttpCacheManager registerCacheProvider(String eventCode,CacheProvider cacheProvider){
		if(mMapCodeToCacheProvider == null){
			mMapCodeToCacheProvider = new HashMap<String, HttpCacheManager.CacheProvider>();
		}
		mMapCodeToCacheProvider.put(eventCode, cacheProvider);
		return this;
	}
	
	public HttpCacheManager registerCacheIdProvider(String eventCode,CacheIdProvider cacheIdProvider){
		if(mMapCodeToCacheIdProvider == null){
			mMapCodeToCacheIdProvider = new HashMap<String, HttpCacheManager.CacheIdProvider>();
		}
		mMapCodeToCacheIdProvider.put(eventCode, cacheIdProvider);
		return this;
	}
	
	public HttpCacheManager registerCacheHttpEventCode(String eventCode){
		return registerCacheHttpEventCode(eventCode, CacheType.Normal);
	}
	
	public HttpCacheManager registerCacheHttpEventCode(String eventCode,CacheType type){
		synchronized(mCacheHttpEventCodes){
			mCacheHttpEventCodes.put(eventCode, new CacheConfig(type));
		}
		
		return this;
	}

	@Override
	public JSONObject onInterceptHandleHttp(XHttpRunner runner, Event event,
			String url, RequestParams params) throws Exception {
		
		HttpCacheProtocol cp = event.findParam(HttpCacheProtocol.class);
		if(cp != null){
			// This is the second pass: onHandleHttpResult saved the new reply and re-pushed the
			// event, so the fresh cache is returned and the mark is consumed.
			if(mExecuteAgainEvents.remove(event) != null){
				return new JSONObject(readCache(event));
			}
			String json = readCache(event);
			if(!TextUtils.isEmpty(json)){
				try {
					JSONObject jsonCache = new JSONObject(json);
					// Just-read events get only the cache, with CacheInfo(true) telling the caller
					// that a cache existed.
					if(cp.mJustReadCache){
						event.addReturnParam(new CacheInfo(true));
					}else{
						// The event is marked before the background post starts, so the result
						// handler can tell that it must re-push the event.
						mExecuteAgainEvents.put(event, event);
						continuePost(runner, event, url, params);
					}
					return jsonCache;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(cp.mJustReadCache){
				event.addReturnParam(new CacheInfo(false));
				// With no cache, a just-read event still gets an empty object plus
				// CacheInfo(false), so the caller can decide to refresh.
				return new JSONObject();
			}
			return null;
		}
		
		final String code = event.getStringCode();
		JSONObject jsonNoNetwork = null;
		String readCache = null;
		
		if(mMapCodeToCacheProvider != null){
			CacheProvider cp0 = mMapCodeToCacheProvider.get(code);
			if(cp0 != null && cp0.isUseCache(runner, event, url, params)){
				String json = readCache(event);
				if(!TextUtils.isEmpty(json)){
					try {
						return new JSONObject(json);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// No usable cache: the reply of the real request is saved when it arrives.
				mNeedCacheEvent.put(event, event);
				return null;
			}
		}
		
		CacheConfig cc;
		synchronized(mCacheHttpEventCodes){
			cc = mCacheHttpEventCodes.get(code);
		}
		if(cc != null){
			if(cc.mType == CacheType.ReturnCacheWhenNoNetwork){
				if(!SystemUtils.isNetworkAvailable(XApplication.getApplication())){
					readCache = readCache(event);
					if(!TextUtils.isEmpty(readCache)){
						try {
							jsonNoNetwork = new JSONObject(readCache);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			}else if(cc.mType == CacheType.RequestOnece){
				// The first call after registration or user release skips the cache, and readCache
				// stays null so the event goes to the network and is saved; later calls read the
				// cache.
				if(cc.mNeedRequest){
					cc.mNeedRequest = false;
				}else{
					readCache = readCache(event);
				}
			}else{
				readCache = readCache(event);
			}
			
			// A missing cache marks the event for saving; jsonNoNetwork is still null here, so
			// null is returned.
			if(TextUtils.isEmpty(readCache)){
				mNeedCacheEvent.put(event, event);
				return jsonNoNetwork;
			}
			
			try {
				// Normal codes return the cache at once and also refresh it by reposting in the
				// background.
				if(cc.mType == CacheType.Normal){
					mNeedCacheEvent.put(event, event);
					continuePost(runner, event, url, params);
				}
				return new JSONObject(readCache);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * The kept reply of the event's request, null when none.
	 */
	public String readCacheData(Event event){
		return readCache(event);
	}
	
	private String readCache(Event event){
		NameObject no = (NameObject) XDB.getInstance().readById("HttpCache", buildCacheId(event), true);
		return no == null ? null : no.getName();
	}
	
	private void continuePost(final XHttpRunner runner,final Event event,
			final String url, final RequestParams params){
		// The repost runs off the calling thread; if it fails, the event's pending mark is dropped
		// so it is neither saved nor re-pushed.
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				try{
					runner.internalPost(event, url, params);
				}catch (Exception e) {
					e.printStackTrace();
					if(event.findParam(HttpCacheProtocol.class) != null){
						mExecuteAgainEvents.remove(event);
					}else{
						mNeedCacheEvent.remove(event);
					}
				}
			}
		});
	}

	@Override
	public void onHandleHttpResult(Event event, String url,
			RequestParams params, String result, JSONObject jsonResult) {
		
		if(event.findParam(HttpCacheProtocol.class) != null){
			// Protocol events always overwrite their cache; plain events are saved only if marked,
			// and remove() consumes that mark.
			saveCache(event, result);
			if(mExecuteAgainEvents.containsKey(event)){
				AndroidEventManager.getInstance().pushEvent(event);
			}
		}else{
			Event eventCache = mNeedCacheEvent.remove(event);
			if(eventCache != null){
				saveCache(event, result);
			}
		}
		
	}
	
	public void saveCache(Event event,String json){
		NameObject no = new NameObject(buildCacheId(event), json);
		XDB.getInstance().updateOrInsert("HttpCache", no);
	}
	
	private String buildCacheId(Event event){
		
		// A registered id provider wins unless it returns an empty id.
		if(mMapCodeToCacheIdProvider != null){
			CacheIdProvider cip = mMapCodeToCacheIdProvider.get(event.getStringCode());
			if(cip != null){
				String id = cip.getCacheId(event);
				if(!TextUtils.isEmpty(id)){
					return id;
				}	
			}
		}
		
		// Example: code "a" (hash 97) with one parameter whose hash is 5 gives 29 * 97 + 5 = 2818,
		// so the id is "a-2818".
		int hashCode = event.getStringCode().hashCode();
		HashMap<?, ?> mapParam = (HashMap<?, ?>) event.getMapReturnParam("http_return_map_param");
		if(mapParam == null){
			if(event.getParams() != null){
				for(Object o : event.getParams()){
					// HttpCacheProtocol is left out, so a just-read event and a plain request with
					// the same code and parameters share one cache entry.
					if(o != null && !(o instanceof HttpCacheProtocol)){
						hashCode = 29 * hashCode + o.hashCode();
					}
				}
			}
		}else{
			// When the event holds the "http_return_map_param" map, that map's hash replaces the
			// per-parameter hashes.
			hashCode = 29 * hashCode + mapParam.hashCode();
		}
		return event.getStringCode() + "-" + String.valueOf(hashCode);
	}
	
	public enum CacheType{
		Normal,
		RequestOnece,
		ReturnCacheWhenNoNetwork
	}
	private static class CacheConfig{
		CacheType mType;
		boolean mNeedRequest = true;
		public CacheConfig(CacheType type) {
			mType= type;
		}
	}
	
	public interface CacheProvider{
		boolean isUseCache(XHttpRunner runner, Event event, String url, RequestParams params);
	}
	
	public interface CacheIdProvider{
		String getCacheId(Event e);
	}
}
