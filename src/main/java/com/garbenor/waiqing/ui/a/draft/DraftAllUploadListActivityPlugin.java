/*
 * Adds an "upload all drafts" button to the bottom tab bar of a draft list screen and drives the
 * batch upload of every listed draft. Just before drafts load, it registers a result listener with
 * DraftUploadManager for the current function, reads the add URL, installs the button and creates
 * a progress handler that rewrites the button label. A click loads the custom field definitions if
 * they are not cached yet, then asks for confirmation before queueing each adapter item. Off Wi-Fi
 * that confirmation includes an estimated data size. The button is shown only while the list is
 * non-empty and nothing is uploading for the function, and item clicks are swallowed during an
 * upload.
 */
package com.garbenor.waiqing.ui.a.draft;

import android.content.DialogInterface;
import android.view.View;

import com.garbenor.adapter.Hideable;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.Listener;
import com.garbenor.core.ProgressListener;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.HideableListener;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsGroup;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.File;
import java.util.List;

public class DraftAllUploadListActivityPlugin extends ActivityPlugin<BaseActivity> 
	implements DraftManager.DraftLoadPreActivityPlugin{

	/**
	 * Null until a custom field load succeeds. The click handler uses null to decide whether to
	 * load first, and the size estimate in requestUpload iterates these fields.
	 */
	private List<CustomFields> mCustomFields;
	/**
	 * Add endpoint from the function's URL provider, set in onPreLoadDrafts and passed to every
	 * upload request.
	 */
	private String mUrl;
	
	/**
	 * May be null, in which case doUpload falls back to a handler created by the function
	 * configuration.
	 */
	private DraftHandler mDraftHandler;
	private SetBaseAdapter<BaseItem> mDraftAdapter;
	
	private DraftAllUploadProgressHandler mDraftAllUploadProgressHandler;
	
	/**
	 * Called by DraftUploadManager with upload results for this function. It shows a success toast
	 * or the manager's notice text, then recomputes button visibility because a finished upload
	 * can make the button available again.
	 */
	private Listener<DraftUploadManager.StatisticInfo> mNotifyUIProvider = new Listener<DraftUploadManager.StatisticInfo>() {
		
		@Override
		public void onListenCallback(final DraftUploadManager.StatisticInfo info) {
			if(info.bSuccess){
				ToastManager.getInstance().show(R.string.draft_upload_success);
			}else{
				ToastManager.getInstance().show(info.notifyText);
			}
			checkButtonEnable();
		}

	};
	
	public DraftAllUploadListActivityPlugin(DraftHandler draftHandler,SetBaseAdapter<BaseItem> adapter){
		mDraftHandler = draftHandler;
		mDraftAdapter = adapter;
	}
	
	/**
	 * The returned listener shows or hides the upload-all button to follow the hideable's
	 * visibility; checkButtonEnable can later override that state.
	 */
	public HideableListener getHideableListener(){
		return new HideableListener() {
			
			@Override
			public void onHideableChanged(Hideable hideable, boolean visible) {
				TabButtonAdapter adapter = WUtils.initBottomTabUI(mActivity);
				adapter.showItem(R.string.draft_all_upload, visible);
			}
		};
	}
	
	/**
	 * The progress handler is created after the button is added because its constructor reports
	 * progress at once when an upload is already running, and mProgressListener looks that button
	 * up.
	 */
	@Override
	public void onPreLoadDrafts(BaseActivity activity) {
		final FunctionConfiguration function = FunctionManager.getFunctionConfiguration(WUtils.getFunId(mActivity));
		DraftUploadManager.getInstance().setNotifyUIProvider(function.getFunId(), mNotifyUIProvider);
		mUrl = function.getUrlProvider().getAdd();
		addDraftAllUpload();
		
		mDraftAllUploadProgressHandler = new DraftAllUploadProgressHandler(mActivity, 
				mProgressListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DraftUploadManager.getInstance().removeNotifyUIProvider(
				WUtils.getFunId(mActivity), mNotifyUIProvider);
		DraftUploadManager.getInstance().setUploadingNotification(
				WUtils.getFunId(mActivity));
	}
	
	private void addDraftAllUpload(){
		TabButtonAdapter adapter = WUtils.initBottomTabUI(mActivity);
		adapter.addItem(new TabButtonAdapter.TabButtonInfo(R.string.draft_all_upload, R.drawable.tab2_btn_upload2)
			.setClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String funId = WUtils.getFunId(mActivity);
					// The "get" id tag stops duplicate loads while one is in flight. It is cleared
					// only on failure, and after a success mCustomFields is set, so later clicks
					// go straight to requestUpload.
					if(mCustomFields == null){
						if(mActivity.getIdTag("get") == null){
							mActivity.setIdTag("get", true);
							mActivity.showXProgressDialog();
							Event e = CustomFieldsManager.getInstance().loadCustomFields(
									funId, mActivity.getIntent().getStringExtra("templateId"), mCustomFieldsListener);
							mActivity.manageEventListener(e, mCustomFieldsListener);
						}
					}else{
						requestUpload();
					}
				}
			}));
		
		// Rechecks visibility whenever the item count changes, for example when the last draft
		// leaves the list.
		mDraftAdapter.registerItemObserver(new SetBaseAdapter.ItemObserver() {
			
			@Override
			public void onItemCountChanged(SetBaseAdapter<?> adapter) {
				checkButtonEnable();
			}
		});
		// Returning true consumes item clicks while this function has an upload running, so drafts
		// cannot be opened mid-upload.
		mDraftAdapter.setOnItemClickIntercepter(new SetBaseAdapter.OnItemClickIntercepter<BaseItem>() {
			
			@Override
			public boolean onInterceptItemClick(BaseItem item) {
				if(DraftUploadManager.getInstance().hasUploading(WUtils.getFunId(mActivity))){
					return true;
				}
				return false;
			}
		});
		checkButtonEnable();
	}
	
	/**
	 * Shows the button only with at least one draft and no running upload for this function;
	 * otherwise hides it so a second batch cannot be started.
	 */
	private void checkButtonEnable(){
		if(!mDraftAdapter.isEmpty() && !DraftUploadManager.getInstance().hasUploading(WUtils.getFunId(mActivity))){
			TabButtonAdapter.initBottomTabUI(mActivity).showItem(R.string.draft_all_upload);
		}else{
			TabButtonAdapter.initBottomTabUI(mActivity).hideItem(R.string.draft_all_upload);
		}
	}
	
	private void requestUpload(){
		if(SystemUtils.isWifi(XApplication.getApplication())){
			mActivity.showYesNoDialog(R.string.draft_all_upload_dialog_msg, new PositveButtonDialogClickListener() {
				
				@Override
				public void onPositiveButtonClicked(DialogInterface dialog) {
					doUpload();
				}
			});
		}else{
			// Estimate: each draft's property JSON as default-charset bytes, plus the file length
			// of every local photo (path not starting with "http") in in-use photo fields.
			// Example: two drafts with 500-byte JSON, one holding a 200,000-byte local photo,
			// gives 201,000 bytes. An empty list shows no dialog.
			final List<BaseItem> list = mDraftAdapter.getAllItem();
			if(list.size() > 0){
				long totalBytes = 0;
				for(BaseItem item : list){
					byte[] bytes = item.mPropertys.getJSONObject().toString().getBytes();
					totalBytes += bytes.length;
					
					// mCustomFields is non-null here because requestUpload is reached only after
					// the fields were loaded.
					for(CustomFields cf : mCustomFields){
						if(cf.is_use && cf.hasPhotoType()){
							DraftUploadManager.PhotoProvider provider = CustomFieldsManager.getInstance().createPhotoProvider(cf);
							if(provider != null){
								List<String> listPhoto = provider.getPhotos(cf.name, item.mPropertys);
								if(WUtils.isCollectionEmpty(listPhoto) == false){
									for(String path : listPhoto){
										if(path.startsWith("http") == false){
											totalBytes += new File(path).length();
										}
									}
								}
							}
						}
					}
				}
				mActivity.showYesNoDialog(WUtils.getString(R.string.draft_all_upload_data_tip_msg, 
						WUtils.formatDataOfFlow(totalBytes)), new PositveButtonDialogClickListener() {
					
					@Override
					public void onPositiveButtonClicked(DialogInterface dialog) {
						doUpload();
					}
				});
			}
		}
	}
	
	/**
	 * Uses the injected handler or, failing that, one from the configuration when it has a draft
	 * class; otherwise the handler stays null.
	 */
	private void doUpload(){
		String funId = WUtils.getFunId(mActivity);
		DraftHandler handler = mDraftHandler;
		if(handler == null){
			FunctionConfiguration configuration = FunctionManager.getFunctionConfiguration(funId);
			Class<?> clazz = configuration.getDraftClass();
			if(clazz != null && handler == null){
				handler = configuration.createDraftHandler();
			}
		}
		List<BaseItem> list = mDraftAdapter.getAllItem();
		// Resets progress to the batch size before queueing so finish callbacks count against the
		// new total.
		mDraftAllUploadProgressHandler.setUploadStart(list.size());
		for(BaseItem item : list){
			DraftUploadManager.getInstance().requestUpload(funId, mUrl, item, handler, mCustomFields);
		}
		
		// Rechecks the button now that the requests are queued.
		checkButtonEnable();
	}
	
	/**
	 * On success, caches the field definitions and continues into requestUpload. On failure,
	 * clears the "get" tag so the next click retries, and shows the disconnect toast.
	 */
	private EventManager.OnEventListener mCustomFieldsListener = new EventManager.OnEventListener() {
		
		@Override
		public void onEventRunEnd(Event event) {
			mActivity.dismissXProgressDialog();
			if(event.isSuccess()){
				
				CustomFieldsGroup group = event.findReturnParam(CustomFieldsGroup.class);
				mCustomFields = group.mCustomFields;
				requestUpload();
			}else {
				mActivity.setIdTag("get", null);
				ToastManager.getInstance().show(R.string.toast_disconnect);
			}
		}
	};
	
	/**
	 * When progress equals total, the label reverts to the plain name. Otherwise it shows the
	 * one-based index of the item in progress, e.g. 0 finished of 3 formats the progress string
	 * with 1 and 3.
	 */
	private ProgressListener mProgressListener = new ProgressListener() {
		
		@Override
		public void onProgress(int progress, int total) {
			TabButtonAdapter adapter = 
					WUtils.initBottomTabUI(mActivity);
			TabButtonAdapter.TabButtonInfo info = adapter.findTabButtonInfo(R.string.draft_all_upload);
			if(progress == total){
				info.mName = WUtils.getString(R.string.draft_all_upload);
			}else{
				info.mName = WUtils.getString(R.string.draft_upload_progress, progress + 1,total);
			}
			adapter.notifyDataSetChanged();
		}
	};
}
