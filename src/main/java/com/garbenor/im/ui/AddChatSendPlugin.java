package com.garbenor.im.ui;

import com.garbenor.core.module.AppBaseListener;

/**
 * Adds an entry to every chat's "more" panel (null for none).
 */
public interface AddChatSendPlugin extends AppBaseListener{
	public SendPlugin onCreateChatSendPlugin(ChatActivity activity);
}
