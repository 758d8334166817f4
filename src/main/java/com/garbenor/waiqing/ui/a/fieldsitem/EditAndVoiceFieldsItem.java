/*
 * Provides a fill-form field that combines free text with one optional recorded voice clip.
 * onBuildFillItem creates one FillActivityPlugin and uses it as the text watcher, record listener,
 * delete-click listener and per-id hook. It hands that plugin and its RecordViewHelper to
 * EditAndVoiceViewProvider, which draws the row. Typing and finished recordings both write into
 * the activity's DataContext for this id: the text becomes its id and showString, and the clip
 * becomes a VoiceInfo item. On submit the text goes under the field id and the clip under "voice"
 * as a url/time JSON object, the same shape setSimpleValuesDataContextCreator reads back.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.RecordViewHelper;
import com.garbenor.mediarecord.AsyncMediaRecorder;
import com.garbenor.parse.AmrParse;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.UploadFileHandler;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.XUploadFileActivityPlugin;
import com.garbenor.waiqing.ui.a.draft.DraftManager;
import com.garbenor.waiqing.ui.a.fieldsitem.view.GraySeperatorViewProviderWrapper;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class EditAndVoiceFieldsItem extends FieldsItem{

	/**
	 * One playback plugin shared by every voice field of the activity. It is set in
	 * onBuildFillItem, so getView and the delete click depend on that having run first.
	 */
	private SimplePlayVoiceActivityPlugin mPlayVoiceActivityPlugin;
	/**
	 * When true, getView skips its one-time width calculation. It starts from the activity's
	 * "calculateMinWidth" tag and becomes true once the calculation runs.
	 */
	private boolean mCalculatedMinWidth;
	/**
	 * Property key for the voice JSON, used both when rebuilding values and when building the
	 * submit values.
	 */
	private String mVoiceHttpKey = "voice";
	
	public EditAndVoiceFieldsItem(String id) {
		super(id);
	}
	
	/**
	 * Installs a creator that rebuilds the DataContext from stored values. The text under the
	 * field id becomes both id and display string, and the "voice" object is parsed through
	 * VoiceInfo's url/time keys. Returns this for chaining.
	 */
	public EditAndVoiceFieldsItem setSimpleValuesDataContextCreator(){
		setValuesDataContextCreator(new ValuesDataContextCreator(){
			@Override
			public DataContext createDataContext(Propertys p) {
				String text = p.getStringValue(getId());
				DataContext dc = new DataContext(text, text);
				
				JSONObject json = p.getJSONObject(mVoiceHttpKey);
				if(json != null){
					try{
						VoiceInfo info = JsonParseUtils.buildObject(VoiceInfo.class, json);
						// A voice object with an empty url is dropped, so the field counts as
						// having no clip. A parse exception leaves a text-only DataContext.
						if(!TextUtils.isEmpty(info.path)){
							dc.setItem(info);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				return dc;
			}
		});
		return this;
	}

	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		FillActivityPlugin plugin = new FillActivityPlugin();
		// The player is looked up by a tag named after its class, so several fields on one
		// activity register and reuse a single instance.
		mPlayVoiceActivityPlugin = (SimplePlayVoiceActivityPlugin) activity.getTag(SimplePlayVoiceActivityPlugin.class.getName());
		if(mPlayVoiceActivityPlugin == null){
			mPlayVoiceActivityPlugin = new SimplePlayVoiceActivityPlugin();
			activity.registerPlugin(mPlayVoiceActivityPlugin);
			activity.setTag(SimplePlayVoiceActivityPlugin.class.getName(), mPlayVoiceActivityPlugin);
		}
		mCalculatedMinWidth = activity.getTag("calculateMinWidth") != null;
		// The same plugin serves as the row's click listener and as the edit text watcher, so both
		// delete clicks and typing land in its methods.
		new FillActivity.FillItemBuilder(buildFillInfoItem(activity.getItemUIType())
				.viewProvider(new GraySeperatorViewProviderWrapper(new EditAndVoiceViewProvider(activity, plugin.mHelper, plugin)))
					.addEditTextWatcher(plugin), getFillInfoBuilder())
					.build(adapter, activity);
		activity.addIgoneDraftId(getId());
		activity.registerIdPlugin(getId(), plugin);
	}
	
	/**
	 * Returns null when there is no DataContext or when it carries no VoiceInfo.
	 */
	public VoiceInfo getVoiceInfo(DataContext dc){
		if(dc != null){
			return dc.getItem(VoiceInfo.class);
		}
		return null;
	}
	
	/**
	 * Per-field controller that owns its own recorder helper and upload helper. The temp voice
	 * folder and the player are shared with the activity's other voice fields.
	 */
	private class FillActivityPlugin extends ActivityPlugin<FillActivity> implements TextWatcher, RecordViewHelper.OnRecordListener, 
		UploadFileSubmitIntercepter.UploadFilePluginEx,DataContextEmptyChecker,FillActivity.CheckFillChangePlugin,FillActivity.CheckShowCancelFillDialogPlugin,
		FillActivity.FillDataContextHttpValueProvider, View.OnClickListener{
		
		RecordViewHelper mHelper = new RecordViewHelper();
		XUploadFileActivityPlugin mUploadHelper;

		@Override
		protected void onAttachActivity(FillActivity activity) {
			super.onAttachActivity(activity);
			mHelper.setOnRecordListener(this);
			// The cancel handler always answers false, so no touch gesture cancels a recording in
			// progress.
			mHelper.setDelayHandleDown(true).setCancelHandler(new RecordViewHelper.CancelHandler() {
				
				@Override
				public boolean isCancel(MotionEvent event, View talkView, View alertView) {
					return false;
				}
			}).setImageTalkResIds(R.drawable.case_image_talkstart_1,R.drawable.case_image_talkstart_2,R.drawable.case_image_talkstart_3,
					R.drawable.case_image_talkstart_4,R.drawable.case_image_talkstart_5);
			
			// Registering the upload interceptor gives access to the helper that
			// onBuildFillHttpValue uses to map local clip paths to uploaded URLs.
			mUploadHelper = UploadFileSubmitIntercepter.register(activity).getUploadHelper();
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			mHelper.onDestroy();
			// Every voice field shares the temp voice folder, so the activity tag lets only the
			// first destroyed plugin schedule the folder's deletion, off the main thread.
			if(mActivity.getTag("deleteVoiceFolder") == null){
				mActivity.setTag("deleteVoiceFolder", true);
				XApplication.runOnBackground(new Runnable() {
					
					@Override
					public void run() {
						FileHelper.deleteFolder(getVoiceTempFolderPath());
					}
				});
			}
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// TIME_RECORD_MAX is static, so the 120000 limit holds only while this screen is
			// resumed; onPause sets it back to 60000.
			AsyncMediaRecorder.TIME_RECORD_MAX = 120000;
			mHelper.onResume();
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			AsyncMediaRecorder.TIME_RECORD_MAX = 60000;
			mHelper.onPause();
		}

		@Override
		public void onBuildFillHttpValue(String key, DataContext dc,
				Propertys httpProperty) {
			// The text is always submitted. The voice JSON is added only for a clip with a
			// non-empty path.
			httpProperty.put(getId(), dc.getId());
			VoiceInfo voiceInfo = getVoiceInfo(dc);
			if(voiceInfo != null && !TextUtils.isEmpty(voiceInfo.path)){
				JSONObject json = new JSONObject();
				try {
					// A clip whose path starts with "http" keeps its URL. A local clip is copied
					// into the draft folder when building an offline draft; otherwise its path is
					// replaced by the upload helper's URL. Any exception skips the voice entry but
					// keeps the text already put.
					if(voiceInfo.path.startsWith("http")){
						json.put("url", voiceInfo.path);
					}else{
						if(mActivity.isBuildingOffline()){
							String newPath = generateVoiceDraftPath();
							FileHelper.copyFile(newPath, voiceInfo.path);
							json.put("url", newPath);
						}else{
							json.put("url", mUploadHelper.getUrl(voiceInfo.path));
						}
					}
					json.put("time", voiceInfo.second);
					httpProperty.put(mVoiceHttpKey, json);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * The draft copy is named after the field id, so saving the same draft again overwrites
		 * this field's earlier clip. Example: id "remark" gives <draftFolder>/remark.amr.
		 */
		public String generateVoiceDraftPath(){
			return DraftManager.getDraftFolder(mActivity.getBuildingDraftClass(), 
				mActivity.getBuildingDraftId()) + File.separator + getId() + ".amr"; 
		}
		
		@Override
		public Collection<UploadFileHandler.FileInfo> getUploadFiles() {
			VoiceInfo voiceInfo = getVoiceInfo(mActivity.getDataContext(getId()));
			if(voiceInfo != null){
				Collection<UploadFileHandler.FileInfo> collection = new ArrayList<UploadFileHandler.FileInfo>();
				collection.add(new UploadFileHandler.FileInfo(voiceInfo.path, "4"));
				return collection;
			}
			return null;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(final CharSequence s, int start, int before,
				int count) {
			// The text is stored as both id and showString. A missing DataContext is created so
			// the first keystroke has somewhere to go.
			final String content = s.toString();
			DataContext dc = mActivity.getDataContext(getId());
			if(dc == null){
				dc = new DataContext("");
			}
			dc.id = content;
			dc.showString = content;
			mActivity.setDataContext(getId(), dc);
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public boolean onRecordCheck() {
			return true;
		}

		@Override
		public void onRecordStarted() {
		}

		@Override
		public void onRecordFailed() {
		}

		@Override
		public void onRecordEnded(String path) {
			
			// Each recording is copied under a random UUID name into the temp voice folder. Every
			// clip keeps its own file until onDestroy clears the folder.
			DataContext dc = mActivity.getDataContext(getId());
			if(dc == null){
				dc = new DataContext("");
			}
			
			String newPath = getVoiceTempFolderPath() + UUID.randomUUID().toString() + ".amr";
			FileHelper.copyFile(newPath, path);
			
			// The cast applies before the division, so a parsed duration of 4500 gives second = 4;
			// any fraction is truncated.
			dc.setItem(new VoiceInfo(newPath,
					(int)AmrParse.parseDuration(newPath)/1000));
			mActivity.setDataContextFromChoose(getId(), dc);
		}
		
		/**
		 * The path ends with a separator, so callers append a bare file name.
		 */
		public String getVoiceTempFolderPath(){
			return SystemUtils.getExternalCachePath(mActivity) + File.separator
					+ "TempVoice" + File.separator;
		}

		@Override
		public void onClick(View v) {
			// Deleting removes only the clip and keeps the typed text. Playback stops before the
			// row switches back to the press-to-talk view.
			if(v.getId() == R.id.tvDelete){
				DataContext dc = mActivity.getDataContext(getId());
				if(dc == null){
					dc = new DataContext("");
				}
				dc.setItem(null);
				mPlayVoiceActivityPlugin.stopPlay();
				mActivity.setDataContextFromChoose(getId(), dc);
			}
		}

		@Override
		public boolean onCheckShowCancelFillDialog() {
			// The cancel-fill dialog is shown only when this field holds text or a clip.
			return !mActivity.checkEmpty(getId());
		}

		@Override
		public boolean onCheckEmpty(DataContext dc) {
			if(dc == null){
				return true;
			}
			if(TextUtils.isEmpty(dc.getId())){
				return getVoiceInfo(dc) == null;
			}
			return false;
		}

		@Override
		public boolean onCheckFillChange() {
			DataContext dc = mActivity.getDataContext(getId());
			if(dc == null){
				return false;
			}else{
				if(!TextUtils.isEmpty(dc.getId())){
					return true;
				}else{
					return getVoiceInfo(dc) != null;
				}
			}
		}
	}

	/**
	 * Draws the row. One-time setup runs only when convertView is null: recorder binding, delete
	 * listener, edit text handling and the width increment. Per-item binding runs on every call.
	 */
	private class EditAndVoiceViewProvider implements InfoItemAdapter.FillItemViewProvider{

		private FillActivity mActivity;
		private View.OnClickListener mListener;
		private RecordViewHelper mHelper;

		public EditAndVoiceViewProvider(FillActivity activity,RecordViewHelper helper,
				View.OnClickListener l) {
			mActivity = activity;
			mHelper = helper;
			mListener = l;
		}
		
		@Override
		public View getView(int index, InfoItemAdapter.InfoItem item, View convertView,
				ViewGroup parent, InfoItemAdapter adapter) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_edit_and_voice);
				SimpleViewHolder holder = SimpleViewHolder.get(convertView);
				
				View viewPressTalk = holder.findView(R.id.viewPressTalk);
				
				mHelper.onCreate(viewPressTalk);
				TextView tvDelete = (TextView) holder.findView(R.id.tvDelete);
				tvDelete.setOnClickListener(mListener);
				EditText et = (EditText) holder.findView(R.id.et);
				et.setVerticalScrollBarEnabled(true);
				mActivity.getEditTextInListViewHelper().manageEditText(et);
				mActivity.registerEditTextForClickOutSideHideIMM(et);
			
				if(!mCalculatedMinWidth){
					mCalculatedMinWidth = true;
					tvDelete.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					// Example: a 1080 px screen at density 3 gives 70dp = 210 and 40dp = 120. With
					// a 90 px delete label, (1080-210-120-90)/120 = 5 in integer division.
					int deviation = (XApplication.getScreenWidth()
							- WUtils.dipToPixel(70) - WUtils.dipToPixel(40) - tvDelete.getMeasuredWidth())/120;
					mPlayVoiceActivityPlugin.setTextViewWidthIncrement(deviation);
				}
			}
			
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			EditText et = (EditText) holder.findView(R.id.et);
			// Watchers from the item this recycled EditText last showed are removed before the new
			// text is set, and the new item's watchers are added only afterwards. So no watcher
			// fires for the rebinding, and later edits never reach the earlier item.
			WUtils.removeTextWatchers(et, (List<TextWatcher>)et.getTag());
			
			InfoItemAdapter.setInfoItemInfo(item, et);
			
			WUtils.addTextWatchers(et, item.mEditTextWatchers);
			et.setTag(item.mEditTextWatchers);
			
			// With a clip, the press-to-talk view is hidden and the player row shows the clip's
			// path and length. Without one, the press-to-talk view is shown and the player row
			// hidden.
			VoiceInfo voiceinfo = getVoiceInfo(item.mDataContext);
			if(voiceinfo == null){
				holder.show(R.id.viewPressTalk);
				holder.hide(R.id.view);
			}else{
				holder.hide(R.id.viewPressTalk);
				holder.show(R.id.view);
				View viewVoice = holder.findView(R.id.viewVoice);
				mPlayVoiceActivityPlugin.updateUI(viewVoice, voiceinfo.path, voiceinfo.second);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holds one clip. path is a local file or a remote URL, and second is its whole-second length;
	 * the fields map to the "url" and "time" JSON keys.
	 */
	private static class VoiceInfo implements Serializable{

		private static final long serialVersionUID = 1L;
		
		@JsonAnnotation(jsonKey="url")
		String path;
		@JsonAnnotation(jsonKey="time")
		int second;
		
		public VoiceInfo(){}
		
		public VoiceInfo(String path,int second){
			this.path = path;
			this.second = second;
		}
		
	}

}
