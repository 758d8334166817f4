package com.garbenor.common.pulltorefresh;

import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Hears the item long clicks of a pull-to-refresh activity; true consumes the click.
 */
public interface OnItemLongClickPlugin extends ActivityBasePlugin{
	public boolean onItemLongClicked(AdapterView<?> parent, Object item, View view);
}
