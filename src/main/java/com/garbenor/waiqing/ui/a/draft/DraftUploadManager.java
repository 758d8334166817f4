/*
 * Queues draft items for upload per function id, uploads their photos first, sends each item as an
 * event, deletes the draft on success, and reports batch results. requestUpload builds an
 * interceptor chain and hands an UploadInfo to the ExecutorManager. The executor's listener pushes
 * the item's properties as an event whose code is the URL, and onEventRunEnd ends that execution.
 * The finish listener informs per-function listeners and records a statistic. When a function's
 * pending set empties, the counts go to registered UI listeners or to a system notification.
 */
package com.garbenor.waiqing.ui.a.draft;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbenor.common.ExecutorManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Creator;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.Listener;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.Constant;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.UploadFileHandler;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.MultiValueMap;
import org.json.JSONArray;

public final class DraftUploadManager implements EventManager.OnEventListener{

	private static DraftUploadManager instance = new DraftUploadManager();
	public static DraftUploadManager getInstance(){
		return instance;
	}

	/**
	 * Each function's notification ids are NotifyIdBase times its parsed id; the finish notices
	 * add 0, 1 or 2 to that.
	 */
	private static final int NotifyIdBase = Constant.generateNotificationID();
	
	/**
	 * Items requested and not yet counted, per function id. MultiValueMap drops a key whose
	 * collection empties, so containsKey means uploads are still pending.
	 */
	private MultiValueMap<String, BaseItem> mMapFunIdToUploadItems = new MultiValueMap<String, BaseItem>();
	/**
	 * Results of the current batch per function, cleared once the batch's last item is counted.
	 */
	private MultiValueMap<String, UploadStatistic> mMapFunIdToStatistic = new MultiValueMap<String, UploadStatistic>();
	
	private MultiValueMap<String, Listener<StatisticInfo>> mMapFunIdToNotifyUIProvider = 
			new MultiValueMap<String, Listener<StatisticInfo>>();
	private MultiValueMap<String, ExecutorManager.ExecuteListener<BaseItem>> mMapFunIdToExecuteListener =
			new MultiValueMap<String, ExecutorManager.ExecuteListener<BaseItem>>();
	
	private ExecutorManager<UploadInfo> mExecutorManager;
	
	private DraftUploadManager(){
		// The Creator gives each upload the key "url-itemId", the same key that isUploading
		// checks.
		mExecutorManager = new ExecutorManager<DraftUploadManager.UploadInfo>(new Creator<String, UploadInfo>() {
			@Override
			public String createObject(UploadInfo ui) {
				return buildItemId(ui.url, ui.item);
			}
		}, new Listener<UploadInfo>() {
			@Override
			public void onListenCallback(UploadInfo ui) {
				// The event code is the upload URL and this manager listens to it. The UploadInfo
				// rides along as tag "ui" so onEventRunEnd can find it.
				AndroidEventManager.getInstance().pushEventEx(ui.url, 
						DraftUploadManager.this, ui.item.mPropertys.toMap())
					.addTag("ui", ui);
			}
		});
		mExecutorManager.setExecuteListener(new ExecutorManager.ExecuteListener<UploadInfo>() {
			@Override
			public void onExecuteFinish(UploadInfo ui, boolean success) {
				// Function-level listeners hear of every finished item before its statistic is
				// recorded.
				Collection<ExecutorManager.ExecuteListener<BaseItem>> listForFunId = 
						mMapFunIdToExecuteListener.getCollection(ui.funId);
				if(listForFunId != null){
					for(ExecutorManager.ExecuteListener<BaseItem> l:listForFunId){
						l.onExecuteFinish(ui.item, success);
					}
				}
				
				if(success){
					statisticsUploadInfo(ui, UploadStatistic.Success);
				}else{
					// A status already set on the UploadInfo is recorded in place of a plain Fail.
					if(ui.us == null){
						statisticsUploadInfo(ui, UploadStatistic.Fail);
					}else{
						statisticsUploadInfo(ui, ui.us);
					}
				}
			}
		});
	}
	
	public boolean requestUpload(String funId,String url,BaseItem item,DraftHandler draftHandler,List<CustomFields> listCf) {
		// An empty or null URL is refused before anything is queued.
		if(TextUtils.isEmpty(url)){
			return false;
		}
		
		//上传图片
		UploadFileIntercepter ufi = new UploadFileIntercepter();
		//判断检验
		boolean bNeedCheckEmpty = false;
		// listCf must not be null. The scan stops at the first in-use required field that is
		// empty, so photo keys of later fields are not registered.
		for(CustomFields cf:listCf){
			if(!cf.is_use){
				continue;
			}
			
			if(cf.is_must){
				if(CustomFieldsManager.getInstance().createFillDataEmptyChecker(cf).onCheckEmpty(item.mPropertys)){
					bNeedCheckEmpty = true;
					break;
				}
			}
			
			if(cf.hasPhotoType()){
				PhotoProvider provider = CustomFieldsManager.getInstance().createPhotoProvider(cf);
				if(provider != null){
					ufi.addUploadImageKey(cf.name, provider);
				}
			}
		}
		
		// Order matters: PostIntercepter runs first, then the empty check, then the photo upload.
		// An incomplete item is therefore counted as Fail_Empty and interrupted before any photo
		// is sent.
		final List<ExecutorManager.ExecutorIntercepter<UploadInfo>> listIntercepter = new ArrayList<ExecutorManager.ExecutorIntercepter<UploadInfo>>();
		listIntercepter.add(new ExecutorManager.PostIntercepter());
		if(bNeedCheckEmpty){
			listIntercepter.add(new ExecutorManager.ExecutorIntercepter<UploadInfo>() {
				@Override
				public boolean onInterceptExecute(UploadInfo object,
						ExecutorManager.InterceptContinuer continuer) {
					statisticsUploadInfo(object, UploadStatistic.Fail_Empty);
					continuer.interruptExecute();
					return true;
				}
			});
		}
		listIntercepter.add(ufi);
		
		// The item joins the pending map only when the executor accepts the request; otherwise it
		// is never counted.
		if(mExecutorManager.requestExecute(new UploadInfo(funId,url, item, draftHandler),listIntercepter)){
			mMapFunIdToUploadItems.put(funId, item);
			return true;
		}
		return false;
	}

	public void setExecuteListener(String funId,ExecutorManager.ExecuteListener<BaseItem> el){
		mMapFunIdToExecuteListener.put(funId, el);
	}
	public void removeExecuteListener(String funId,ExecutorManager.ExecuteListener<BaseItem> el){
		mMapFunIdToExecuteListener.removeMapping(funId, el);
	}
	
	public void setNotifyUIProvider(String funId,Listener<StatisticInfo> provider){
		if(provider != null){
			mMapFunIdToNotifyUIProvider.put(funId, provider);
		}
	}
	public void removeNotifyUIProvider(String funId,Listener<StatisticInfo> provider){
		mMapFunIdToNotifyUIProvider.removeMapping(funId, provider);
	}
	
	private void statisticsUploadInfo(UploadInfo ui,UploadStatistic us){
		// removeMapping succeeds only for an item that is still pending, so each item is counted
		// once and repeated reports are ignored.
		if(mMapFunIdToUploadItems.removeMapping(ui.funId, ui.item)){
			//增加统计条目
			mMapFunIdToStatistic.put(ui.funId, us);
			//判断是否上传完毕
			if(mMapFunIdToUploadItems.size(ui.funId) == 0){
				//是,提示
				Collection<UploadStatistic> listUs = mMapFunIdToStatistic.getCollection(ui.funId);
				if(listUs != null){
					int nFailForEmptyCount = 0;
					int nFailCount = 0;
					int nSuccessCount = 0;
					// Anything that is neither Fail_Empty nor Fail counts as a success. For
					// example, three items ending Success, Fail and Fail_Empty post the empty
					// notice with 1 at offset 0 and the fail notice with 1 at offset 1, with no
					// success notice. Three successes cancel both failure notices and show 3 at
					// offset 2.
					for(UploadStatistic uss:listUs){
						if(uss == UploadStatistic.Fail_Empty){
							nFailForEmptyCount++;
						}else if(uss == UploadStatistic.Fail){
							nFailCount++;
						}else{
							nSuccessCount++;
						}
					}
					notifyUploadFinish(ui.funId, UploadStatistic.Fail_Empty, com.garbenor.waiqing_core.R.string.draft_empty, nFailForEmptyCount,0);
					notifyUploadFinish(ui.funId, UploadStatistic.Fail, com.garbenor.waiqing_core.R.string.draft_upload_fail, nFailCount,1);
					if(nFailForEmptyCount == 0 && nFailCount == 0){
						notifyUploadFinish(ui.funId, UploadStatistic.Success, com.garbenor.waiqing_core.R.string.draft_upload_fun_success, nSuccessCount,2);
					}
					
					// Clearing the batch lets getFinishCount and getUploadCount fall back to zero
					// for the next batch.
					mMapFunIdToStatistic.remove(ui.funId);
				}else{
					notifyUploadFinish(ui.funId, us, 0, 0,0);
				}
			}
		}
	}
	
	private boolean notifyUploadFinish(String funId,UploadStatistic us,int nTemplateId,int nCount,int nNotifyId){
		Context context = XApplication.getApplication();
		// Offsets 0, 1 and 2 keep the empty, fail and success notices apart. Offset 0 equals the
		// id of the uploading notice, so the empty notice replaces it, and a zero empty count
		// cancels it.
		nNotifyId += getNotifyId(funId);
		if(nCount > 0){
			//通知
			Collection<Listener<StatisticInfo>> listListener = mMapFunIdToNotifyUIProvider.getCollection(funId);
			// With no UI listener, the result goes to the status bar with the function's name in
			// the text. When listeners exist, each gets the text with an empty name, and any
			// notice under this id is cancelled.
			if(WUtils.isCollectionEmpty(listListener)){
				String text = WUtils.getString(nTemplateId, nCount,FunUtils.getFunName(funId));
				((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE))
						.notify(nNotifyId, buildNotification(text, funId));
			}else{
				for(Listener<StatisticInfo> l:listListener){
					l.onListenCallback(new StatisticInfo(us == UploadStatistic.Success, WUtils.getString(nTemplateId, nCount,"")));
				}
				((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(nNotifyId);
			}
			return true;
		}else{
			((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(nNotifyId);
		}
		return false;
	}
	
	public void setUploadingNotification(String funId){
		// Shows nothing once the function has no pending item.
		if(hasUploading(funId)){
			String text = WUtils.getString(com.garbenor.waiqing_core.R.string.draft_uploading,FunUtils.getFunName(funId));
			((NotificationManager)XApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(getNotifyId(funId), buildNotification(text, funId));
		}
	}
	
	@SuppressWarnings("deprecation")
	private Notification buildNotification(String text,String funId){
		XApplication app = XApplication.getApplication();
		// Tapping the notice opens the function's launch activity with fun_id set. NEW_TASK is
		// needed because the intent is started from the application context.
		Intent intent = new Intent(XApplication.getApplication(), FunUtils.getFunctionLaunchActivity(funId));
		intent.putExtra("fun_id", funId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The per-function request code keeps one PendingIntent per function, and
		// FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(app, getNotifyId(funId), intent,
		        PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = SystemUtils.getNotification(text, contentIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		return notification;
	}
	
	private int getNotifyId(String funId){
		// Two function ids that parse to the same number share notification ids.
		return NotifyIdBase * SystemUtils.safeParseInt(funId);
	}
	
	public int getFinishCount(String funId){
		return mMapFunIdToStatistic.size(funId);
	}
	
	public int getUploadCount(String funId){
		// Adds pending items to those already finished in the current batch; for example, 2
		// pending and 3 done gives 5.
		return mMapFunIdToUploadItems.size(funId) + getFinishCount(funId);
	}
	
	public boolean hasUploading(String funId){
		return mMapFunIdToUploadItems.containsKey(funId);
	}
	
	public boolean isUploading(String url,BaseItem item){
		return mExecutorManager.isExcuting(buildItemId(url, item));
	}
	
	private String buildItemId(String url,BaseItem item){
		return url + "-" + item.getId();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		// This is the tag attached by the constructor's listener, so every event sent by this
		// manager carries it.
		UploadInfo ui = (UploadInfo)event.getTag("ui");
		if(event.isSuccess()){
			BaseItem item = ui.item;
			// The draft is deleted only after the send succeeds; a failed item keeps its draft.
			ui.draftHandler.deleteDraft(item.getClass(), item.getId());
			mExecutorManager.setUploadFinish(ui);
		}else{
			mExecutorManager.setUploadFinish(ui, false);
		}
	}

	private static class UploadInfo{
		String funId;
		String url;
		BaseItem item;
		DraftHandler draftHandler;
		/**
		 * Optional status that, when set, is recorded instead of Fail for a failed run.
		 */
		UploadStatistic us;
		public UploadInfo(String funId,String url,BaseItem item,DraftHandler dh){
			this.funId =funId;
			this.url = url;
			this.item = item;
			this.draftHandler = dh;
		}
		public BaseItem getItem(){
			return item;
		}
		public DraftHandler getDraftHandler(){
			return draftHandler;
		}
	}
	
	public static class StatisticInfo{
		public boolean bSuccess;
		public String notifyText;
		public StatisticInfo(boolean bSuccess,String notifyText){
			this.bSuccess = bSuccess;
			this.notifyText = notifyText;
		}
	}
	
	private enum UploadStatistic{
		Success,
		Fail,
		Fail_Empty,
	}
	
	/**
	 * Interceptor that uploads the photos of the registered fields before the item itself is sent,
	 * holding the execution until the files finish. Each instance keeps its request's continuer
	 * and UploadInfo in fields, and requestUpload creates a new one per request.
	 */
	public static class UploadFileIntercepter implements UploadFileHandler.OnUploadListener,
																	UploadFileHandler.OnUploadExListener,
																	ExecutorManager.ExecutorIntercepter<UploadInfo>{

		private HashMap<String, PhotoProvider> mMapKeyToPhotoProvider = new HashMap<String, PhotoProvider>();
		private UploadFileHandler mUploadFileHandler = new UploadFileHandler(this);
		private ExecutorManager.InterceptContinuer mInterceptContinuer;
		private UploadInfo mUploadInfo;
		
		public UploadFileIntercepter(){
			mUploadFileHandler.setOnUploadExListener(this);
		}
		
		public UploadFileIntercepter addUploadImageKey(String key,PhotoProvider provider){
			mMapKeyToPhotoProvider.put(key, provider);
			return this;
		}
		
		@Override
		public boolean onInterceptExecute(UploadInfo object,
				ExecutorManager.InterceptContinuer continuer) {
			// Kept so the upload callbacks, which arrive later, can resume or stop this execution
			// and reach its item.
			mInterceptContinuer = continuer;
			mUploadInfo = object;

			Propertys pIterator = object.getItem().mPropertys;
			
			Collection<UploadFileHandler.FileInfo> listFileInfo = new ArrayList<UploadFileHandler.FileInfo>();
			for(Map.Entry<String, PhotoProvider> entry:mMapKeyToPhotoProvider.entrySet()){
				List<String> listPhoto = entry.getValue().getPhotos(entry.getKey(), pIterator);
				for(String path:listPhoto){
					UploadFileHandler.FileInfo fi = new UploadFileHandler.FileInfo(path, "3");
					listFileInfo.add(fi);
				}
			}
			mUploadFileHandler.requestUpload(listFileInfo);
			// Returning true means this interceptor has taken over; the chain resumes only in
			// onUploadFinish or stops in onUploadFail.
			return true;
		}

		@Override
		public void onUploadStart() {
			
		}

		@Override
		public void onUploadProgress(String filename) {
			
		}

		@Override
		public void onUploadEnd() {
			
		}

		@Override
		public void onUploadOne(String path) {
			//保存至草稿
			BaseItem item = mUploadInfo.getItem();
			Propertys pIterator = item.mPropertys;

			for(Map.Entry<String, PhotoProvider> entry:mMapKeyToPhotoProvider.entrySet()){
				PhotoProvider provider = entry.getValue();
				List<String> listPhoto = provider.getPhotos(entry.getKey(), pIterator);
				
				JSONArray jaPhotos = new JSONArray();
				for(String p:listPhoto){
					jaPhotos.put(mUploadFileHandler.getUrlEx(p));
				}
				
				provider.setPhotos(entry.getKey(), pIterator, jaPhotos);
			}
			
			mUploadInfo.getDraftHandler().saveDraft(item.getClass(), item.getId(), item.mPropertys.toMap());
		}

		@Override
		public void onUploadFail() {
			// interruptExecute on the saved continuer ends this item's run.
			mInterceptContinuer.interruptExecute();
		}

		@Override
		public void onUploadFinish() {
			// Resuming the chain lets the executor send the item with its rewritten photo values.
			mInterceptContinuer.continueExecute();
		}
	}
	
	/**
	 * Reads and writes a field's photo list inside an item's properties, keyed by the field name.
	 */
	public interface PhotoProvider{
		public List<String> getPhotos(String libMainField,Propertys propertys);
		public void setPhotos(String libMainField,Propertys propertys,JSONArray jaPhotos);
	}
}
