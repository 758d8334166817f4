package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.content.Context;
import android.view.View;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.UploadFileHandler;
import com.garbenor.waiqing.activity.LookPhotosActivity2;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.IdPluginCallback;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.ui.XUploadFileActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.UploadFileSubmitIntercepter;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A photo fill item: add by camera, remove, view; on submit the photos are uploaded and their urls sent as an array
 */
public class PhotoFillItemHandler extends ActivityPlugin<FillActivity> implements IdPluginCallback,
		FillActivity.InfoItemLaunchProvider,
		FillActivity.FillDataContextHttpValueProvider,
		FillActivity.SetDataContextIdPlugin,
		FillActivity.CheckShowCancelFillDialogPlugin,
		FillActivity.CheckFillChangePlugin,
		FillActivity.GetPhotoInfoPlugin,
		DataContextEmptyChecker,
		BaseActivity.ChoosePictureEndPlugin,
		EditAdapterWrapper.OnDelListener,
		GridAdapterWrapper.OnGridItemClickListener,
		UploadFileSubmitIntercepter.UploadFilePluginEx{
	
	/**
	 * Another way to choose photos than the camera; it calls {@link PhotoFillItemHandler#addChoosePics} when done
	 */
	public interface ChoosePictureProvider{
		public void onChoosePicture(FillActivity activity,PhotoFillItemHandler handler);
	}
	
	private String mId;
	private String mHttpKey;
	private int mMaxCount = 9;
	private boolean mChoosing;
	private boolean mPhotoChanged;
	private List<String> mPhotos = new ArrayList<String>();
	private XUploadFileActivityPlugin mUploadHelper;
	
	@Override
	public void pluginRegistered(String id) {
		mId = id;
		if(mHttpKey == null){
			mHttpKey = id;
		}
		mUploadHelper = UploadFileSubmitIntercepter.register(mActivity).getUploadHelper();
	}
	
	public String getId(){
		return mId;
	}
	
	public PhotoFillItemHandler setHttpKey(String key){
		mHttpKey = key;
		return this;
	}
	
	public String getHttpKey(){
		return mHttpKey;
	}
	
	public PhotoFillItemHandler setMaxCount(int maxCount){
		mMaxCount = maxCount;
		return this;
	}
	
	@Override
	public List<String> getPhotos(){
		return mPhotos;
	}
	
	public String getPhotoUrl(String path){
		return mUploadHelper == null ? null : mUploadHelper.getUrl(path);
	}
	
	public void setPhotoChanged(boolean changed){
		mPhotoChanged = changed;
	}
	
	/**
	 * Chooses (takes) a photo
	 */
	public void requestChoosePicture(){
		if(mPhotos.size() >= mMaxCount){
			return;
		}
		FunctionConfiguration fc = mActivity.getFunctionConfiguration();
		if(fc != null && fc.getChoosePictureProvider() != null){
			fc.getChoosePictureProvider().onChoosePicture(mActivity, this);
		}else{
			mChoosing = true;
			mActivity.launchCameraPhoto(false);
		}
	}

	@Override
	public void onLaunch(FillActivity.InfoItemLaunchInfo launchInfo, com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem infoItem,
			View childView, FillActivity activity) {
		requestChoosePicture();
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper wrapper, View view, int position) {
		if(position >= mPhotos.size()){
			requestChoosePicture();
		}else{
			lookPhotos(view.getContext(), mPhotos.get(position));
		}
	}
	
	protected void lookPhotos(Context context,String current){
		if(context instanceof android.app.Activity){
			LookPhotosActivity2.launch((android.app.Activity)context, current, new ArrayList<String>(mPhotos));
		}
	}

	@Override
	public void onPictureChoosed(String path, String url) {
		if(mChoosing){
			mChoosing = false;
			if(!mPhotos.contains(path)){
				mPhotos.add(path);
			}
			onPhotoChanged();
		}
	}
	
	public void setChoosePics(List<String> paths){
		mPhotos.clear();
		mPhotos.addAll(paths);
		onPhotoChanged();
	}
	
	public void addChoosePics(List<String> paths){
		for(String path : paths){
			if(!mPhotos.contains(path) && mPhotos.size() < mMaxCount){
				mPhotos.add(path);
			}
		}
		onPhotoChanged();
	}
	
	public void removePics(List<String> paths){
		mPhotos.removeAll(paths);
		onPhotoChanged();
	}
	
	public void replacePhotos(Collection<String> photos){
		setChoosePics(new ArrayList<String>(photos));
	}
	
	@Override
	public void onDelClickListener(Object obj) {
		if(obj instanceof String){
			List<String> paths = new ArrayList<String>();
			paths.add((String)obj);
			removePics(paths);
		}
	}
	
	protected void onPhotoChanged(){
		mPhotoChanged = true;
		onSetDataContext();
	}
	
	protected void onSetDataContext(){
		DataContext dc = mActivity.getDataContext(getId());
		if(dc == null){
			dc = new DataContext("", "");
		}
		PhotoFieldsItem.buildFindResult(dc, mPhotos);
		mActivity.setDataContextUpdateUI(getId(), dc);
	}

	@Override
	public void onHandleFindResult(String id, DataContext dc) {
		List<String> photos = PhotoFieldsItem.getPhotos(dc);
		if(photos != mPhotos){
			mPhotos.clear();
			mPhotos.addAll(photos);
		}
	}
	
	public JSONArray buildPhotoJsonArray(){
		JSONArray ja = new JSONArray();
		for(String path : mPhotos){
			if(path.startsWith("http") || mActivity.isBuildingOffline()){
				ja.put(path);
			}else{
				String url = getPhotoUrl(path);
				ja.put(url == null ? path : url);
			}
		}
		return ja;
	}

	@Override
	public void onBuildFillHttpValue(String id, DataContext dc, Propertys dest) {
		dest.put(getHttpKey(), buildPhotoJsonArray());
	}

	@Override
	public Collection<UploadFileHandler.FileInfo> getUploadFiles() {
		List<UploadFileHandler.FileInfo> files = new ArrayList<UploadFileHandler.FileInfo>();
		for(String path : mPhotos){
			if(!path.startsWith("http")){
				files.add(new UploadFileHandler.FileInfo(path, "3"));
			}
		}
		return files;
	}

	@Override
	public boolean onCheckEmpty(DataContext dc) {
		return PhotoFieldsItem.isEmpty(dc);
	}

	@Override
	public boolean onCheckShowCancelFillDialog() {
		return mPhotos.size() > 0;
	}

	@Override
	public boolean onCheckFillChange() {
		return mPhotoChanged;
	}

	@Override
	public int getPhotoCount() {
		return mPhotos.size();
	}
}
