/*
 * Adds a scan-card action to an activity and turns a photo of a card into recognized text lines. A
 * tab button or requestScan opens the camera, and onPictureChoosed compresses the photo. It then
 * shows a ScanningDialog and uploads the file through the inner ScanFileActivityPlugin. When the
 * upload finishes, the image URL is posted as a word-recognition event, and the returned words go
 * to ScanSelectInfoActivity. The map that activity returns reaches OnScanImportListener in
 * onActivityResult. mIsInterrupt is the state shared with the dialog: it is cleared when a scan
 * starts and set when the upload fails or recognition returns, which lets the dialog close.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleIdRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.UploadFileHandler;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.ui.clientmanage.scan.ScanSelectInfoActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanImportActivityPlugin extends ActivityPlugin<BaseActivity>
		implements TabButtonClickActivityPlugin,BaseActivity.ChoosePictureEndPlugin,
		DialogInterface.OnClickListener ,ScanningDialog.InterruptCallback,UploadFileHandler.OnUploadListener{

	/**
	 * Used both as the tab item id and as the id matched in onTabButtonClicked.
	 */
	private static final String BUTTON_ID = "scan_import";
	
	private TabButtonAdapter mTabButtonAdapter;
	/**
	 * Zero means unset; onAttachActivity replaces it with the default scan label.
	 */
	private int mNameId;
	private boolean mChangeBtnTextAfterImport = true;
	/**
	 * Called without a null check in onActivityResult, so it must be set before a scan result can
	 * arrive in a FillActivity.
	 */
	private OnScanImportListener mListener;
	
	/**
	 * Polled by ScanningDialog through isInterrupt at the end of each animation cycle.
	 */
	private boolean mIsInterrupt = false;
	private ScanningDialog mScanningDialog;
	
	/**
	 * Set after the camera is launched, so onPictureChoosed only handles pictures this plugin
	 * asked for; it is cleared once the picture is taken in.
	 */
	private boolean isLaunchForScan = false;//扫描触发
	private ScanFileActivityPlugin mUploadHelper;
	/**
	 * Local path of the last uploaded photo, used to look up its remote URL and to drop that
	 * mapping after recognition.
	 */
	private String mToUploadFilePath;

    //扫描结果是否已导入数据
    private boolean isScanCardHasData = false;

	
	/**
	 * The adapter may be null; then no tab button is added, but requestScan still works.
	 */
	public ScanImportActivityPlugin(TabButtonAdapter adapter){
		mTabButtonAdapter = adapter;
	}
	
	public static String getBtnId(){
		return BUTTON_ID;
	}
	
	/**
	 * The setters return this so they can be chained before the plugin is attached.
	 */
	public ScanImportActivityPlugin setNameId(int nameId){
		mNameId = nameId;
		return this;
	}
	
	public ScanImportActivityPlugin setChangeBtnTextAfterImport(boolean change){
		mChangeBtnTextAfterImport = change;
		return this;
	}
	
	public ScanImportActivityPlugin setOnScanImportListener(OnScanImportListener listener){
		mListener = listener;
		return this;
	}
	
	/**
	 * The upload helper is registered before this plugin, and the recognition event runner is
	 * registered here so the pushEvent in onUploadFinish has a runner for that path.
	 */
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		if(mNameId == 0){
			mNameId = R.string.clientmanage_scan_vcard;
		}
		if(mTabButtonAdapter != null){
			mTabButtonAdapter.addItem(BUTTON_ID, mNameId, R.drawable.tab2_btn_scan);
		}

		mUploadHelper = new ScanFileActivityPlugin(this);
		// Progress text is turned off, so onUploadProgress never changes the progress dialog text.
		mActivity.registerPlugin(mUploadHelper.setShowProgress(false));

		
		mActivity.registerPlugin(this);
		
		AndroidEventManager.getInstance()
		.registerEventRunner("/common/baseData/wordRecognition", new SimpleIdRunner("/common/baseData/wordRecognition"));
	}
	
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter tabButtonAdapter,
			TabButtonAdapter.TabButtonInfo tabButtonInfo) {
		// Only this plugin's own button is consumed; other ids return false so other handlers can
		// take them.
		if(tabButtonInfo.getId().equals(BUTTON_ID)){
			requestScan();
			return true;
		}
		return false;
	}
	
	public void requestScan(){
		mActivity.launchCameraPhoto(false);
		isLaunchForScan = true;
	}
	
	/**
	 * Callback for every chosen picture; the isLaunchForScan guard ignores pictures that other
	 * code requested.
	 */
	@Override
	public void onPictureChoosed(String filepath, String orgPath) {
		if(isLaunchForScan){
			// Source and target are the same path, so the file is recompressed in place with 1024,
			// 1024 limits before upload.
			SystemUtils.compressBitmapFile(filepath, filepath,1024, 1024);

				List<UploadFileHandler.FileInfo> list = new ArrayList<UploadFileHandler.FileInfo>();
				// Both flags are reset before the dialog shows, so the dialog's first end-of-cycle
				// check sees a running scan.
				mIsInterrupt = false;
      isScanCardHasData = false;
				mScanningDialog = ScanningDialog.newInstance(mActivity, ScanImportActivityPlugin.this);
		 		mScanningDialog.show();

				isLaunchForScan = false;
				// A one-file list; the path is also kept in mToUploadFilePath for onUploadFinish.
				list.add(new UploadFileHandler.FileInfo(filepath,"3"));
				mToUploadFilePath = filepath;
				mUploadHelper.setFileInfo(list);
				mUploadHelper.requestUpload();
		}
	}
	
	/**
	 * Handles the retry dialog shown on failure: the positive button only closes it, and any other
	 * button reopens the camera and re-arms isLaunchForScan.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE){
			dialog.dismiss();
		}else{
			dialog.dismiss();
			mActivity.launchCameraPhoto(false);
			isLaunchForScan = true;
		}
	}
	
	@Override
	public boolean isInterrupt() {
		return mIsInterrupt;
	}
	
	/**
	 * Acts only on REQUEST_CODE_SCAN_CARD with RESULT_OK and only when the host is a FillActivity;
	 * a null or empty map is ignored and isScanCardHasData stays false.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == ClientManageFillActivity.REQUEST_CODE_SCAN_CARD){
			if(resultCode == Activity.RESULT_OK){
				if(mActivity instanceof FillActivity){
					@SuppressWarnings("unchecked")
					HashMap<String,Propertys> property = (HashMap<String,Propertys>)
								data.getSerializableExtra("default_values");
					if(property != null && !property.isEmpty()){
						mListener.onScanImported(property);
						isScanCardHasData = true;
					}
				}
			}
		}
	}
	
	
	/**
	 * Non-static, so its callbacks update the outer mIsInterrupt and can pass the outer plugin as
	 * the retry dialog's click listener; everything else is forwarded to one UploadFileHandler.
	 */
	public class ScanFileActivityPlugin extends ActivityPlugin<BaseActivity>{
		
		private UploadFileHandler mUploadFileHandler;
		private boolean mShowProgress = false;

		/**
		 * l receives onUploadFinish; the extra listener below drives the progress dialog and
		 * handles failure.
		 */
		public ScanFileActivityPlugin(final UploadFileHandler.OnUploadListener l){
			mUploadFileHandler = new UploadFileHandler(l);
			mUploadFileHandler.setOnUploadExListener(new UploadFileHandler.OnUploadExListener() {
				
				@Override
				public void onUploadOne(String path) {

				}
				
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
				public void onUploadFail() {

					// Stops the scanning animation after its current cycle. With no network a tip
					// is shown; otherwise a retry dialog whose clicks go to the outer onClick.
					mIsInterrupt = true;
	    			if(!SystemUtils.isNetworkAvailable(mActivity)){
	    				mActivity.getBaseScreen().showNetworkErrorTip();
	    			}else{
						WUtils.showBtnReverseDialog(mActivity, R.string.clientmanage_scan_vcard_redo,
								R.string.cancel, R.string.clientmanage_scan_vcard_failed, ScanImportActivityPlugin.this);
	    			}
	    			mActivity.dismissXProgressDialog();
				}
				
				@Override
				public void onUploadEnd() {
	    			mActivity.dismissXProgressDialog();
				}
			});
		}
		
		public void setOnUploadListener(UploadFileHandler.OnUploadListener listener){
			mUploadFileHandler.setOnUploadListener(listener);
		}
		
		public void setOnBitmapErrorListener(UploadFileHandler.OnBitmapErrorListener listener){
			mUploadFileHandler.setOnBitmapErrorListener(listener);
		}
		
		public ScanFileActivityPlugin setShowProgress(boolean b){
			mShowProgress = b;
			return this;
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// The listener is cleared before the upload is cancelled when the activity is
			// destroyed.
			setOnUploadListener(null);
			cancelUpload();
		}
		
		public void cancelUpload(){
			mUploadFileHandler.cancelUpload();
		}
		
		public void setFileInfo(Collection<UploadFileHandler.FileInfo> filePaths){
			mUploadFileHandler.setFileInfo(filePaths);
		}
		
		public void removeUrl(String filePath){
			mUploadFileHandler.removeUrl(filePath);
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
		
		public String getUrl(String filePath){
			return mUploadFileHandler.getUrl(filePath);
		}
		
		public String getThumbUrl(String filePath){
			return mUploadFileHandler.getThumbUrl(filePath);
		}
		
		public int getUploadCount(){
			return mUploadFileHandler.getUploadCount();
		}
		
		public int getTotalCount(){
			return mUploadFileHandler.getTotalCount();
		}
	}
	
	/**
	 * With no path recorded, nothing was uploaded by this plugin, so only the interrupt flag is
	 * set to stop the dialog.
	 */
	@Override
	public void onUploadFinish() {
		if(mToUploadFilePath != null){
			mActivity.pushEvent("/common/baseData/wordRecognition", new HttpMapValueBuilder()
				.put("img_url", mUploadHelper.getUrl(mToUploadFilePath))
				.build())
			.addEventListener(new EventManager.OnEventListener() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public void onEventRunEnd(Event event) {

					// Set on every outcome, so the scanning dialog closes at the end of its
					// current cycle.
					mIsInterrupt = true;//扫描接口调用完成
    				if(event.isEventCode("/common/baseData/wordRecognition")){
    					
    					if(event.isSuccess()){
    						try{
    							if(mToUploadFilePath != null){
	    							mUploadHelper.removeUrl(mToUploadFilePath);
	    						}
	    						// Expects a list array of objects with a words string; a missing
	    						// key throws, and the catch below only prints it. Example: list
	    						// [{"words":"Tel"},{"words":"Acme"}] gives ll ["Tel","Acme"].
	    						JSONObject js = event.findReturnParam(JSONObject.class);
								ArrayList<String> ll = new ArrayList<String>();

								JSONArray jsonArray = js.getJSONArray("list");
								for (int i = 0; i < jsonArray.length(); i++) {
									ll.add(jsonArray.getJSONObject(i).getString("words"));
								}

	    						if(!WUtils.isCollectionEmpty(ll)){
									// When scanning from within ScanSelectInfoActivity, its
									// adapter is refreshed in place: the words are sorted,
									// ["Tel","Acme"] becomes ["Acme","Tel"], and then all are
									// selected.
									if(mActivity instanceof ScanSelectInfoActivity){
		    							ScanSelectInfoActivity infoActivity = (ScanSelectInfoActivity) mActivity;
		    							Collections.sort(ll);
		    							infoActivity.getScanSelectAdapter().clearSelectItem();
		    							infoActivity.getScanSelectAdapter().replaceAll(ll);
		    							infoActivity.getScanSelectAdapter().addAllSelectItem(ll);
									}else{
		    							Bundle bundle = new Bundle();
		    							bundle.putAll(bundle);
		    							bundle.putStringArrayList("clientmanage_scan_data", ll);
										// The chosen fields come back through onActivityResult
										// under the same request code.
										SystemUtils.launchActivityForResult(mActivity, ScanSelectInfoActivity.class, bundle, ClientManageFillActivity.REQUEST_CODE_SCAN_CARD);
									}
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}else{
							// A failed recognition event offers the same retry dialog as a failed
							// upload.
							WUtils.showBtnReverseDialog(mActivity, R.string.clientmanage_scan_vcard_redo,
									R.string.cancel, R.string.clientmanage_scan_vcard_failed,
									ScanImportActivityPlugin.this);
	    				}
	    			 
	    			}
				}
			});
		}else{
			mIsInterrupt = true;
		}
	}


    /**
     * Ready-made listener that opens the fill screen for mFunId with the scanned map as
     * default_values; subclasses can override onInitBundle to add extras or return false to skip
     * the launch.
     */
    public static class LaunchFillImportListener implements ScanImportActivityPlugin.OnScanImportListener{

        private String mFunId;
        private android.app.Activity mActivity;

        public LaunchFillImportListener(String funId,Activity activity){
            mActivity = activity;
            mFunId = funId;
        }

        @Override
        public void onScanImported(HashMap<String, Propertys> propertys) {
            Bundle bundle = new Bundle();
            if(onInitBundle(bundle)){
                bundle.putSerializable("default_values", propertys);
                FunUtils.launchFillActivity(mActivity, mFunId, bundle);
            }
        }
        protected boolean onInitBundle(Bundle bundle){
            return true;
        }
    }
	
	public interface OnScanImportListener{
		public void onScanImported(HashMap<String,Propertys> propertys);
	}
}
