/*
 * Binds Comment items to rows of the comment_item layout and caches each row's injected view
 * holder in its tag. The delete and reply labels share the click listener given to the constructor
 * and carry the row's Comment as their tag, so that listener can tell which comment was clicked.
 * Each row shows only one of the two, depending on whether the comment's author is the local user.
 * setBigMode changes row styling and has to be called before rows are first created.
 */
package com.garbenor.waiqing.ui.a.comment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.CopyHelper;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 评论
 * @classname CommentAdapter
 *
 */
public class CommentAdapter extends SetBaseAdapter<Comment>{
	
	private View.OnClickListener mListener;
	/**
	 * Read only when a row view is first inflated, so recycled rows keep the styling they were
	 * created with.
	 */
	private boolean mBigMode;
	
	public CommentAdapter(View.OnClickListener listener){
		mListener = listener;
	}
	
	public CommentAdapter setBigMode(boolean bigMode){
		mBigMode = bigMode;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderComment holder = null;
        if(convertView == null){
        	// First use of this row view: build and cache the holder, wiring the listeners once
        	// rather than on every bind.
        	convertView = SystemUtils.inflate(parent.getContext(), R.layout.comment_item);
        	holder = new ViewHolderComment();
        	FinalActivity.initInjectedView(holder, convertView);
        	CopyHelper.setCopyable(holder.mTextViewContent);
        	holder.mTextViewDelete.setOnClickListener(mListener);
        	holder.mTextViewReply.setOnClickListener(mListener);
        	// Big mode makes the avatar 30 dp square, hides the dotted divider, swaps the
        	// background and adds 10 dp of bottom padding.
        	if(mBigMode){
        		int avatar = SystemUtils.dipToPixel(parent.getContext(), 30);
        		WUtils.setViewLayoutParamsSize(holder.mImageViewAvatar, avatar, avatar);
        		convertView.findViewById(R.id.viewDotted).setVisibility(View.GONE);
        		convertView.setBackgroundResource(R.drawable.gen_list_withe);
        		SystemUtils.setPaddingBottom(convertView, SystemUtils.dipToPixel(parent.getContext(), 10));
        	}
        	convertView.setTag(holder);
        }else{
        	holder = (ViewHolderComment)convertView.getTag();
        }
        Comment comment = (Comment) getItem(position);
        XApplication.setBitmap(holder.mImageViewAvatar, comment.avatar,R.drawable.avatar_user);
        holder.mTextViewName.setText(comment.uname);
        holder.mTextViewTime.setText(DateFormatUtils.formatBarsYMdHm(comment.time));
        holder.mTextViewContent.setText(comment.content);
        // The local user may delete their own comment but not reply to it, and other users'
        // comments get reply only. Both branches set visibility because a recycled row may still
        // hold the other state.
        boolean isCurrentUser = IMKernel.isLocalUser(comment.uid);
        if (isCurrentUser) {
            holder.mTextViewDelete.setVisibility(View.VISIBLE);
            holder.mTextViewReply.setVisibility(View.GONE);
        } else {
            holder.mTextViewDelete.setVisibility(View.GONE);
            holder.mTextViewReply.setVisibility(View.VISIBLE);
        }
        holder.mTextViewDelete.setTag(comment);
        holder.mTextViewReply.setTag(comment);
        return convertView;
    }
	
	protected static class ViewHolderComment{
		@ViewInject(idString = "ivAvatar")
		ImageView mImageViewAvatar;
		@ViewInject(idString = "tvName")
		TextView mTextViewName;
        @ViewInject(idString = "tvContent")
        TextView mTextViewContent;
        @ViewInject(idString = "tvTime")
        TextView mTextViewTime;
        @ViewInject(idString = "tvDelete")
        TextView mTextViewDelete;
        @ViewInject(idString = "tvReply")
        TextView mTextViewReply;
        
    }
}
