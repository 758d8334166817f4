/*
 * Adds and removes the on-site photos of one client record, whose id is passed to the constructor.
 * requestAddPhoto opens the camera, and onPictureChoosed copies the result into a cache folder and
 * uploads it through HTTP_PostFile along with the watermark location. When the upload finishes,
 * onEventRunEnd wraps the returned file name in an add_pics JSON array and pushes the
 * ClientManageSetPhoto event. requestDeletePhoto pushes the same event with remove_pics after a
 * confirm dialog. onHandleEventEnd handles either outcome: it marks the record changed, shows a
 * toast and passes the returned picture list to the listeners. On destroy, the cache folder is
 * deleted in the background.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.content.DialogInterface;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.SimpleWaterMarkLocationProvider;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientPhotoActivityPlugin extends ActivityPlugin<BaseActivity> 
	implements BaseActivity.ChoosePictureEndPlugin, EventManager.OnEventListener, BaseActivity.ActivityEventHandler {
	
	/**
	 * Set after any successful add or delete and never reset in this class, so isChanged reports
	 * whether anything changed during the screen's life.
	 */
	private boolean mIsChanged;
	private SimpleWaterMarkLocationProvider mLocationProvider;
	/**
	 * Client record id, sent as "id" in every set-photo request.
	 */
	private String mId;
	
	private OnPhotoEventListener mOnPhotoEventListener;
	private OnItemPicsChangeListener mListener;
	
	public ClientPhotoActivityPlugin(String id){
		mId = id;
	}

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// Pushing the set-photo event code now runs a request whose "pics" list is parsed into
		// PicInfo objects. Registering the same code with the activity sends its result to
		// onHandleEventEnd.
		AndroidEventManager.getInstance().registerEventRunner(
				ClientManageUtils.getUrlProvider(WUtils.getFunId(activity)).ClientManageSetPhoto, 
				new SimpleGetListRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(activity)).ClientManageSetPhoto,
						ClientManage.PicInfo.class).jsonListKey("pics"));
		activity.registerActivityEventHandlerEx(
				ClientManageUtils.getUrlProvider(WUtils.getFunId(activity)).ClientManageSetPhoto, this);
		
		// As a registered plugin, this provider supplies the lat, lng and location text attached
		// to each upload.
		mLocationProvider = new SimpleWaterMarkLocationProvider();
		activity.registerPlugin(mLocationProvider);
	}
	
	/**
	 * Returns this so the listener setters can be chained after construction.
	 */
	public ClientPhotoActivityPlugin setOnItemPicsChangeListener(OnItemPicsChangeListener listener){
		mListener = listener;
		return this;
	}
	
	public ClientPhotoActivityPlugin setOnPhotoEventListener(OnPhotoEventListener listener){
		mOnPhotoEventListener = listener;
		return this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				// Removes the copies made by onPictureChoosed, off the calling thread.
				FileHelper.deleteFolder(getCachePhotoFolder());
			}
		});
	}

	public void requestAddPhoto(){
		// The taken picture comes back through onPictureChoosed.
		mActivity.launchCameraPhoto(false);
	}
	
	public void requestDeletePhoto(final ClientManage.PicInfo pi){
		if (pi != null) {
			// A null PicInfo is ignored, and the delete request is sent only when the user
			// confirms.
			mActivity.showYesNoDialog(R.string.dialog_delete_msg, new PositveButtonDialogClickListener() {

				@Override
				public void onPositiveButtonClicked(DialogInterface dialog) {
					mActivity.pushEvent(
							ClientManageUtils.getUrlProvider(WUtils.getFunId(mActivity)).ClientManageSetPhoto, 
							new HttpMapValueBuilder()
									.put("id",mId)
									.put("remove_pics", pi.getId())
									.build());
				}
			});
		}
	}
	
	public boolean isChanged(){
		return mIsChanged;
	}

	@Override
	public void onPictureChoosed(String filePath, String smallImagePath) {
		// A random UUID name means each shot gets its own file in the "cm" cache folder, so later
		// shots never overwrite earlier ones still uploading.
		String cameraphotoPath = getCachePhotoFolder() + UUID.randomUUID().toString()+".jpg";
		FileHelper.copyFile(cameraphotoPath, filePath);
		// The SerializableLatLng goes in as an event parameter so onEventRunEnd can read it back
		// with findParam. This plugin is added as a listener so it receives the upload's end.
		mActivity.pushEvent(
				WQEventCode.HTTP_PostFile, 
				"3",
				cameraphotoPath,
				new SerializableLatLng(mLocationProvider.getLat(),
						mLocationProvider.getLng(),
						mLocationProvider.getLocation())).addEventListener(this);
	}
	
	private String getCachePhotoFolder(){
		return SystemUtils.getExternalCachePath(mActivity)+File.separator+"cm"+File.separator;
	}

	@Override
	public void onEventRunEnd(Event event) {
		// Only upload events are handled here; set-photo results arrive in onHandleEventEnd
		// instead.
		if (event.getEventCode() == WQEventCode.HTTP_PostFile) {
			if (event.isSuccess()) {
				String fileName = event.findReturnParam(String.class);
				SerializableLatLng latLng = event.findParam(SerializableLatLng.class);
				JSONArray ja = new JSONArray();
				JSONObject jo = new JSONObject();
				try {
					jo.put("location", latLng.getLocation());
					jo.put("lat", latLng.getLat());
					jo.put("lng", latLng.getLng());
					jo.put("pic", fileName);
					ja.put(jo);
					mActivity.pushEvent(ClientManageUtils.getUrlProvider(WUtils.getFunId(mActivity)).ClientManageSetPhoto,
							new HttpMapValueBuilder()
									.put("id", mId)
									.put("add_pics", ja.toString())
									.build());
				} catch (Exception e) {
					// If building the JSON fails, the error is printed and no add request is sent.
					e.printStackTrace();
				}
				
			}else{
				ToastManager.getInstance(mActivity).show(R.string.toast_upload_file_fail);
			}
		}
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if (event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(mActivity)).ClientManageSetPhoto)) {
			if(event.isSuccess()){
				mIsChanged = true;
				HashMap<String, Object> params = event.findParam(HashMap.class);
				// Tells an add from a delete by the request parameters: add_pics present means an
				// add, anything else is treated as a delete.
				if (params.containsKey("add_pics")) {
					ToastManager.getInstance(mActivity).show(R.string.toast_add_success);
				}else{
					ToastManager.getInstance(mActivity).show(R.string.toast_delete_success);
				}
				if (mOnPhotoEventListener != null) {
					mOnPhotoEventListener.onPhotoChanged(event);
				}
				if (mListener != null) {
					// The list passed on is the "pics" list parsed by the runner registered in
					// onAttachActivity.
					mListener.onItemPicsChanged(event.findReturnParam(List.class));
				}
			}
		}
	}
	
	public interface OnPhotoEventListener{
		void onPhotoChanged(Event event);
	}
	
	public interface OnItemPicsChangeListener{
		/**
		 * 现场照相或者删除照片事件成功会调用
		 * @param picInfos
		 */
		void onItemPicsChanged(List<ClientManage.PicInfo> picInfos);
	}
}
