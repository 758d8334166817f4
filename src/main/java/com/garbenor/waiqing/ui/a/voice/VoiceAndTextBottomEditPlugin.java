/*
 * Runs a bottom comment bar where the user can type text, hold a button to record a voice clip,
 * play the clip back, re-record it and send. On attach it wires an edit view from the layout, or
 * startEditComment creates one later, and it registers an upload helper whose finish callback
 * completes the send. A send uploads any recorded file first; onUploadFinish then builds the HTTP
 * value map, with the voice URL and length as JSON, hands it to the send handler and resets the
 * bar. Recording and playback state live in mRecordVoicePath, mRecordDuration and the visibility
 * of the restart link, and run() is reposted every 500 ms to refresh whichever time label is
 * active.
 */
package com.garbenor.waiqing.ui.a.voice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.common.voice.VoicePath;
import com.garbenor.common.voice.VoicePlayer;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDProtocol;
import com.garbenor.mediarecord.AsyncMediaRecorder;
import com.garbenor.mediarecord.MediaRecordManager;
import com.garbenor.parse.AmrParse;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.UploadFileHandler;
import com.garbenor.waiqing.ui.InputMethodHelper;
import com.garbenor.waiqing.ui.VisibleChangePlugin;
import com.garbenor.waiqing.ui.XUploadFileActivityPlugin;
import com.garbenor.waiqing.ui.a.comment.Comment;
import com.garbenor.waiqing.ui.a.comment.CommentEditActivityPlugin;
import com.garbenor.waiqing.ui.a.comment.CommentEditSendHandler;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for touch, click, recording, playback, text, upload and input-method
 * callbacks, and as the Runnable that refreshes the time labels.
 */
public class VoiceAndTextBottomEditPlugin extends ActivityPlugin<BaseActivity>
						implements View.OnTouchListener,View.OnClickListener,
						MediaRecordManager.OnRecordListener,Runnable,VoicePlayer.OnVoicePlayListener,TextWatcher, UploadFileHandler.OnUploadListener, CommentEditActivityPlugin, InputMethodHelper.OnInputMethodListener{
	
	/**
	 * These views are filled by FinalActivity.initInjectedView in initEditView, which looks them
	 * up by id string inside mEditView, so they are null until an edit view has been wired.
	 */
	@ViewInject(idString="btnSend")
	Button mBtnSend;
	@ViewInject(idString="ivTalk") 
	ImageView mIvTalk;
	@ViewInject(idString="ivWave")
	ImageView mIvWave;
	@ViewInject(idString="ivStatus")
	ImageView mIvStatus;
	@ViewInject(idString="etTalk")
	EditText mEditText;
	@ViewInject(idString="tvRestart")
	TextView mTvRestart;
	@ViewInject(idString="tvTalk")
	TextView mTvTalk;
	@ViewInject(idString="tvRecordTime")
	TextView mTvRecordTime;
	@ViewInject(idString="tvPlayTime")
	TextView mTvPlayTime;
	@ViewInject(idString="viewVoiceTip")
	View mViewVoiceTip;
	private CommentEditSendHandler mSendHandler;
	private XUploadFileActivityPlugin mUploadHelper;
	private MediaRecordManager mRecordManager;
	private VoicePlayer mVoicePlayer;
	/**
	 * Wall-clock milliseconds at which the current recording started; updateRecordTime measures
	 * from it.
	 */
	private long mRecordStartTime;
	/**
	 * Clip length in milliseconds, parsed from the AMR file when recording stops and set back to 0
	 * by restartRecorde.
	 */
	private long mRecordDuration;
	private VoiceAndTextEditView mEditView;
	/**
	 * Set only once a recording has stopped; null means there is no voice to send.
	 */
	private String mRecordVoicePath;
	/**
	 * Soft input mode of the outermost activity, saved at attach; onPause treats 0 as nothing to
	 * restore.
	 */
	private int mOldSoftInputMode;
	
	private String mId;
	/**
	 * Target id and reply id, both set by startEditComment; the reply id is null when no comment
	 * is being answered.
	 */
	private String mReplyId;
	/**
	 * Trimmed text captured when send is pressed and read again in onUploadFinish once the upload
	 * is done.
	 */
	private String mContent;
	/**
	 * Replaced by a new map on each buildHttpValues call, so before the first send
	 * buildEditCommentValues returns this empty map.
	 */
	private HashMap<String, String> mValues = new HashMap<String, String>();
	/**
	 * Parameter names for the HTTP map; the id and voice names and the reply default can be
	 * changed through the setters below, while the reply and content names stay fixed.
	 */
	private String mIdHttpKey = "id";
	private String mReplyIdHttpKey = "comm_id";
	private String mContentHttpKey = "content";
	private String mVoiceHttpKey = "voice";
	private String mReplyDefault = "";
	
	public VoiceAndTextBottomEditPlugin(CommentEditSendHandler handler) {
		mSendHandler = handler;
	}
	
	/**
	 * Setters return this for chaining, and they must be called before a send because
	 * buildHttpValues reads these fields at that moment.
	 */
	public VoiceAndTextBottomEditPlugin setIdHttpKey(String mIdHttpKey) {
		this.mIdHttpKey = mIdHttpKey;
		return this;
	}

	public VoiceAndTextBottomEditPlugin setVoiceHttpKey(String mVoiceHttpKey) {
		this.mVoiceHttpKey = mVoiceHttpKey;
		return this;
	}
	
	public VoiceAndTextBottomEditPlugin setReplyDefault(String mReplyDefault) {
		this.mReplyDefault = mReplyDefault;
		return this;
	}

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		
		View v = activity.findViewById(R.id.viewVoiceTextEdit);
		if(v != null){
			mEditView = (VoiceAndTextEditView) v.getParent();
		}
		
		if(mEditView != null){
			initEditView();
			mEditView.setVisibility(View.GONE);
		}
		
		mUploadHelper = new XUploadFileActivityPlugin(this);
		activity.registerPlugin(mUploadHelper);
		
		// Nested activities share their outermost parent's window, so the walk climbs getParent()
		// to the top one and saves its soft input mode for onPause.
		Activity top = activity;
		while (top.getParent() != null) {
			top = top.getParent();
		}
		WindowManager.LayoutParams lp = top.getWindow().getAttributes();
		if (lp != null) {
			mOldSoftInputMode = lp.softInputMode;
		}
		
		new InputMethodHelper().startListen(mActivity, this);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isShown()) {
			int x = (int) ev.getRawX();
			int y = (int) ev.getRawY();
			Rect rect = new Rect();
			int[] location = new int[2];
			mEditView.getGlobalVisibleRect(rect);
			mEditView.getLocationOnScreen(location);
			rect.offsetTo(location[0], location[1]);
			if (!rect.contains(x, y)) {
				hide();
			}
		}
		return false;
	}
	
	@Override
	public void startEditComment(IDProtocol idProtocol, Comment comment) {
		if(mEditView == null){
			mEditView = onCreateEditView(mActivity);;
			mEditView.setClickable(true);
			initEditView();
			mActivity.addContentView(mEditView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}else{
			mEditView.setVisibility(View.VISIBLE);
		}
		mEditView.showInputMethod();
		
		for(VisibleChangePlugin plugin : mActivity.getPlugins(VisibleChangePlugin.class)){
			plugin.onVisibleChanged(this, true);
		}

		mId = idProtocol.getId();
		if(comment != null){
			mReplyId = comment.getId();
		}else{
			mReplyId = null;
		}
		
		AsyncMediaRecorder.TIME_RECORD_MAX = 120*1000;
	}

	@Override
	public void resetEditComment() {
		reset();
		hide();
	}

	@Override
	public HashMap<String, String> buildEditCommentValues() {
		return mValues;
	}
	
	protected VoiceAndTextEditView onCreateEditView(Context context) {
		return new VoiceAndTextEditView(context);
	}

	public boolean isShown(){
		return mEditView == null ? false : mEditView.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Visibility listeners are notified only when an edit view exists; the recording cap and the
	 * keyboard are reset either way.
	 */
	public void hide(){
		AsyncMediaRecorder.TIME_RECORD_MAX = 60*1000;
		
		WUtils.hideInputSoft(mActivity);
		
		if(mEditView != null){
			mEditView.hideAllPullUpView(true);
			mEditView.setVisibility(View.GONE);
			for(VisibleChangePlugin plugin : mActivity.getPlugins(VisibleChangePlugin.class)){
				plugin.onVisibleChanged(this, false);
			}
		}
	}
	
	/**
	 * Must run after mEditView is set, because injection searches inside it. Hiding the restart
	 * link puts the bar in record mode, since isRecordState reads that visibility.
	 */
	protected void initEditView(){
		FinalActivity.initInjectedView(this, VoiceAndTextBottomEditPlugin.class, mEditView);
		
		mRecordManager = MediaRecordManager.getInstance(mActivity);
		mRecordManager.open();
		mRecordManager.addOnRecordListener(this);
		mIvTalk.setOnTouchListener(this);
		mTvRestart.setOnClickListener(this);
		mTvRestart.setVisibility(View.GONE);
		
		mVoicePlayer = VoicePlayer.getInstance();
		mVoicePlayer.initial();

		mBtnSend.setOnClickListener(this);
		mEditText.addTextChangedListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(mRecordManager != null){
			mRecordManager.addOnRecordListener(this);
		}
		
		//设置最顶层父Activity的软键盘模式
		Activity a = mActivity;
		Activity parent = a.getParent();
		while (parent != null) {
			a = parent;
			parent = a.getParent();
		}
		a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	@Override
	public void onPause() {
		super.onPause();

		if(mRecordManager != null){
			mRecordManager.removeOnRecordListener(this);
		}
		
		if(mVoicePlayer != null){
			stop();
		}

		if (mOldSoftInputMode != 0) {
			// 恢复最顶层父Activity原来的软键盘模式
			Activity a = mActivity;
			Activity parent = a.getParent();
			while (parent != null) {
				a = parent;
				parent = a.getParent();
			}
			a.getWindow().setSoftInputMode(mOldSoftInputMode);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mRecordManager != null){
			mRecordManager.close();
		}
		if(mVoicePlayer != null){
			mVoicePlayer.removeVoicePlayListener(this);
			mVoicePlayer.release();
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if(v == mIvTalk){
			if(action == MotionEvent.ACTION_DOWN){
				if(mVoicePlayer.isPlaying()){
					mVoicePlayer.stop();
				}
				mRecordManager.startRecord();
				return true;
			}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
				mRecordManager.stopRecord();
			}
		}
		return false;
	}

	/**
	 * The listener is added before play so that the start callback is received; stop and the
	 * stopped, error and completion callbacks all remove it again.
	 */
	protected void play(VoicePath voicePath){
		mVoicePlayer.addVoicePlayListener(this);
		mVoicePlayer.play(voicePath);
	}
	
	protected void stop(){
		mVoicePlayer.stop();
		mVoicePlayer.removeVoicePlayListener(this);
	}
	
	/**
	 * ivTalk receives clicks only after onStoped has swapped its touch listener for this one, so a
	 * click toggles playback of the recorded file. Restart asks for confirmation first, and clicks
	 * on any other wired view hide the bar.
	 */
	public void onClick(View v) {
		int id = v.getId();
		
		if(id == R.id.ivTalk){
			if(mVoicePlayer.isPlaying(new VoicePlayer.SimpleVoicePath(mRecordManager.getRecordFilePath()))){
				stop();
			}else{
				play(new VoicePlayer.SimpleVoicePath(mRecordManager.getRecordFilePath()));
			}
		}else if(id == R.id.tvRestart){
			mActivity.showYesNoDialog(R.string.voice_restart_dialog_msg, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						restartRecorde();
					}
				}
			});
		}else if(id == R.id.btnSend){
			onSendClicked(v);
		}else{
			hide();
		}
	}
	
	/**
	 * Does nothing when both the text and the voice path are empty. A voice file has any cached
	 * URL for its path removed first and is queued with the type code "4"; when there is only
	 * text, an empty file list is set. The send continues in onUploadFinish.
	 */
	public void onSendClicked(View v){
		mContent = mEditText.getText().toString().trim();
		String filePath = getVoicePath();
		if(TextUtils.isEmpty(mContent) && TextUtils.isEmpty(filePath)){
			return;
		}
		Collection<UploadFileHandler.FileInfo> listFileInfo = new ArrayList<UploadFileHandler.FileInfo>();
		if(!TextUtils.isEmpty(filePath)){
			mUploadHelper.removeUrl(filePath);
			
			UploadFileHandler.FileInfo fi = new UploadFileHandler.FileInfo(filePath, "4");
			listFileInfo.add(fi);
		}
		mUploadHelper.setFileInfo(listFileInfo);
		mUploadHelper.requestUpload();
	}
	
	/**
	 * Record mode is inferred from the restart link: while it is hidden there is no finished
	 * recording.
	 */
	protected boolean isRecordState(){
		return mTvRestart.getVisibility() != View.VISIBLE;
	}
	
	/**
	 * Drops the recording and returns the UI to press-to-talk. Clearing the path and duration
	 * makes getVoicePath return null, so the send button then reflects the text alone. Nothing
	 * happens before initEditView has created the player.
	 */
	public void restartRecorde(){
		if(mVoicePlayer != null){
			mVoicePlayer.stop();
			mTvRestart.setVisibility(View.GONE);
			
			mIvTalk.setOnClickListener(null);
			mIvTalk.setOnTouchListener(this);
			mIvTalk.setBackgroundResource(R.drawable.msg_voice_circle);
			mIvWave.setVisibility(View.VISIBLE);
			mIvWave.setImageResource(R.drawable.msg_voice_wave0);
			mIvStatus.setImageResource(R.drawable.msg_voice_icon_mic);
			mTvPlayTime.setText(null);
			mTvTalk.setText(R.string.voice_press_talk);
			mRecordDuration = 0;
			mRecordVoicePath = null;
			mViewVoiceTip.setVisibility(View.GONE);
			
			notifyDataChanged();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		notifyDataChanged();
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onUploadFinish() {
		String filePath = getVoicePath();
		long duration = getVoiceLength();
		doComment(mContent, getRecordVoiceUrl(filePath), ""+duration);
	}

	@Override
	public void run() {
		if(isRecordState()){
			updateRecordTime();
			mTvRecordTime.postDelayed(this, 500);
		}else{
			long duration = mRecordDuration - mVoicePlayer.getCurrentPlayPosition();
			mTvPlayTime.setText(duration/1000+"\"");
			mTvPlayTime.postDelayed(this, 500);
		}
	}

	@Override
	public void onStarted(boolean success) {
		if(success){
			mRecordStartTime = System.currentTimeMillis();
			updateRecordTime();
			mTvRecordTime.postDelayed(this, 500);
			
			mTvTalk.setText(R.string.voice_release_stop);
	
			mIvTalk.setBackgroundResource(R.drawable.msg_voice_circle_y);
		}
	}
	
	/**
	 * The elapsed time divided by 1000 is whole seconds (65000 ms gives 65) and is passed to
	 * DateFormatUtils with an mm:ss pattern.
	 */
	protected void updateRecordTime() {
		long now = System.currentTimeMillis();
		long millis = (now - mRecordStartTime)/1000;
		mTvRecordTime.setText(DateFormatUtils.format(millis, DateFormatUtils.getDateFormat("mm:ss")));
	}
	
	@Override
	public void onStoped(boolean success) {
		mIvTalk.setBackgroundResource(R.drawable.msg_voice_circle);
		mIvTalk.setOnTouchListener(null);
		mIvTalk.setOnClickListener(this);
		
		mIvStatus.setImageResource(R.drawable.msg_voice_icon_play);
		
		mRecordDuration = AmrParse.parseDuration(mRecordManager.getRecordFilePath());
		mTvPlayTime.setText(mRecordDuration/1000+"\"");

		//可以重录，重播了。
		{
			mIvWave.setVisibility(View.GONE);
			mTvRestart.setVisibility(View.VISIBLE);
			mTvTalk.setText(R.string.voice_click_play);
			mTvRecordTime.setText(null);
			mTvRecordTime.removeCallbacks(this);
			
			mRecordVoicePath = mRecordManager.getRecordFilePath();
			mViewVoiceTip.setVisibility(View.VISIBLE);
		}
		
		notifyDataChanged();
	}
	
	@Override
	public void onInterrupted() {
		mTvRestart.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDecibelChanged(double decibel) {
		if(decibel >= 30){
			mIvWave.setImageResource(R.drawable.msg_voice_wave6);
		}else if(decibel >= 28){
			mIvWave.setImageResource(R.drawable.msg_voice_wave5);
		}
		else if(decibel >= 26){
			mIvWave.setImageResource(R.drawable.msg_voice_wave4);
		}
		else if(decibel >= 24){
			mIvWave.setImageResource(R.drawable.msg_voice_wave3);
		}
		else if(decibel >= 22){
			mIvWave.setImageResource(R.drawable.msg_voice_wave2);
		}
		else{
			mIvWave.setImageResource(R.drawable.msg_voice_wave1);
		}
	}

	@Override
	public void onVoicePlayStarted(VoicePath voicePath) {
		mIvStatus.setImageResource(R.drawable.msg_voice_icon_stop);
		mTvPlayTime.postDelayed(this, 500);
		
		mTvTalk.setText(R.string.voice_click_stop);
	}

	@Override
	public void onVoicePlayStoped(VoicePath voicePath) {
		mVoicePlayer.removeVoicePlayListener(this);
		if(isRecordPlay(voicePath)){
			setToWaitPlayState();
		}
	}

	@Override
	public void onVoicePlayErrored(VoicePath voicePath) {
		mVoicePlayer.removeVoicePlayListener(this);
		if(isRecordPlay(voicePath)){
			setToWaitPlayState();
		}
	}

	@Override
	public void onVoicePlayCompletioned(VoicePath voicePath) {
		mVoicePlayer.removeVoicePlayListener(this);
		if(isRecordPlay(voicePath)){
			setToWaitPlayState();
		}
	}
	
	@Override
	public void onExceedMaxTime() {
		
	}
	
	@Override
	public void onInputMethodOpend() {
		
	}

	@Override
	public void onInputMethodClosed() {
		
	}
	
	/**
	 * Matches against the recorder's current file path.
	 */
	protected boolean isRecordPlay(VoicePath voicePath){
		if(voicePath == null){
			return false;
		}
		return mRecordManager.getRecordFilePath().equals(voicePath.getVoiceFilePath());
	}
	
	/**
	 * Stops the ticker and shows the full clip length again.
	 */
	protected void setToWaitPlayState(){
		mIvStatus.setImageResource(R.drawable.msg_voice_icon_play);
		mTvPlayTime.removeCallbacks(this);
		mTvPlayTime.setText(mRecordDuration/1000+"\"");
		mIvTalk.setBackgroundResource(R.drawable.msg_voice_circle);
		mTvTalk.setText(R.string.voice_click_play);
	}
	
	/**
	 * Whole seconds, truncated toward zero.
	 */
	public long getVoiceLength(){
		return mRecordDuration/1000;
	}
	
	public String getVoicePath(){
		return mRecordVoicePath;
	}
	
	/**
	 * The send button is grey when there is neither text nor a recorded path and orange otherwise,
	 * using the same test onSendClicked applies.
	 */
	public void notifyDataChanged(){
		String content = mEditText.getText().toString().trim();
		String filePath = getVoicePath();
		if(TextUtils.isEmpty(content) && TextUtils.isEmpty(filePath)){
			mBtnSend.setBackgroundResource(R.drawable.common_voice_and_text_btn_gray);
		}else{
			mBtnSend.setBackgroundResource(R.drawable.common_voice_and_text_btn_orange);
		}
	}
	
	/**
	 * Returns an empty string when the helper has no URL for the path, and doComment treats that
	 * as no voice.
	 */
	private String getRecordVoiceUrl(String filePath){
		String url = mUploadHelper.getUrl(filePath);
		return url == null ? "" : url;
	}

	/**
	 * Resets the bar right after handing off to the send handler; mValues keeps the sent data
	 * until the next build.
	 */
	private void doComment(String content, String voiceUrl, String voiceTime) {
		if(TextUtils.isEmpty(content) && TextUtils.isEmpty(voiceUrl)){
			return;
		}
		buildHttpValues(mId, mReplyId, content, voiceUrl, voiceTime);
		
		mSendHandler.onSendComment(mId, mReplyId, this);
		
		reset();
	}
	
	/**
	 * Builds a fresh map each time. The reply key takes mReplyDefault when there is no reply id,
	 * and the voice entry is added only when there is a URL. With the default keys, id "12",
	 * content "hi", URL u and time "7" give id=12, content=hi and voice={"url":"u","time":"7"}.
	 */
	private void buildHttpValues(String id, String replyId, String content, String voiceUrl, String voiceTime){

		HashMap<String, String> values = new HashMap<String, String>();
		values.put(mIdHttpKey, id);
		if(TextUtils.isEmpty(replyId)){
			values.put(mReplyIdHttpKey, mReplyDefault);
		}else{
			values.put(mReplyIdHttpKey, replyId);
		}
		values.put(mContentHttpKey, content);
		
		if(!TextUtils.isEmpty(voiceUrl)){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("url", voiceUrl);
				jsonObject.put("time", voiceTime);
				values.put(mVoiceHttpKey, jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mValues = values;
	}
	
	/**
	 * Rewinds the recording, clears the text and tag, collapses the pull-up panels and closes the
	 * keyboard; it does nothing before an edit view exists.
	 */
	public void reset(){
		if(mEditView != null){
			restartRecorde();
			mEditView.getEditText().setText("");
			mEditView.setTag(null);
			mEditView.hideAllPullUpView(false);
			mEditView.hideInputMethod();
		}
	}
	
	/**
	 * Registers itself in the constructor for the given event code. A send pushes the plugin's
	 * value map as that event, and on success every CommentEditActivityPlugin of the activity is
	 * reset.
	 */
	public static class SimpleCommentEditSendHandler implements CommentEditSendHandler, BaseActivity.ActivityEventHandler{
		
		private String mReplyEventCode;
		private BaseActivity mActivity;
		
		public SimpleCommentEditSendHandler(BaseActivity activity, String replyEventCode) {
			mReplyEventCode = replyEventCode;
			mActivity = activity;
			activity.registerActivityEventHandler(mReplyEventCode, this);
		}

		@Override
		public void onSendComment(String id, String replyId, CommentEditActivityPlugin plugin) {
			mActivity.pushEvent(mReplyEventCode, 
					plugin.buildEditCommentValues());
		}

		@Override
		public void onDeleteComment(String id, String replyId, Propertys p) {}
		
		@Override
		public void onHandleEventEnd(Event e, BaseActivity activity) {
			if(e.isSuccess()){
				for(CommentEditActivityPlugin plugin : activity.getPlugins(CommentEditActivityPlugin.class)){
					plugin.resetEditComment();
				}
			}
		}
		
	}
}
