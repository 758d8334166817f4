/*
 * Contract for sending a new comment on an item and for deleting one of its comments.
 */
package com.garbenor.waiqing.ui.a.comment;

import com.garbenor.waiqing.Propertys;

public interface CommentEditSendHandler {
	public void onSendComment(String id,String content,CommentEditActivityPlugin plugin);
	public void onDeleteComment(String id,String commentId,Propertys propertys);
}
