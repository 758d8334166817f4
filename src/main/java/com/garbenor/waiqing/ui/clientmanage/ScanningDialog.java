/*
 * Full-screen translucent dialog that plays a repeating scan animation until its callback reports
 * an interrupt. A Timer ticks every 20 ms on its own thread and sends messages to a Handler. The
 * Handler reveals a ClipDrawable and moves a line image in step with the progress. After each
 * two-second cycle the Handler asks InterruptCallback whether to loop again or dismiss, and
 * dismissing cancels the timer.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;
import com.garbenor.waiqing.ui.common_module.R;

import java.util.Timer;
import java.util.TimerTask;

public class ScanningDialog extends Dialog implements DialogInterface.OnShowListener,DialogInterface.OnDismissListener{
	
	private static final int WHAT_END = 3243;
	private static final int WHAT_UPDATE = 1243;
	
	private ImageView mImageViewBg;
	private ImageView mImageViewFront;
	private ImageView mImageViewLine;
	private ClipDrawable clipDrawable;
	
	/**
	 * Height of the background image, which is the distance the line travels in one cycle.
	 */
	private float mTranslationY;
	/**
	 * Height of the line image, subtracted so the line sits just above the sweep edge. Example: a
	 * 400 px background and a 20 px line at ratio 0.5 give 200 - 20 = 180.
	 */
	private float mSelfTranslationY;

	private InterruptCallback mInterruptCallback;
	
	private Timer mTimer;

	public static ScanningDialog newInstance(Context context,InterruptCallback callback){
		ScanningDialog scanningDialog = new ScanningDialog(context,0);
		scanningDialog.setInterruptCallback(callback);
		return scanningDialog;
		
	}
	
	public void setInterruptCallback(InterruptCallback interruptCallback) {
		mInterruptCallback = interruptCallback;
	}

	/**
	 * The theme argument is ignored; the dialog always uses the translucent full-screen theme.
	 */
	private ScanningDialog(Context context, int theme) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clientmanage_dialog_scanning);
		
		mImageViewBg = (ImageView) findViewById(R.id.ivBg);
		mImageViewFront = (ImageView) findViewById(R.id.ivFront);
		mImageViewLine = (ImageView) findViewById(R.id.ivLine);
		clipDrawable = (ClipDrawable) getContext().getResources().getDrawable(R.drawable.client_clip_scanning);
		mImageViewFront.setImageDrawable(clipDrawable);
		setOnShowListener(this);
		setOnDismissListener(this);
	}

	private Rect mLineRect = new Rect();
	private Rect mImageRect = new Rect();
	/**
	 * Sizes are measured here, once the views are shown, because the line travel depends on them.
	 */
	@Override
	public void onShow(DialogInterface dialog) {
		mImageViewLine.getGlobalVisibleRect(mLineRect);
		mImageViewBg.getGlobalVisibleRect(mImageRect);
		mTranslationY = mImageRect.bottom - mImageRect.top;
		mSelfTranslationY = mLineRect.bottom - mLineRect.top;
		mTimer = new Timer();
		startTimer();
	}
	

	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(mTimer != null){
			mTimer.cancel();
		}
	}
	
	
	/**
	 * Ticks at elapsed 0, 20, ..., 2000 send 101 updates with ratios from 0 to 1, for example 1000
	 * gives 0.5. Later ticks send WHAT_END until the Handler cancels the timer.
	 */
	private void startTimer(){
		mTimer.schedule(new TimerTask() {
			int elapsed = 0;
			@Override
			public void run() {
				Message message = Message.obtain();
				if(elapsed <= 2000){
					message.what = WHAT_UPDATE;
					message.obj = elapsed*1f/2000;//完成比例
					mHandler.sendMessage(message);
				}else{
					message.what = WHAT_END;
					mHandler.sendMessage(message);
				}
				elapsed += 20;
			}
			
		}, 0, 20);
	}
	

	/**
	 * Created with the dialog, so view changes run on that thread rather than on the Timer thread.
	 */
	private Handler mHandler = new Handler(){ 
       @Override 
       public void handleMessage(Message msg) { 
           super.handleMessage(msg); 
           switch(msg.what){
           case WHAT_UPDATE:
        	   float ratio = (Float) msg.obj;
        	   // ClipDrawable levels run from 0 to 10000, so a ratio of 0.5 gives level 5000, half
        	   // revealed.
        	   clipDrawable.setLevel((int) (ratio * 10000));
        	   clipDrawable.invalidateSelf();
        	   ViewHelper.setTranslationY(mImageViewLine, ratio * mTranslationY - mSelfTranslationY);
        	   break;
           case WHAT_END:
        	   mTimer.cancel();
        	   // A cancelled Timer cannot schedule again, so a fresh one is needed either to loop
        	   // or to be cancelled later in onDismiss.
        	   mTimer = new Timer();
        	   if(!mInterruptCallback.isInterrupt()){
        		   startTimer();
        	   }else{
        		   dismiss();
        	   }
        	   break;
           }
       } 
    }; 
	
	
	public interface InterruptCallback{
		public boolean isInterrupt();
	}
}
