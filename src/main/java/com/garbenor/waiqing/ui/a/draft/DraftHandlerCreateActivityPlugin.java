package com.garbenor.waiqing.ui.a.draft;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Lets a plugin give a fill activity its draft handler; null leaves the choice to others.
 */
public interface DraftHandlerCreateActivityPlugin extends ActivityBasePlugin{
	public DraftHandler onCreateDraftHandler();
}
