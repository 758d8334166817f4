package com.garbenor.im.extention.push;

import com.garbenor.core.module.AppBaseListener;
import com.garbenor.im.IMNotice;

/**
 * Told of a notice that came by push instead of the chat connection.
 */
public interface IMNoticePushPlugin extends AppBaseListener{
	public void onHandlePushIMNotice(IMNotice notice);
}
