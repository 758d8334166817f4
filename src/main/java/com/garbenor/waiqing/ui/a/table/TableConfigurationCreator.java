package com.garbenor.waiqing.ui.a.table;

import com.garbenor.core.ActivityBasePlugin;

/**
 * The plugin that describes a SimpleTableActivity's table.
 */
public interface TableConfigurationCreator extends ActivityBasePlugin{
	public TableConfiguration<?> onCreateTableConfiguration(TableBaseActivity activity);
}
