package com.garbenor.common.pulltorefresh;

import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Hears the item clicks of a pull-to-refresh activity; true consumes the click.
 */
public interface OnItemClickPlugin extends ActivityBasePlugin{
	public boolean onItemClicked(AdapterView<?> parent, Object item, View view);
}
