package com.garbenor.waiqing.ui.a.viewbuilder;

import com.garbenor.waiqing.function.FunIdBasePlugin;

import java.util.List;

/**
 * A function plugin that adds parts to the list rows of the function.
 */
public interface ViewUpdaterPlugin extends FunIdBasePlugin{
	public List<ViewUpdater> onCreateViewUpdaters(String funId);
}
