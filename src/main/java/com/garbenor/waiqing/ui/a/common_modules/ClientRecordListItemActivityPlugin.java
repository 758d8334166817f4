/*
 * Adds client-scoped behaviour to a list screen of work records that belong to one client. On
 * attach it installs itself as the adapter updater creator when none is set. It also registers a
 * client header plugin, optionally a time-range menu, and an add button that loads the client's
 * details through an event and opens the fill screen only if that load succeeds. After each
 * successful full refresh it copies the record count and client name from the response into the
 * header, and choosing a time range restarts the refresh.
 */
package com.garbenor.waiqing.ui.a.common_modules;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.dialog.ShowXHttpExceptionDialogActivityPlugin;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.viewbuilder.AdapterUpdater;
import com.garbenor.waiqing.ui.a.viewbuilder.AdapterUpdaterCreator;
import com.garbenor.waiqing.ui.clientmanage.ClientManage;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkListActivityPlugin;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkListItemHeadUpdater;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONObject;

public class ClientRecordListItemActivityPlugin<Item extends BaseItem & ClientWorkListItemHeadUpdater.ClientBusinessItemProtocol>
		extends ActivityPlugin<ListItemActivity<Item>>
		implements PullToRefreshPlugin.PullToRefeshStatusListener,TimeMenuActivityPlugin.OnChooseTimeListener,ListItemActivity.SetTitlePlugin,
		TimeMenuActivityPlugin.OnTitleUpdateListener,ListItemActivity.DraftUsePlugin,AdapterUpdaterCreator<Item, Object>{
	
	private String mCliId;
	/**
	 * Starts as the intent extra and is replaced by any name returned with a refresh, so later add
	 * clicks pass the newer name.
	 */
	private String mCliName;
	private ClientWorkListActivityPlugin mClientBusinessPlugin;
	
	/**
	 * Read only once, in onAttachActivity, so setHasTimeTabBtn must be called before the plugin is
	 * attached.
	 */
	private boolean mHasTimeTabBtn = true;
	
	public ClientRecordListItemActivityPlugin(String cli_id){
		mCliId = cli_id;
	}
	
	public ClientRecordListItemActivityPlugin<Item> setHasTimeTabBtn(boolean has){
		mHasTimeTabBtn = has;
		return this;
	}

	@Override
	protected void onAttachActivity(ListItemActivity<Item> activity) {
		super.onAttachActivity(activity);
		// A creator already set on the activity takes precedence over this plugin.
		if(activity.getAdapterUpdaterCreator() == null){
			activity.setAdapterUpdaterCreator(this);
		}
		final String fun_id = WUtils.getFunId(mActivity);
		final String strShort_name = FunctionManager.getFunctionConfiguration(fun_id).getShortName();
		activity.getPullToRefreshPlugin().addPullToRefreshStatusListener(this);
		// Read before the header plugin is built, because it is passed to that plugin's
		// constructor.
		mCliName = activity.getIntent().getStringExtra("cli_name");
		activity.registerPlugin(mClientBusinessPlugin = new ClientWorkListActivityPlugin(
				ClientManageUtils.getAssociatedClientFunId(WUtils.getFunId(activity)),
				mCliId,
				mCliName).setWorkText(strShort_name));
		// The tab item and the menu are added together. Choices appear in the order listed, and
		// index 0, the first choice added, is the default.
		if(mHasTimeTabBtn){
			((ListItemActivity<?>)mActivity).getTabButtonAdapter().addChooseTimeItem();
			
			//时间处理插件
			((ListItemActivity<?>)mActivity).registerPlugin(new TimeMenuActivityPlugin(this).setOnTitleUpdateListener(this)
					.addChooseTime(R.string.all)
					.addChooseTime(R.string.today)
					.addChooseTime(R.string.yesterday)
					.addChooseTime(R.string.this_week).addChooseTime(R.string.this_month)
					.addChooseTime(R.string.this_quarter)
					.addChooseTime(R.string.custom_date)
					.setDefaultItemIndex(0));
		}
		
		activity.getTabButtonAdapter().addItem(new TabButtonAdapter.TabButtonInfo("add", mActivity.getString(R.string.add) + strShort_name, R.drawable.tab_btn_plus)
				.setClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						final String strEventCodeClientDetail = ClientManageUtils.getUrlProvider(
								ClientManageUtils.getAssociatedClientFunId(WUtils.getFunId(mActivity))).ClientManageDetail;
						// The detail runner is registered on every click, before the event is
						// pushed.
						new SimpleGetDetailRunner(strEventCodeClientDetail, ClientManage.class).register();
						boolean find = false;
						// Keeps at most one error-dialog plugin per detail event code across
						// repeated clicks.
						for(ShowXHttpExceptionDialogActivityPlugin p : mActivity.getPlugins(ShowXHttpExceptionDialogActivityPlugin.class)){
							if(p.getEventCode().equals(strEventCodeClientDetail)){
								find = true;
								break;
							}
						}
						
						if(!find){
							mActivity.registerPlugin(new ShowXHttpExceptionDialogActivityPlugin(strEventCodeClientDetail)
									.setFinishActivity(false));
						}
						Event event = mActivity.pushEvent(strEventCodeClientDetail, mCliId);
						
						// The tag marks an event that already has the launch listener. An event
						// that pushEvent returns again therefore gets no second listener, and the
						// fill screen opens once per success.
						if(event.getTag("need_launch") == null){
							event.addTag("need_launch", true);
							event.addEventListener(new EventManager.OnEventListener() {
								
								@Override
								public void onEventRunEnd(Event event) {
									// Opens the fill screen only after the client details load
									// successfully, passing the client id and the current name.
									if(event.isSuccess()){
										FunUtils.launchFillActivity(mActivity,
												WUtils.getFunId(mActivity), new BundleBuilder().putString("cli_id", mCliId)
												.putString("cli_name", mCliName).build());
									}
								}
							});
						}
					}
				}));
	}
	
	@Override
	public void onSetTitle(TextView tvTitle) {
		tvTitle.setText(FunUtils.getFunName(mActivity) + mActivity.getString(R.string.record));
	}
	
	@Override
	public void onTimeChoosed(long start_time, long end_time) {
		// The chosen range is not read here; the method only restarts the refresh.
		mActivity.startRefresh();
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		// Only successful refreshes touch the header, and an empty cli_name in the response keeps
		// the current name.
		if(event.isSuccess()){
			TextView tv = mClientBusinessPlugin.getBusinessInfoTextView();
			JSONObject joReturn = event.findReturnParam(JSONObject.class);
			String strCount = WUtils.safeGetString(joReturn, "count");
			String strCliName = WUtils.safeGetString(joReturn, "cli_name");
			if(!TextUtils.isEmpty(strCliName)){
				mClientBusinessPlugin.setClientName(mCliName = strCliName);
			}
			
			tv.setText(mActivity.getString(R.string.work_total_num, FunctionManager.getFunctionConfiguration(WUtils.getFunId(mActivity)).getShortName(),
					strCount));
		}

	}

	/**
	 * Single-item, bottom and pull-up loads leave the header unchanged.
	 */
	@Override
	public void onOneRefreshEventEnd(Event event) {
	}

  	@Override
	public void onBottomLoadEventEnd(Event event) {
	}
	@Override
	public void onPullUpLoadEventEnd(Event event) {
	}
  	
	@Override
	public void onUpdateTitle(TimeMenuActivityPlugin plugin, String strTitle) {
	}

	@Override
	public boolean onCheckUseDraft() {
		// Answers false to the draft check for this screen.
		return false;
	}
	/**
	 * Reached only when onAttachActivity installed this plugin as the creator, and builds the
	 * client work-list head updater.
	 */
	@Override
	public AdapterUpdater<Item, Object> onCreateAdapterUpdater(
			BaseActivity activity) {
		return new ClientWorkListItemHeadUpdater<Item, Object>(activity);
	}
}
