package com.garbenor.waiqing.ui.a.comment;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.IDProtocol;

import java.util.HashMap;

/**
 * The comment input of a screen: opened for a record (and, when replying, the comment replied
 * to); it builds the values to send and is cleared after sending.
 */
public interface CommentEditActivityPlugin extends ActivityBasePlugin{

	public void startEditComment(IDProtocol listItem, Comment comment);

	public void resetEditComment();

	public HashMap<String, String> buildEditCommentValues();
}
