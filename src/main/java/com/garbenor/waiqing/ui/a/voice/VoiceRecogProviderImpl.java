package com.garbenor.waiqing.ui.a.voice;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.widget.EditText;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

import java.util.ArrayList;

/**
 * Speech input with the platform SpeechRecognizer: one item listens at a time; the best result is
 * inserted at the cursor of the item's EditText. Released with the activity.
 */
public class VoiceRecogProviderImpl extends ActivityPlugin<BaseActivity> implements VoiceRecogProvider,RecognitionListener{

	private SpeechRecognizer mRecognizer;
	private InfoItemAdapter.InfoItem mItem;
	private EditText mEditText;

	@Override
	public void startVoiceRecog(InfoItemAdapter.InfoItem item, EditText editText) {
		if(mActivity == null){
			return;
		}
		if(!SpeechRecognizer.isRecognitionAvailable(mActivity)){
			android.widget.Toast.makeText(mActivity, "Speech recognition is not available", android.widget.Toast.LENGTH_SHORT).show();
			return;
		}
		stopVoiceRecog();
		if(mRecognizer == null){
			mRecognizer = SpeechRecognizer.createSpeechRecognizer(mActivity);
			mRecognizer.setRecognitionListener(this);
		}
		mItem = item;
		mEditText = editText;
		VoiceRecogInfoItemUIListener.setVoiceRecoging(item, true);
		notifyChanged();
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
		mRecognizer.startListening(intent);
	}

	@Override
	public void stopVoiceRecog() {
		if(mRecognizer != null && mItem != null){
			mRecognizer.cancel();
		}
		finish();
	}

	@Override
	public boolean isVoiceRecoging(InfoItemAdapter.InfoItem item) {
		return mItem != null && item != null && mItem.getId() != null && mItem.getId().equals(item.getId());
	}

	private void finish(){
		if(mItem != null){
			VoiceRecogInfoItemUIListener.setVoiceRecoging(mItem, false);
			mItem = null;
			mEditText = null;
			notifyChanged();
		}
	}

	private void notifyChanged(){
		if(mEditText != null && mEditText.getParent() != null){
			mEditText.getRootView().invalidate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopVoiceRecog();
		if(mRecognizer != null){
			mRecognizer.destroy();
			mRecognizer = null;
		}
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> list = results == null ? null :
			results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		EditText et = mEditText;
		if(et != null && list != null && !list.isEmpty() && list.get(0) != null){
			String text = list.get(0);
			Editable e = et.getText();
			int start = Math.max(0, et.getSelectionStart());
			int end = Math.max(0, et.getSelectionEnd());
			e.replace(Math.min(start, end), Math.max(start, end), text);
		}
		finish();
	}

	@Override
	public void onError(int error) {
		finish();
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}
}
