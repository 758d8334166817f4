/*
 * Extends the chat edit view with its own layout, hides the expression button and panel, and
 * registers the voice layout as a pull-up panel that starts hidden. The switch button cycles: a
 * closed panel opens with the talk overlay, an open panel with the overlay closes, and an open
 * panel without the overlay shows it again.
 */
package com.garbenor.waiqing.ui.a.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garbenor.im.ui.RecordViewHelper;
import com.garbenor.im.ui.XChatEditView;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class VoiceAndTextEditView extends XChatEditView{
	
	View mLayoutVoice;//语音布局
	View mViewTalk;//语音按钮显示覆盖按钮
	
	public VoiceAndTextEditView(Context context) {
		super(context);
		init();
	}
	public VoiceAndTextEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@Override
	protected View onCreateEditView() {
		return SystemUtils.inflate(getContext(), R.layout.common_voice_and_text_edit);
	}
	

	private void init(){
        findViewById(R.id.btnExpression).setVisibility(View.GONE);
        findViewById(R.id.viewExpressionSet).setVisibility(View.GONE);
        mLayoutVoice = findViewById(R.id.layoutVoice);
        mViewTalk = findViewById(R.id.viewTalk);
        addPullUpView(mLayoutVoice);
		hideAllPullUpView(false);
	}
	
	@Override
	protected void onClickSwitchBtn(View view) {
		if(isPullUpViewVisible(mLayoutVoice)){
			if(mViewTalk.getVisibility() == View.VISIBLE){
				hidePullUpView(mLayoutVoice, true);
				hideViewTalk();
			}else{
				showViewTalk();
			}
		}else{
			showPullUpview(mLayoutVoice);
			showViewTalk();
		}
	}
	
	protected void showViewTalk(){
		mViewTalk.setVisibility(View.VISIBLE);
	}
	protected void hideViewTalk(){
		mViewTalk.setVisibility(View.GONE);
	}
	
	@Override
	protected RecordViewHelper onCreateRecordViewHelper() {
		return new _RecordViewHelper();
	}
	
	/**
	 * Every lifecycle hook is left empty, so this view does no record-view work of its own.
	 */
	private static class _RecordViewHelper extends RecordViewHelper{

		@Override
		public void onResume() {}
		@Override 
		public void onPause() {}
		@Override
		public void onDestroy() {}
		@Override
		public void onCreate(View parent) {}
	}

}
