/*
 * Dialog-like popup shown as a system overlay window through WindowManager, not as an Activity
 * dialog. Content is set first; show then wraps it, centred, in a full-screen FrameLayout and adds
 * that to the window manager, and dismiss removes it and notifies the dismiss listener.
 * SimpleDialogCreator builds a yes/no message popup on top of it and maps button taps to
 * DialogInterface button constants.
 */
package com.garbenor.waiqing.ui.a.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class WindowDialog implements DialogInterface{
    
    Context mContext;
    WindowManager mWindowManager;
    /**
     * Root container that holds the content while shown; dismiss empties it.
     */
    FrameLayout mRootView;
    
    View mContentView;
    OnDismissListener mOnDismissListener;
    
    public WindowDialog(Context context) {
        mContext = context;
        mRootView = new FrameLayout(mContext);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
    
    public void setContentView(int resId){
        setContentView(SystemUtils.inflate(mContext, resId));
    }
    
    public void setContentView(View view){
        mContentView = view;
    }
    
    /**
     * Works only after setContentView, and searches the content view, not the root.
     */
    public View findViewById(int id){
        return mContentView.findViewById(id);
    }
    
    /**
     * Android 8.0 (O) and later require TYPE_APPLICATION_OVERLAY in place of TYPE_SYSTEM_ALERT,
     * and both types need the overlay permission. The flags let touches outside the window pass
     * through and keep the window from taking key focus. The window covers the whole screen, while
     * the content sits centred in it at its own wrapped size.
     */
    public void show(){
        LayoutParams layoutParams = new WindowManager.LayoutParams();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
        | LayoutParams.FLAG_ALT_FOCUSABLE_IM | LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT; // 透明效果
        layoutParams.width = XApplication.getScreenWidth();
        layoutParams.height = XApplication.getScreenHeight();
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        mRootView.addView(mContentView, lp);
        mWindowManager.addView(mRootView, layoutParams);
    }

    @Override
    public void dismiss() {
        // Any failure, such as removing a root that was never added, is printed and swallowed. The
        // listener runs only after a successful removal.
        try{
            if(mRootView!=null){
                mRootView.removeAllViews();
                mWindowManager.removeView(mRootView);
                if(mOnDismissListener!=null){
                    mOnDismissListener.onDismiss(this);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True only while the root is attached and visible.
     */
    public boolean isShown(){
        return mRootView.isShown();
    }
    
    @Override
    public void cancel() {
        dismiss();
    }
    
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }
    
    /**
     * Builder for a popup with a message and yes/no buttons. The labels default to the yes and no
     * string resources.
     */
    public static class SimpleDialogCreator{
        
        private String mMessage;
        private String mYes,mNo;
        private Context mContext;
        private OnClickListener mClickListener;
        
        public SimpleDialogCreator(Context context) {
            mContext = context;
            mYes = mContext.getString(R.string.yes);
            mNo = mContext.getString(R.string.no);
        }
        
        public SimpleDialogCreator setMessage(int resId){
            return setMessage(mContext.getString(resId));
        }
        
        public SimpleDialogCreator setMessage(String msg){
            mMessage = msg;
            return this;
        }
        
        public SimpleDialogCreator setClickListener(OnClickListener onClickListener){
            mClickListener = onClickListener;
            return this;
        }
        
        public SimpleDialogCreator setYes(String yes){
            mYes = yes;
            return this;
        }
        public SimpleDialogCreator setNo(String no){
            mNo = no;
            return this;
        }
        
        /**
         * Each call builds a new WindowDialog, and the caller still has to call show. Both buttons
         * share one listener: the OK view gives BUTTON_POSITIVE and any other view gives
         * BUTTON_NEGATIVE. Taps do nothing without a listener, and neither button dismisses the
         * popup by itself.
         */
        public WindowDialog create(){
            final WindowDialog dialog = new WindowDialog(mContext);
            dialog.setContentView(R.layout.window_dialog);
            ((TextView)dialog.findViewById(R.id.tvMessage)).setText(mMessage);
            TextView tvYes = (TextView) dialog.findViewById(R.id.btnOK);
            TextView tvNo = (TextView) dialog.findViewById(R.id.btnCancel);
            tvYes.setText(mYes);
            tvNo.setText(mNo);
            View.OnClickListener listener = new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(mClickListener!=null){
                        int which = v.getId() == R.id.btnOK
                                ? DialogInterface.BUTTON_POSITIVE
                                : DialogInterface.BUTTON_NEGATIVE;
                        mClickListener.onClick(dialog, which);
                    }
                }
            };
            tvYes.setOnClickListener(listener);
            tvNo.setOnClickListener(listener);
            return dialog;
        }
    }
}
