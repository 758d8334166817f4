/*
 * Recent-chat list adapter with a remark panel that one item can open. An open item puts a dimming
 * mask over the rows, and rows also show pinned and remark markers and local avatars. setOpenItem
 * records the open chat, arms the animation flag, resets the alpha snapshot and redraws.
 * onUpdateView then animates each visible row's remark panel open or closed and moves the mask
 * toward 0.5 or 0. The flag and snapshot are shared by every row in one redraw and cleared when
 * any panel animation ends or is cancelled.
 */
package com.garbenor.waiqing.im.ui;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.XApplication;
import com.garbenor.im.recentchat.RcViewHolder;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatAdapter;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.im.vcard.SimpleVCardAvatarLoader;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.im.RemarkInfo;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class WQRecentChatAdapter extends RecentChatAdapter{
	
	private RecentChat mOpenItem;
	private boolean mIsAnimate;
	private float mCurrentAlpha;
	private long mAlphaAnimStartTime;

    public WQRecentChatAdapter(Context context) {
        super(context);
        // A bundled local avatar takes precedence. The normal vCard loading runs only when
        // getAvatarResId returns 0.
        mAvatarManager.addAvatarLoader(1, new SimpleVCardAvatarLoader() {

            @Override
            public void onUpdateView(ImageView iv, String username, PicUrlObject puo) {
                int avatarres = LocalAvatar.getAvatarResId(username);
                if (avatarres != 0) {
                    XApplication.setBitmap(iv, null, avatarres);
                } else {
                    super.onUpdateView(iv, username, puo);
                }
            }
        });
    }

    public void setOpenItem(RecentChat openItem){
    	mOpenItem = openItem;
    	mIsAnimate = true;
    	// The value −1 marks that no mask alpha has been captured yet for this redraw.
    	mCurrentAlpha = -1;
    	notifyDataSetChanged();
    }
    
    public RecentChat getOpenItem(){
    	return mOpenItem;
    }
    
    @Override
	protected RcViewHolder onCreateViewHolder() {
		return new WViewHolder();
	}

	@Override
	protected void onSetViewHolder(RcViewHolder holder, View convertView) {
		super.onSetViewHolder(holder, convertView);
		WViewHolder wholder = (WViewHolder)holder; 
		FinalActivity.initInjectedView(wholder, convertView);
		// Clicks go to the adapter itself, which can read the chat from the view tag set in
		// onUpdateView.
		wholder.mBtnClose.setOnClickListener(this);
		wholder.mBtnRemark.setOnClickListener(this);
		wholder.mViewRemarkClick.setOnClickListener(this);
	}

	@Override
	protected void onUpdateView(RcViewHolder holder, RecentChat chat,
			int position) {
		super.onUpdateView(holder, chat, position);
		
		final WViewHolder wholder = (WViewHolder)holder;
		// Tags are reset on every bind because holders are recycled across chats.
		wholder.mBtnClose.setTag(chat);
		wholder.mViewRemarkClick.setTag(chat);
		wholder.mBtnRemark.setTag(chat);
		wholder.mViewMask.setTag(chat);
		if(isSelected(chat)){
			wholder.mViewBg.setBackgroundResource(R.drawable.gen_list_withe_p);
		}else{
			wholder.mViewBg.setBackgroundResource(R.drawable.selector_list_item_bg);
		}
		
		if(RecentChatManager.getInstance().isTopId(chat.getId())){
			wholder.mViewTop.setVisibility(View.VISIBLE);
		}else{
			wholder.mViewTop.setVisibility(View.GONE);
		}
		
		// Assumes the extra object is either a RemarkInfo or null.
		RemarkInfo info = (RemarkInfo) chat.getExtraObj();
		if(info == null || TextUtils.isEmpty(info.mInfo)){
			wholder.mViewRemarkClick.setVisibility(View.GONE);
			wholder.mViewRemarkFlag.setVisibility(View.GONE);
		}else{
			wholder.mViewRemarkClick.setVisibility(View.VISIBLE);
			wholder.mViewRemarkFlag.setVisibility(View.VISIBLE);
		}
		if(chat.equals(mOpenItem)){
			if(info != null){
				wholder.mTextViewRemark.setText(info.mInfo);
				wholder.mTextViewRemarkTime.setText(new StringBuilder(WUtils.getString(R.string.remark_time))
					.append(" ").append(DateFormatUtils.formatBarsYMdHm(info.mRemarkTime)));
			}
			
			if(mIsAnimate){
				final View viewRemark = wholder.mViewRemark;
				// itemWidth holds the panel's current layout height, which is the animation's
				// start value.
				int itemWidth = ((ViewGroup.MarginLayoutParams)viewRemark.getLayoutParams()).height;
				
				// Measures the panel at screen width minus 24dp with unbounded height to get its
				// natural height as the animation's end value.
				int len = XApplication.getScreenWidth() - SystemUtils.dipToPixel(XApplication.getApplication(), 24);
				viewRemark.measure(View.MeasureSpec.makeMeasureSpec(len, View.MeasureSpec.EXACTLY)
						, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				ValueAnimator animator = ValueAnimator.ofInt(itemWidth,viewRemark.getMeasuredHeight());
				animator.setDuration(200);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int value = (Integer) animation.getAnimatedValue();
						WUtils.setViewLayoutParamsHeight(viewRemark, value);
					}
				});
				animator.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						// Once cleared, later rebinds skip animation and snap the panel to wrap
						// content.
						mIsAnimate = false;
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						mIsAnimate = false;
					}
				});
				animator.start();
			}else{
				WUtils.setViewLayoutParamsHeight(wholder.mViewRemark, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}else{
			final View viewRemark = wholder.mViewRemark;
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewRemark.getLayoutParams();
			// A height of 0 means the panel is already closed, so nothing runs.
			if(lp.height != 0){
				if(mIsAnimate){
					ValueAnimator animator = ValueAnimator.ofInt(lp.height,0);
					animator.setDuration(200);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							int value = (Integer) animation.getAnimatedValue();
							WUtils.setViewLayoutParamsHeight(viewRemark, value);
						}
					});
					animator.addListener(new Animator.AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							mIsAnimate = false;
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
							mIsAnimate = false;
						}
					});
					animator.start();
				}else{
					lp.height = 0;
					wholder.mViewRemark.setLayoutParams(lp);
				}
			}
		}
		if(mOpenItem == null){	//设置遮罩
			if(mIsAnimate){
				// Captures the first row's alpha and start time once per redraw, so every row
				// fades out from the same value.
				if(mCurrentAlpha == -1){
					mCurrentAlpha = ViewHelper.getAlpha(wholder.mViewMask);
					mAlphaAnimStartTime = SystemClock.elapsedRealtime();
				}
				// Once 200ms have passed since the capture, a row bound late snaps to transparent
				// instead of starting a fresh fade.
				if(SystemClock.elapsedRealtime() - mAlphaAnimStartTime >= 200){
					ViewHelper.setAlpha(wholder.mViewMask, 0);
				}else{
					ObjectAnimator.ofFloat(wholder.mViewMask, "alpha", 
							new float[]{mCurrentAlpha,0}).setDuration(200).start();
				}
			}else{
				ViewHelper.setAlpha(wholder.mViewMask, 0);
			}
			// Removes the listener and clickability so the transparent mask no longer catches
			// taps.
			wholder.mViewMask.setOnClickListener(null);
			wholder.mViewMask.setClickable(false);
		}else{
			if(mIsAnimate){
				// Fades from the mask's current alpha up to half opacity.
				ObjectAnimator.ofFloat(wholder.mViewMask, "alpha", 
						new float[]{ViewHelper.getAlpha(wholder.mViewMask),0.5f}).setDuration(200).start();
			}else{
				ViewHelper.setAlpha(wholder.mViewMask, 0.5f);
			}
			// With an item open, tapping the mask reaches the adapter's click handler, with the
			// chat in the tag.
			wholder.mViewMask.setOnClickListener(this);
		}
	}



	/**
	 * Extra row views injected from the recent-chat layout ids, used for the remark panel, markers
	 * and mask.
	 */
	private static class WViewHolder extends RcViewHolder{
		@ViewInject(idString = "viewBg")
		View mViewBg;
		@ViewInject(idString = "viewRemarkClick")
		View mViewRemarkClick;
		@ViewInject(idString = "btnClose")
		View mBtnClose;
		@ViewInject(idString = "viewRemark")
		View mViewRemark;
		@ViewInject(idString = "btnRemark")
		View mBtnRemark;
		@ViewInject(idString = "tvRemark")
		TextView mTextViewRemark;
		@ViewInject(idString = "tvRemarkTime")
		TextView mTextViewRemarkTime;
		@ViewInject(idString = "ivTop")
		View mViewTop;
		@ViewInject(idString = "ivRemark")
		View mViewRemarkFlag;
		@ViewInject(idString = "viewMask")
		View mViewMask;
	}
}
