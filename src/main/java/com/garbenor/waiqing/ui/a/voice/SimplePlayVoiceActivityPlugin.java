/*
 * Concrete voice renderer that swaps the row icon between unplayed, played and an animated playing
 * drawable, shows a progress view while downloading, and widens the duration label with the voice
 * length. Widths can be set through the chained setters before attach; values left at zero get
 * dip-based defaults on attach.
 */
package com.garbenor.waiqing.ui.a.voice;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class SimplePlayVoiceActivityPlugin extends BasePlayVoiceActivityPlugin{
	
	private boolean mIsFromUpdate;
	private int mAnimResId,mNormalResId,mUnPlayResId;
	private int mTextViewMinWidth;
	private int mTextViewWidthIncrement;
	
	public SimplePlayVoiceActivityPlugin(){
		mAnimResId = R.drawable.animlist_play_voice;
		mNormalResId = R.drawable.chat_voice_played;
		mUnPlayResId = R.drawable.chat_voice_unplay;
	}
	
	/**
	 * A null Voice takes the empty-path branch, hiding the view and unbinding its row.
	 */
	public static void updateHttpVoiceUI(SimplePlayVoiceActivityPlugin plugin,View view,Voice voice){
		if(voice == null){
			plugin.updateUIHttpPath(view, null, 0);
		}else{
			plugin.updateUIHttpPath(view, voice.url,voice.time);
		}
	}
	
	public SimplePlayVoiceActivityPlugin setTextViewWidthIncrement(
			int textViewWidthIncrement) {
		mTextViewWidthIncrement = textViewWidthIncrement;
		return this;
	}

	public SimplePlayVoiceActivityPlugin setTextViewMinWidth(int textViewMinWidth) {
		mTextViewMinWidth = textViewMinWidth;
		return this;
	}

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// Zero means unset: defaults are a 30dp minimum and 2dp per extra second.
		if(mTextViewMinWidth == 0){
			mTextViewMinWidth = SystemUtils.dipToPixel(XApplication.getApplication(), 30);
		}
		if(mTextViewWidthIncrement == 0){
			mTextViewWidthIncrement = SystemUtils.dipToPixel(XApplication.getApplication(), 2);
		}
	}
	
	@Override
	public boolean isFromUpdate() {
		return mIsFromUpdate;
	}

	@Override
	public void setUnPlayState(ViewHolder holder) {
		holder.mViewDownloading.setVisibility(View.GONE);
		holder.mImageViewVoice.setVisibility(View.VISIBLE);
		holder.mImageViewVoice.setImageResource(mUnPlayResId);
	}
	
	@Override
	public void setDownloadingState(ViewHolder holder) {
		holder.mImageViewVoice.setVisibility(View.GONE);
		holder.mViewDownloading.setVisibility(View.VISIBLE);
	}

	@Override
	public void setPlayingState(ViewHolder holder) {
		holder.mViewDownloading.setVisibility(View.GONE);
		holder.mImageViewVoice.setVisibility(View.VISIBLE);
		holder.mImageViewVoice.setImageResource(mAnimResId);
		((AnimationDrawable)holder.mImageViewVoice.getDrawable()).start();
	}

	@Override
	public void setPlayedState(ViewHolder holder) {
		holder.mViewDownloading.setVisibility(View.GONE);
		holder.mImageViewVoice.setVisibility(View.VISIBLE);
		holder.mImageViewVoice.setImageResource(mNormalResId);
		
	}

	@Override
	public void showSeconds(TextView tv, int second) {
		if(second == 0)
			second = 1;
		else if(second > 120)
			second = 120;
		
		tv.setMinimumWidth(mTextViewMinWidth + (second - 1) * mTextViewWidthIncrement);
		// Shows the number followed by a fixed suffix character.
		tv.setText(second + "\uff02");
	}
}
