package com.garbenor.waiqing.ui.a.filteritem;

import com.garbenor.core.BaseActivity;

import java.util.List;

/**
 * Builds the look range options
 */
public interface LookTypeGenerator {
	public List<LookType> onCreateLookTypes(BaseActivity activity);
}
