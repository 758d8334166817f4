/*
 * Builds the empty-result message by appending the current function's name to the no_result_prefix
 * string resource.
 */
package com.garbenor.waiqing.ui.a.common_modules;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.NoResultTextProvider;
import com.garbenor.waiqing.ui.common_module.R;

public class SimpleNoResultTextProvider implements NoResultTextProvider{

	@Override
	public CharSequence onBuildNoResultText(BaseActivity activity) {
		return activity.getString(R.string.no_result_prefix) + FunUtils.getFunName(activity);
	}

}
