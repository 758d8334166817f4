/*
 * Builds a two-tab pull-to-refresh list of clients for one kind of work over a time range,
 * optionally narrowed to a client type. Subclasses supply the URL, the work name, the distribution
 * type and how a work record is launched. Launch data travels as Bundle extras: buildLaunchBundle
 * writes them, handleWebUrlOverride fills them from a web URL, and
 * onCreatePullToRefreshConfiguration reads them back into fields. onPostCreate then uses those
 * fields, so it depends on the configuration having been created first; otherwise both times are
 * 0. Tab changes and item clicks read the current tab's HTTP value, "2" or "1".
 */
package com.garbenor.waiqing.ui.clientmanage.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.common.pulltorefresh.OnItemClickPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.adapter.wrapper.GraySeperatorAutoTopAdapterWrapper;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.pulltorefresh.PullToRefreshConfiguration;
import com.garbenor.waiqing.ui.a.pulltorefresh.PullToRefreshConfigurationCreator;
import com.garbenor.waiqing.ui.a.pulltorefresh.SimpleRefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.pulltorefresh.Tab;
import com.garbenor.waiqing.ui.a.pulltorefresh.TabActivityInterface;
import com.garbenor.waiqing.ui.a.pulltorefresh.TabChangePlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.clientmanage.ClientManageDistributionTabButtonPlugin;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.SimpleClientAdapter;
import com.garbenor.waiqing.ui.clientmanage.analysis.TemplateFindActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public abstract class ClientWorkCoverListConfigurationCreator extends ActivityPlugin<BaseActivity> 
		implements PullToRefreshConfigurationCreator,OnItemClickPlugin,TabChangePlugin{
	
	private static final String KEY_TIME_START = "time_start";
	private static final String KEY_TIME_END = "time_end";
	private static final String KEY_TIME_STR = "time_str";
	private static final String KEY_CLI_TYPE_URL_PARAM = "cli_type_url_param";
	private static final String KEY_CLI_TYPE_STR = "cli_type_str";
	private static final String KEY_CLI_TYPE_ID = "cli_type_id";
	private static final String KEY_CLI_TYPE_NAME = "cli_type_name";
	/**
	 * Writes the extras read back when the configuration is created. cliType must not be null, and
	 * its URL parameter name and type string come from its properties rather than from its id or
	 * name.
	 */
	public static Bundle buildLaunchBundle(String funId,long startTime,
			long endTime,String timeStr,IdAndName cliType){
		Bundle bundle = new Bundle();
		bundle.putString("fun_id", funId);
		bundle.putLong(KEY_TIME_START, startTime);
		bundle.putLong(KEY_TIME_END, endTime);
		bundle.putString(KEY_TIME_STR, timeStr);
		bundle.putString(KEY_CLI_TYPE_URL_PARAM, cliType.mPropertys.getStringValue(KEY_CLI_TYPE_URL_PARAM));
		bundle.putString(KEY_CLI_TYPE_STR, cliType.mPropertys.getStringValue(KEY_CLI_TYPE_STR));
		bundle.putString(KEY_CLI_TYPE_ID, cliType.getId());
		bundle.putString(KEY_CLI_TYPE_NAME, cliType.getName());
		return bundle;
	}
	/**
	 * Turns a web URL's query parameters into a launch of the given subclass and returns whether
	 * it launched. time_start and time_end must parse as longs; if either is missing or not
	 * numeric, the exception is caught and printed and false is returned, for example for a URL
	 * carrying only time_str.
	 */
	public static boolean handleWebUrlOverride(Activity as,String funId,String url,
			Class<? extends ClientWorkCoverListConfigurationCreator> cls){
		HashMap<String, String> param = ClientManageUtils.getMapFromUrlParams(url);
		IdAndName idAndName = ClientManageUtils.getCliTypeFromMap(param);
		try{
			PullToRefreshConfiguration.launchConfigurationActivity(as, cls, 
					buildLaunchBundle(funId, 
							Long.valueOf(param.get(KEY_TIME_START)), Long.valueOf(param.get(KEY_TIME_END)), 
							param.get(KEY_TIME_STR), idAndName));
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	private String mTimeStr;
	private String mCliTypeUrlParam;
	private String mCliTypeStr;
	private String mCliTypeId;
	private String mCliTypeName;
	private long mStartTime;
	private long mEndTime;
	@Override
	public PullToRefreshConfiguration onCreatePullToRefreshConfiguration(
			PullToRefreshActivity activity) {
		// Absent times default to 0, which is then what gets sent as the time parameters below.
		mStartTime = activity.getIntent().getLongExtra(KEY_TIME_START, 0);
		mEndTime = activity.getIntent().getLongExtra(KEY_TIME_END, 0);
		mTimeStr = activity.getIntent().getStringExtra(KEY_TIME_STR);
		mCliTypeUrlParam = activity.getIntent().getStringExtra(KEY_CLI_TYPE_URL_PARAM);
		mCliTypeStr = activity.getIntent().getStringExtra(KEY_CLI_TYPE_STR);
		mCliTypeId = activity.getIntent().getStringExtra(KEY_CLI_TYPE_ID);
		mCliTypeName = activity.getIntent().getStringExtra(KEY_CLI_TYPE_NAME);
		
		// Empty or null values become "" so the title built at the end does not contain the word
		// null.
		if(TextUtils.isEmpty(mTimeStr)){
			mTimeStr = "";
		}
		if(TextUtils.isEmpty(mCliTypeName)){
			mCliTypeName = "";
		}
		SimpleHttpParamActivityPlugin param = new SimpleHttpParamActivityPlugin(
				KEY_TIME_START, String.valueOf(mStartTime))
				.addKeyValue(KEY_TIME_END, String.valueOf(mEndTime));
		// The client type filter is sent only when both its parameter name and its id are present.
		// The name itself comes from the launch data, so for example name cli_type and id 5 add
		// cli_type=5.
		if(!TextUtils.isEmpty(mCliTypeUrlParam) && !TextUtils.isEmpty(mCliTypeId)){
			param.addKeyValue(mCliTypeUrlParam, mCliTypeId);
		}
		activity.registerPlugin(param);
		activity.registerPlugin(new TemplateFindActivityPlugin());
		activity.registerPlugin(new SimpleRefreshActivityPlugin(activity.getPullToRefreshPlugin()));
		SimpleClientAdapter adapter = new SimpleClientAdapter<IdAndName>();
		String workName = getWorkName();
		// The first tab sends type=2 and takes its count from no_visit_count; the second sends
		// type=1 and uses visit_count. Each tab label puts a resource string before the work name.
		PullToRefreshConfiguration configuration = new PullToRefreshConfiguration()
			.addTab(new Tab(-1483201,activity.getString(R.string.clientmanage_wei) + workName,
					"2")
					.setRetCountJsonkey("no_visit_count"))
			.addTab(new Tab(-13134371,activity.getString(R.string.clientmanage_yi) + workName,
					"1")
					.setRetCountJsonkey("visit_count"))
			.setSetAdapter(adapter)
			.setAdapter(new GraySeperatorAutoTopAdapterWrapper(adapter))
			.setNoResultText(activity.getString(R.string.no_result_prefix) + activity.getString(R.string.no_result_suffix))
			.setEvent(getUrl(), IdAndName.class)
			.setTabHttpKey("type")
			.setTitle(mTimeStr + mCliTypeName + workName + activity.getString(R.string.clientmanage_cover));
		return configuration;
	}
	@Override
	protected void onPostCreate(Bundle bundle){
		super.onPostCreate(bundle);
		// The subtitle shows the analysis date built from the same range that is sent as
		// parameters.
		mActivity.getBaseScreen()
			.addSubTitle()
			.setText(ClientManageUtils.getCommonAnalysisDate(mStartTime, mEndTime));
		TabButtonAdapter adapter = WUtils.initBottomTabUI(mActivity);
		// The distribution button plugin starts on the current tab's type, so it matches the list
		// shown first.
		mActivity.registerPlugin(new ClientManageDistributionTabButtonPlugin(getClientFunId(), adapter)
			.setInitTypeId(getDistributionTypeId())
			.setInitDistributionTypeId(getCurrentTab().getHttpValue())
			.setWorkStartAndEndTime(mStartTime, mEndTime));
	}
	@Override
	public void onTabChanged(Tab tabNew) {
		// Keeps the distribution buttons following the selected tab; if that plugin is not
		// registered, the change is ignored.
		ClientManageDistributionTabButtonPlugin p = 
				WUtils.getSinglePlugin(mActivity, ClientManageDistributionTabButtonPlugin.class);
		if(p != null){
			p.setInitDistributionTypeId(tabNew.getHttpValue());
		}
	}
	@Override
	public boolean onItemClicked(AdapterView<?> list, Object obj, View view) {
		// Other click objects return false, leaving the click unhandled here.
		if(obj instanceof IdAndName){
			IdAndName idAndName = (IdAndName) obj;
			String type = getCurrentTab().getHttpValue();
			// "2" is the not-yet-covered tab: open the client itself
			if("2".equals(type)){
				ClientManageUtils.launchDetailActivity(mActivity, getClientFunId(), idAndName.getId(),
						idAndName.getName());
			}else{
				onLaunchWorkRecordActivity(idAndName);
			}
			return true;
		}
		return false;
	}
	/**
	 * The activity must implement TabActivityInterface, or the cast fails.
	 */
	public Tab getCurrentTab(){
		return ((TabActivityInterface)mActivity).getCurrentTab();
	}
	public String getFunId(){
		return WUtils.getFunId(mActivity);
	}
	public String getClientFunId(){
		return ClientManageUtils.getAssociatedClientFunId(getFunId());
	}
	
	/**
	 * Called for rows on the tab other than "2".
	 */
	protected abstract void onLaunchWorkRecordActivity(IdAndName item);
	public abstract String getUrl();
	public abstract String getWorkName();
	public abstract String getDistributionTypeId();
}
