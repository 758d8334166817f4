package com.garbenor.im.recentchat;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a recent-chat row (xlibrary_adapter_recentchat).
 */
public class RcViewHolder {
	public ImageView	mImageViewAvatar;
	public TextView		mTextViewName;
	public TextView		mTextViewContent;
	public TextView		mTextViewTime;
	public TextView		mTextViewUnread;
}
