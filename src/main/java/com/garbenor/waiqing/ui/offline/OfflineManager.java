package com.garbenor.waiqing.ui.offline;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.HttpInterceptHandler;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.AsyncHttpClientHttpProvider;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.http.HttpCacheManager;
import com.garbenor.waiqing.utils.WUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Offline work: downloads data for offline use (each download path goes to the handler registered
 * for its item class), answers requests locally while offline (the providers registered by path),
 * keeps what is saved offline per function (XDB table "offline_" + funId, one record an id) and
 * uploads it to the function's registered upload path when asked.
 */
public class OfflineManager implements HttpInterceptHandler,ActivityCreateListener{
	
	public static final String Event_DownloadOfflineData 					= "offline_download_data";
	public static final String Event_Notify_OfflineUploadDataUpdated 		= "offline_upload_data_updated";
	public static final String Event_Notify_OfflineUploadDataRemoved 		= "offline_upload_data_removed";
	public static final String Event_Notify_OfflineUploadDataStatusChanged 	= "offline_upload_data_status_changed";
	private static final String Event_UploadOfflineData 					= "offline_upload_data";
	
	/**
	 * Intent extra: false hides the upload buttons of an offline screen.
	 */
	public static final String Extra_CanUpload 			= "offline_can_upload";
	/**
	 * Intent extra: true re-reads the whole offline list after each save.
	 */
	public static final String Extra_ListReloadWhenAdd 	= "offline_list_reload_when_add";
	
	private static final String Table_DownloadInfo 		= "offline_download_info";
	private static final String Table_RecordUploaded 	= "offline_record_uploaded";
	
	private static OfflineManager sInstance;
	
	public static synchronized OfflineManager getInstance(){
		if(sInstance == null){
			sInstance = new OfflineManager();
			XApplication.addManager(sInstance);
		}
		return sInstance;
	}
	
	private final HashMap<Class<?>, DownloadFileHanlder> mMapClassToDownloadHandler = new HashMap<Class<?>, DownloadFileHanlder>();
	private final HashMap<String, OfflineHttpProvider> mMapCodeToHttpProvider = new HashMap<String, OfflineHttpProvider>();
	private final LinkedHashMap<String, OfflineDataDownloadUIProvider> mMapUrlToDownloadUIProvider = new LinkedHashMap<String, OfflineDataDownloadUIProvider>();
	private final LinkedHashMap<String, String> mMapFunIdToUploadUrl = new LinkedHashMap<String, String>();
	private final HashMap<String, OfflineUploadDataProvider> mMapFunIdToUploadDataProvider = new HashMap<String, OfflineUploadDataProvider>();
	private final OfflineUploadDataProvider mDefaultUploadDataProvider = new OfflineUploadDataProvider();
	
	private final Set<String> mDownloadingUrls = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private final Set<String> mUploadingIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	
	private OfflineManager(){
		AndroidEventManager.getInstance().registerEventRunner(Event_DownloadOfflineData, new DownloadRunner());
		AndroidEventManager.getInstance().registerEventRunner(Event_UploadOfflineData, new UploadRunner());
		// A screen started from an offline screen works offline too, unless the launch says otherwise
		// (the offline plans' sign button, the offline visit's sign row and modules start theirs without "offline").
		ActivityLaunchManager.getInstance().registerLaunchIntercepter(new ActivityLaunchManager.LaunchIntercepter() {
			@Override
			public void onInterceptLaunchActivity(Intent intent, Activity activity) {
				if(activity != null && !intent.hasExtra("offline") && WUtils.isOfflineMode(activity)){
					intent.putExtra("offline", true);
				}
			}
		});
	}
	
	// ---- registration
	
	public void registerDownloadFileHandler(Class<?> cls,DownloadFileHanlder handler){
		mMapClassToDownloadHandler.put(cls, handler);
	}
	
	/**
	 * A provider that answers from cached replies also has the online replies of that path kept.
	 */
	public void registerOfflineHttpProvider(String code,OfflineHttpProvider provider){
		mMapCodeToHttpProvider.put(code, provider);
		if(provider instanceof HttpCacheDataOfflineHttpProvider){
			HttpCacheManager.getInstance().registerCacheHttpEventCode(code, HttpCacheManager.CacheType.ReturnCacheWhenNoNetwork);
		}
	}
	
	public void registerOfflineDataDownloadUIProvider(String url,OfflineDataDownloadUIProvider provider){
		mMapUrlToDownloadUIProvider.put(url, provider);
	}
	
	public OfflineDataDownloadUIProvider getOfflineDataDownloadUIProvider(String url){
		return mMapUrlToDownloadUIProvider.get(url);
	}
	
	public Collection<Map.Entry<String, OfflineDataDownloadUIProvider>> getOfflineDataDownloadUIProviders(){
		return new ArrayList<Map.Entry<String, OfflineDataDownloadUIProvider>>(mMapUrlToDownloadUIProvider.entrySet());
	}
	
	public void registerUploadUrl(String funId,String url){
		mMapFunIdToUploadUrl.put(funId, url);
	}
	
	public String getUploadUrl(String funId){
		return mMapFunIdToUploadUrl.get(funId);
	}
	
	/**
	 * The functions that can work offline, in registration order.
	 */
	public Collection<String> getOfflineFunIds(){
		return new ArrayList<String>(mMapFunIdToUploadUrl.keySet());
	}
	
	public void registerUploadDataProvider(String funId,OfflineUploadDataProvider provider){
		mMapFunIdToUploadDataProvider.put(funId, provider);
	}
	
	private OfflineUploadDataProvider getUploadDataProvider(String funId){
		OfflineUploadDataProvider p = mMapFunIdToUploadDataProvider.get(funId);
		return p == null ? mDefaultUploadDataProvider : p;
	}
	
	private static String getUploadTable(String funId){
		return "offline_" + funId;
	}
	
	// ---- offline screens and requests
	
	@Override
	public void onActivityCreate(BaseActivity activity) {
		if(WUtils.isOfflineMode(activity)){
			if(activity instanceof FillActivity){
				activity.registerPlugin(new OfflineFillActivityPlugin());
			}else if(activity instanceof ListItemActivity){
				activity.registerPlugin(new OfflineListItemActivityPlugin());
			}
		}
	}
	
	/**
	 * A request is offline when it names an activity in offline mode (OfflineEventParam, or an
	 * activity that listens for it), or when there is no network.
	 */
	public boolean isOfflineRequest(Event event){
		OfflineEventParam param = event.findParam(OfflineEventParam.class);
		if(param != null){
			return param.isOffline();
		}
		for(EventManager.OnEventListener l : event.getListeners()){
			if(l instanceof Activity && WUtils.isOfflineMode((Activity)l)){
				return true;
			}
		}
		return !SystemUtils.isNetworkAvailable(XApplication.getApplication());
	}

	@Override
	public JSONObject onInterceptHandleHttp(XHttpRunner runner, Event event,
			String url, RequestParams params) throws Exception {
		OfflineHttpProvider provider = mMapCodeToHttpProvider.get(event.getStringCode());
		if(provider != null && isOfflineRequest(event)){
			return provider.onHandleEvent(getRequestGroupId(event, url), event, event.getStringCode(), params);
		}
		return null;
	}
	
	/**
	 * The group a provider reads offline data of (StoreGetDetailOfflineHttpProvider reads the visit saved
	 * under it): the parent function of the offline screen that asks, else the request's path.
	 */
	private static String getRequestGroupId(Event event, String url){
		for(EventManager.OnEventListener l : event.getListeners()){
			if(l instanceof Activity && WUtils.isOfflineMode((Activity)l) && !TextUtils.isEmpty(WUtils.getParentFunId((Activity)l))){
				return WUtils.getParentFunId((Activity)l);
			}
		}
		return url;
	}
	
	// ---- downloads
	
	public void requestDownload(String url,Class<?> cls){
		requestDownload(url, cls, false);
	}
	
	/**
	 * Without force, a path already downloading is not asked again.
	 */
	public void requestDownload(String url,Class<?> cls,boolean force){
		if(force || !isDownloading(url)){
			mDownloadingUrls.add(url);
			AndroidEventManager.getInstance().pushEventRepeatable(Event_DownloadOfflineData, null, url, cls);
		}
	}
	
	public boolean isDownloading(String url){
		return mDownloadingUrls.contains(url);
	}
	
	/**
	 * When the data of url was last downloaded (s, as DateFormatUtils takes it), 0 when never.
	 */
	public long getDownloadDataTime(String url){
		DownloadInfo info = readDownloadInfo(url);
		return info == null ? 0 : info.mDownloadTime;
	}
	
	/**
	 * When the server last changed the data of url (s, as its reply said), 0 when unknown.
	 */
	public long getUpdateDataTime(String url){
		DownloadInfo info = readDownloadInfo(url);
		return info == null ? 0 : info.mUpdateTime;
	}
	
	public boolean isOfflineDataDownloaded(String url){
		return getDownloadDataTime(url) > 0;
	}
	
	/**
	 * The next download of url fetches everything again instead of the changes since the last one.
	 */
	public void clearDownloadIncrementInfo(String url){
		DownloadInfo info = readDownloadInfo(url);
		if(info != null){
			info.mIncrement = null;
			XDB.getInstance().updateOrInsert(Table_DownloadInfo, info);
		}
	}
	
	private DownloadInfo readDownloadInfo(String url){
		return XDB.getInstance().readById(Table_DownloadInfo, url, true);
	}
	
	/**
	 * The downloaded items of cls, as its download handler reads them.
	 */
	public <T> List<T> readDatas(Class<T> cls,RequestParams params){
		DownloadFileHanlder handler = mMapClassToDownloadHandler.get(cls);
		return handler == null ? null : handler.readDatas(cls, params);
	}
	
	/**
	 * Posts the download path (with the increment of the last download, and what the handler
	 * adds); the reply gives the file "url" and the data's "update_time". The file goes to the
	 * handler; a full download (no increment sent) first clears the stored data.
	 */
	private class DownloadRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			String url = event.getParamAtIndex(0);
			Class<?> cls = event.getParamAtIndex(1);
			try{
				DownloadFileHanlder handler = mMapClassToDownloadHandler.get(cls);
				if(handler == null){
					return;
				}
				DownloadInfo info = readDownloadInfo(url);
				RequestParams rp = new RequestParams();
				boolean increment = info != null && !TextUtils.isEmpty(info.mIncrement);
				if(increment){
					rp.put("update_time", info.mIncrement);
				}
				handler.interceptRequestParams(rp);
				JSONObject json = doPost(event, url, rp);
				String fileUrl = json.getString("url");
				File file = new File(XApplication.getApplication().getCacheDir(), "offline_" + Math.abs(url.hashCode()));
				new AsyncHttpClientHttpProvider().download(event, fileUrl, file.getAbsolutePath());
				if(!event.isSuccess()){
					return;
				}
				event.setSuccess(false);
				if(!increment){
					handler.deleteAll(cls);
				}
				boolean ok = handler.onHandleDownloadFile(file.getAbsolutePath(), cls);
				file.delete();
				if(ok){
					if(info == null){
						info = new DownloadInfo(url);
					}
					info.mDownloadTime = XApplication.getFixSystemTime() / 1000;
					String updateTime = json.optString("update_time");
					info.mIncrement = updateTime;
					long t = SystemUtils.safeParseLong(updateTime);
					info.mUpdateTime = t > 0 ? t : info.mDownloadTime;
					XDB.getInstance().updateOrInsert(Table_DownloadInfo, info);
					event.setSuccess(true);
				}
			}finally{
				mDownloadingUrls.remove(url);
			}
		}
	}
	
	private static class DownloadInfo extends IDObject{
		private static final long serialVersionUID = 1L;
		long mDownloadTime;
		long mUpdateTime;
		String mIncrement;
		DownloadInfo(String url){
			super(url);
		}
	}
	
	/**
	 * Handles the downloaded file of one item class and reads its stored items back.
	 */
	public static abstract class DownloadFileHanlder{
		
		public abstract boolean onHandleDownloadFile(String path,Class<?> cls) throws Exception;
		
		/**
		 * Adds what the download request needs beyond the common params.
		 */
		public void interceptRequestParams(RequestParams rp){
		}
		
		public <T> void deleteAll(Class<T> cls){
			XDB.getInstance().deleteAll(cls, true);
		}
		
		public <T> List<T> readDatas(Class<T> cls,RequestParams params){
			return XDB.getInstance().readAll(cls, true);
		}
		
		/**
		 * A row marked "is_delete" is removed, any other stored.
		 */
		protected <T> void deleteOrInsert(IDObject obj,JSONObject jsonData,Class<T> cls){
			if(is_delete(jsonData)){
				XDB.getInstance().delete(obj.getId(), cls, true);
			}else{
				XDB.getInstance().updateOrInsert(obj, true);
			}
		}
		
		protected boolean is_delete(JSONObject jsonData){
			String v = jsonData.optString("is_delete");
			return "1".equals(v) || "true".equals(v);
		}
	}
	
	// ---- data saved offline
	
	public void saveUploadData(String funId,HashMap<String, String> values,Object tag){
		OfflineUploadData data = getUploadDataProvider(funId).onSave(getUploadTable(funId), funId, values, tag);
		if(data != null){
			AndroidEventManager.getInstance().runEvent(Event_Notify_OfflineUploadDataUpdated, data);
		}
	}
	
	public OfflineUploadData readOfflineUploadData(String funId,String id){
		if(TextUtils.isEmpty(id)){
			return null;
		}
		return XDB.getInstance().readById(getUploadTable(funId), id, true);
	}
	
	public HashMap<String, OfflineUploadData> readOfflineUploadDatas(String funId){
		List<OfflineUploadData> list = XDB.getInstance().readAll(getUploadTable(funId), true);
		HashMap<String, OfflineUploadData> map = new HashMap<String, OfflineUploadData>();
		for(OfflineUploadData data : list){
			map.put(data.getId(), data);
		}
		return map;
	}
	
	/**
	 * The saved records of funId as items; dataSave, when given, gets the records by id.
	 */
	public <T> List<T> readUploadDatas(String funId,Class<T> cls,HashMap<String, String> params,
			HashMap<String, OfflineUploadData> dataSave){
		return getUploadDataProvider(funId).onReadAll(funId, cls, params, dataSave);
	}
	
	public <T> T uploadDataToItem(String funId,OfflineUploadData data,Class<T> cls){
		return getUploadDataProvider(funId).uploadDataToItem(data, cls);
	}
	
	public int readUploadDataCount(String funId){
		return XDB.getInstance().readCount(getUploadTable(funId), true);
	}
	
	public void deleteUploadData(String funId,String id,Object owner){
		getUploadDataProvider(funId).onDelete(getUploadTable(funId), funId, id, owner);
	}
	
	public String getOfflineUploadCacheFolder(String id){
		return SystemUtils.getExternalPath(XApplication.getApplication())
				+ File.separator + "offline" + File.separator + id + File.separator;
	}
	
	// ---- uploads
	
	public void requestUploadData(String funId){
		for(String id : readOfflineUploadDatas(funId).keySet()){
			requestUploadData(funId, id);
		}
	}
	
	public void requestUploadData(String funId,String id){
		if(TextUtils.isEmpty(id) || !mUploadingIds.add(funId + "-" + id)){
			return;
		}
		OfflineUploadData data = readOfflineUploadData(funId, id);
		if(data == null){
			mUploadingIds.remove(funId + "-" + id);
			return;
		}
		AndroidEventManager.getInstance().runEvent(Event_Notify_OfflineUploadDataStatusChanged, data);
		AndroidEventManager.getInstance().pushEventRepeatable(Event_UploadOfflineData, null, funId, id);
	}
	
	public boolean isDataUploading(String funId,String id){
		return mUploadingIds.contains(funId + "-" + id);
	}
	
	/**
	 * Uploads one saved record (its local pictures first). Success removes the record; failure
	 * keeps it with the error.
	 */
	private class UploadRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			String funId = event.getParamAtIndex(0);
			String id = event.getParamAtIndex(1);
			OfflineUploadDataProvider provider = getUploadDataProvider(funId);
			OfflineUploadData data = readOfflineUploadData(funId, id);
			try{
				if(data == null){
					return;
				}
				try{
					if(provider.onInterceptUpload(funId, event, data)){
						XDB.getInstance().updateOrInsert(getUploadTable(funId), data);
					}
					HashMap<String, String> values = new HashMap<String, String>(data.mHttpValues);
					values.remove(OfflineUploadData.KEY_PicHttpName);
					doPost(event, provider.getUploadUrl(funId, data), new RequestParams(values));
				}catch(Exception e){
					if(!provider.onUploadFail(funId, id, data, e instanceof XHttpException ? (XHttpException)e : null)){
						data.mUploadError = TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage();
						data.mUploadSubError = e instanceof XHttpException ? 
								WUtils.safeGetString(((XHttpException)e).getJSONObjectWrapper().getJSONObject(), "sub_error") : null;
					}
					// Pictures already uploaded are kept with the error.
					XDB.getInstance().updateOrInsert(getUploadTable(funId), data);
					throw e;
				}
				provider.onUploadSuccess(funId, id, data);
				mUploadingIds.remove(funId + "-" + id);
				provider.onDelete(getUploadTable(funId), funId, id, null);
				event.setSuccess(true);
			}finally{
				if(mUploadingIds.remove(funId + "-" + id)){
					AndroidEventManager.getInstance().runEvent(Event_Notify_OfflineUploadDataStatusChanged, 
							readOfflineUploadData(funId, id));
				}
			}
		}
	}
	
	// ---- uploaded plan records
	
	public void recordUploaded(String id){
		XDB.getInstance().updateOrInsert(Table_RecordUploaded, new IDObject(id));
	}
	
	public boolean isRecordUploaded(String id){
		return XDB.getInstance().readById(Table_RecordUploaded, id, true) != null;
	}
	
	public void clearRecordUploaded(){
		XDB.getInstance().deleteAll(Table_RecordUploaded, true);
	}
}
