/*
 * Base for dialogs that build their own content and optional OK/Cancel views. The constructor runs
 * the three abstract hooks in order, then routes clicks on the returned views through onClick to
 * the matching subclass hook and to the external listener. It can also lay a progress view over
 * the content and restyle the window as a bottom sheet.
 */
package com.garbenor.waiqing.ui.a.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public abstract class BaseDialog extends Dialog implements View.OnClickListener{
	
	protected View mBtnOk;
	protected View mBtnCancel;
	protected DialogInterface.OnClickListener listener;
	
	/**
	 * Stored before init runs, so subclass hooks can read it even though their own field
	 * initializers have not run yet.
	 */
	protected Object mParam;
	
	protected View mViewXProgressDialog;
	
	protected abstract void onSetContentView();
	protected abstract View onCreateBtnOK();
	protected abstract View onCreateBtnCancel();
	
	public BaseDialog(Context context) {
		this(context,null);
	}
	
	public BaseDialog(Context context,Object param) {
		super(context,R.style.dialog);
		mParam = param;
		init();
	}
	
	/**
	 * Called from the constructor. The content is set first so the button hooks can look up views
	 * inside it. A null from either button hook leaves that button unwired.
	 */
	private void init(){
		onSetContentView();
		mBtnOk = onCreateBtnOK();
		mBtnCancel = onCreateBtnCancel();
		
		if(mBtnOk!=null)
			mBtnOk.setOnClickListener(this);
		if(mBtnCancel!=null)
			mBtnCancel.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		// Stays 0 for a view that is neither button, and the listener is still called with it.
		int which = 0; // unknow
        if (v.equals(mBtnOk)) {
            which = DialogInterface.BUTTON_POSITIVE;
            onBtnOkClicked(v);
        }else if(v.equals(mBtnCancel)){
        	which = DialogInterface.BUTTON_NEGATIVE;
        	onBtnCancleClicked(v);
        }
        if(listener!=null)
        	listener.onClick(this, which);
	}
	
	protected void onBtnOkClicked(View view){};
	protected void onBtnCancleClicked(View view){};
	
	public void setOnClickListener(DialogInterface.OnClickListener listener){
		this.listener = listener;
	}
	
	public void showProgress(){
		showProgress(false);
	}
	
	/**
	 * The first call inflates the progress layout and adds it full-size over the content; later
	 * calls only make that same view visible again. With bAutoClose the dialog cannot be
	 * cancelled, and the view hides itself after 30 000 ms (1000 × 30).
	 */
	public void showProgress(boolean bAutoClose){
		if(mViewXProgressDialog==null){
			mViewXProgressDialog = SystemUtils.inflate(getContext(), R.layout.dialog_progress);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			addContentView(mViewXProgressDialog, lp);
		}else{
			mViewXProgressDialog.setVisibility(View.VISIBLE);
		}
		if(bAutoClose){
			setCancelable(false);
			mViewXProgressDialog.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dissmissProgress();
				}
			}, 1000L*30);
		}
	}
	
	/**
	 * Hides the progress view and makes the dialog cancelable again, which undoes
	 * showProgress(true).
	 */
	public void dissmissProgress(){
		mViewXProgressDialog.setVisibility(View.GONE);
		setCancelable(true);
	}
	
	/**
	 * Returns this so the call can be chained before show().
	 */
	public Dialog bottomAnima(){
		Window window = getWindow();
		window.setWindowAnimations(R.style.dialog_bottom_anim);
    	window.setGravity(Gravity.BOTTOM);
    	window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	return this;
	}
}
