package com.garbenor.im.recentchat;

import android.content.Context;

import com.garbenor.im.XMessage;

/**
 * The text a recent chat shows for a message of a type.
 */
public interface ContentProvider {
	public String getContent(Context context,XMessage message);
}
