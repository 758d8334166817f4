/*
 * Activity plugin for list screens of newly added records. It sets the title to the new_add string
 * followed by the function's short name, and supplies the no-result text. When enabled, it adds a
 * time-chooser tab whose chosen range starts a list refresh. It also turns off draft use for the
 * list.
 */
package com.garbenor.waiqing.ui.a.common_modules;

import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.NoResultTextProvider;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

/**
 * 动态改变Title和订单号时间为今天之类的顶部TabButton
 */
public class NewAddListItemActivityPlugin<Item> extends ActivityPlugin<ListItemActivity<Item>>
								implements NoResultTextProvider,
								TimeMenuActivityPlugin.OnChooseTimeListener,ListItemActivity.SetTitlePlugin,ListItemActivity.DraftUsePlugin{

	/**
	 * Defaults to true. setAddChooseTime must be called before the plugin is attached, since both
	 * onAttachActivity and onSetTitle read this flag.
	 */
	private boolean mIsAddChooseTime = true;
	
	public NewAddListItemActivityPlugin<Item> setAddChooseTime(boolean value){
		mIsAddChooseTime = value;
		return this;
	}
	
	@Override
	protected void onAttachActivity(ListItemActivity<Item> activity) {
		super.onAttachActivity(activity);
		activity.setNoResultTextProvider(this);
		// The tab item is added at attach time, while its menu is only registered later in
		// onSetTitle; one flag gates both so they stay paired.
		if(mIsAddChooseTime){
			activity.getTabButtonAdapter().addChooseTimeItem();
		}
	}
	
	@Override
	public CharSequence onBuildNoResultText(BaseActivity activity) {
		return mActivity.getString(R.string.no_result_new_add,
				FunctionManager.getFunctionConfiguration(WUtils.getFunId(mActivity)).getShortName());
	}

	
	@Override
	public void onTimeChoosed(long start, long end) {
		// The start and end values are not used here; choosing a time only starts a refresh.
		mActivity.startRefresh();
	}

	@Override
	public void onSetTitle(TextView tvTitle) {
		tvTitle.setText(mActivity.getString(R.string.new_add)
				+ FunctionManager.getFunctionConfiguration(WUtils.getFunId(mActivity)).getShortName());
		if(mIsAddChooseTime){
			// Each call registers another TimeMenuActivityPlugin. Default index 0 selects the
			// first entry added, R.string.today.
			mActivity.registerPlugin(new TimeMenuActivityPlugin(this)
				.addChooseTime(R.string.today)
				.addChooseTime(R.string.yesterday)
				.addChooseTime(R.string.this_week)
				.addChooseTime(R.string.this_month)
				.addChooseTime(R.string.this_quarter)
				.addChooseTime(R.string.custom_date)
				.setDefaultItemIndex(0));
		}
	}

	@Override
	public boolean onCheckUseDraft() {
		// Always false, so this list screen never uses drafts.
		return false;
	}

}
