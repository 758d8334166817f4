/*
 * A generic pull-to-refresh list screen for client analysis, whose content is described entirely
 * by a ContentBuilder passed in the launch bundle. onCreate reads the builder back and attaches
 * itself to it. It copies the title, subtitle, URL, header texts, colour, drawable and
 * distribution flag out of the builder's map, then sets up plugins, the header and an event runner
 * keyed by the URL. onCreateAdapter places a 10dp grey spacer above the builder's adapter and
 * wires a refresh plugin that asks buildLoadEventParam for each request's parameters. Tapping the
 * header's right text flips the sort order and reloads.
 */
package com.garbenor.waiqing.ui.clientmanage.analysis;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.pulltorefresh.SimpleRefreshActivityPlugin;
import com.garbenor.waiqing.ui.clientmanage.ClientManageDistributionTabButtonPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;

public class ClientAnalyzeeListActivity extends PullToRefreshTabButtonActivity implements SimplePullToRefreshPlugin.LoadEventParamProvider, View.OnClickListener{

	/**
	 * Bundle key under which buildLaunchBundle stores the builder and onCreate reads it back.
	 */
	private static final String EXTRA_BUILER = "builder";
	/**
	 * Map keys shared with BaseContentBuilder; both sides must use the same strings.
	 */
	public static final String 
	KEY_TIME_START = "time_start",
	KEY_TIME_END = "time_end",
	KEY_TIME_STR = "time_str",
	KEY_URL = "url",
	KEY_TITLE = "title",
	KEY_USER_ID = "user_id",
	KEY_USER_NAME = "user_name",
	KEY_SUB_TITLE = "sub_title",
	KEY_CLI_TYPE = "cli_type",
	KEY_CLI_TYPE_ID = "cli_type_id",
	KEY_CLI_TYPE_STR = "cli_type_str",
	KEY_CLI_TYPE_NAME = "cli_type_name",
	KEY_HEADER_LEFT_STR = "header_left_str",
	KEY_HEADER_RIGHT_STR = "header_right_str",
	KEY_HEADER_RIGHT_COLOR = "header_right_color",
	KEY_HEADER_RIGHT_DRAWABLE = "header_right_drawable",
	KEY_HAS_DISTRIBUTION_BTN = "has_distribution_btn";
	
	/**
	 * Values sent as the "sort" request parameter; the list starts in descending order.
	 */
	private static final String 
	SORT_ASC = "1",
	SORT_DESC = "2";
	private String mSort = SORT_DESC;
	
	private ContentBuilder mBuilder;
	private String 
	mTitle,
	mSubTitle,
	mUrl,
	mHeaderLeft,
	mHeaderRight;
	private boolean mHasDistributionBtn;
	private int mHeaderRightColor;
	private int mHeaderRightDrawable;
	private StaffCommonHeaderPlugin mStaffCommonHeaderPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The builder must be present in the intent, or the next call throws. Builder and initData
		// run before super.onCreate, so mBuilder and mUrl are already set for any base-class
		// callback made from it.
		mBuilder = (ContentBuilder) getIntent().getSerializableExtra(EXTRA_BUILER);
		mBuilder.onAttachActivity(this);
		initData();
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);

		registerPlugin(new TemplateFindActivityPlugin());
		registerPlugin(new SimpleRefreshActivityPlugin(mPullToRefreshPlugin));
		
		mTextViewTitle.setText(mTitle);
		if(!TextUtils.isEmpty(mSubTitle)){
			addSubTitle();
			mTextViewSubTitle.setText(mSubTitle);
		}
		setNoResultText(getString(R.string.clientmanage_analysis_no_result));
		registerPlugin(mStaffCommonHeaderPlugin = new StaffCommonHeaderPlugin());
		mStaffCommonHeaderPlugin.mTextViewLeft.setText(mHeaderLeft);
		mStaffCommonHeaderPlugin.mTextViewRight.setText(mHeaderRight);
		// 0 means unset: initData turns a missing or unparseable value into 0.
		if(mHeaderRightColor != 0){
			mStaffCommonHeaderPlugin.setRightTextColor(mHeaderRightColor);
		}
		if(mHeaderRightDrawable != 0){
			mStaffCommonHeaderPlugin.setRightTextImage(mHeaderRightDrawable);
		}
		mStaffCommonHeaderPlugin.setRightTextClickListener(this);
		
		// The URL is also the event code; the refresh plugin in onCreateAdapter loads with the
		// same code, so its requests go through this runner.
		mEventManager.registerEventRunner(mUrl, new SimpleGetListRunner(mUrl, mBuilder.getItemClass()));
		
		// Builds the initial filter state for the distribution tab button from the builder's map.
		// Keys are renamed to request names (start_time, end_time, uid, uname), and the client
		// type becomes a key of its own. Each configured filter item then builds its data from
		// that map.
		if(mHasDistributionBtn){
			String funId = WUtils.getFunId(this);
			ClientManageDistributionTabButtonPlugin plugin = new ClientManageDistributionTabButtonPlugin(WUtils.getFunId(this), mTabButtonAdapter);
			HashMap<String, String> httpValues = mBuilder.getData();
			if(httpValues != null){
				// Works on a copy, so the renamed keys never reach the builder's map, which the
				// activity reads again after each refresh.
				httpValues = new HashMap<String, String>(httpValues);
				httpValues.put("start_time", httpValues.get("time_start"));
				httpValues.put("end_time", httpValues.get("time_end"));
				String userId = httpValues.get("user_id");
				httpValues.put("uid", userId);
				if(!TextUtils.isEmpty(userId)){
					httpValues.put("uname", httpValues.get("user_name"));
				}
				String cliType = httpValues.get("cli_type");
				httpValues.put(cliType, httpValues.get("cli_type_id"));
				if(!KEY_CLI_TYPE.equals(cliType)){
					httpValues.remove(KEY_CLI_TYPE);
				}
				for(FilterItem item : FunctionManager.getFunctionConfiguration(funId).createFilterItems(this)){
					DataContext data = item.buildFilterData(httpValues);
					if(data != null){
						// For the client-type filter, the label shown is the type name instead of
						// whatever buildFilterData chose.
						if(item.getId().equals(cliType)){
							data.showString = httpValues.get("cli_type_name");
						}
						plugin.addFilterData(item.getId(), data);
					}
				}
			}
			
			registerPlugin(plugin);
		}
	}

	public static Bundle buildLaunchBundle(ContentBuilder builder){
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_BUILER, builder);
		return bundle;
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.clientmanage_activity_staff_common_list;
		baseAttribute.mAddBackButton = true;
		baseAttribute.mHasTitle = true;
	}
	
	/**
	 * Colour and drawable strings are parsed as ints; a value such as "abc" causes a
	 * NumberFormatException, which is caught and turned into 0. The distribution flag is set by
	 * any non-empty value.
	 */
	private void initData(){
		HashMap<String, String> data = mBuilder.getData();
		mTitle = data.get(KEY_TITLE);
		mSubTitle = data.get(KEY_SUB_TITLE);
		mUrl = data.get(KEY_URL);
		mHeaderLeft = data.get(KEY_HEADER_LEFT_STR);
		mHeaderRight = data.get(KEY_HEADER_RIGHT_STR);
		if(TextUtils.isEmpty(data.get(KEY_HEADER_RIGHT_COLOR))){
			mHeaderRightColor = 0;
		}else{
			try {
				mHeaderRightColor = Integer.valueOf(data.get(KEY_HEADER_RIGHT_COLOR));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				mHeaderRightColor = 0;
			}
		}
		if(TextUtils.isEmpty(data.get(KEY_HEADER_RIGHT_DRAWABLE))){
			mHeaderRightDrawable = 0;
		}else{
			try {
				mHeaderRightDrawable = Integer.valueOf(data.get(KEY_HEADER_RIGHT_DRAWABLE));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				mHeaderRightDrawable = 0;
			}
		}
		
		if(!TextUtils.isEmpty(data.get(KEY_HAS_DISTRIBUTION_BTN))){
			mHasDistributionBtn = true;
		}
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sectionAdapter = new SectionAdapter();
		// A 10dp grey blank section above the list.
		BlankAdapter blankAdapter = new BlankAdapter(SystemUtils.dipToPixel(this, 10));
		blankAdapter.setBackgroundColor(getResources().getColor(R.color.bg_gray));
		sectionAdapter.addSection(blankAdapter);
		
		SetBaseAdapter adapter = mBuilder.createAdapter();
		// This activity supplies the request parameters through buildLoadEventParam.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, adapter).setLoadEventCode(mUrl).setLoadEventParamProvider(this));
		sectionAdapter.addSection(adapter);
		return sectionAdapter;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == mStaffCommonHeaderPlugin.getRightTextView().getId()){
			// sorting is only toggled when the header shows a sort icon
			boolean isExist = false;
			for(Drawable drawable : mStaffCommonHeaderPlugin.getRightTextView().getCompoundDrawables()){
				if(drawable != null){
					isExist = true;
				}
			}
			if(!isExist){
				return;
			}
			// From the default descending order, the first tap gives ascending and shows the up
			// icon.
			mSort = mSort.equals(SORT_ASC)?SORT_DESC:SORT_ASC;
			if(mSort.equals(SORT_DESC)){
				mStaffCommonHeaderPlugin.setRightTextImage(R.drawable.gen_btn_sorting_down);
			}else{
				mStaffCommonHeaderPlugin.setRightTextImage(R.drawable.gen_btn_sorting_up);
			}
			// Reloads so the new sort value is sent with the next request.
			startRefresh();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		mBuilder.onItemClickCallback(this, item);
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// The builder handles the result first, so the right header shows whatever text it stored
		// for this refresh.
		mBuilder.onRefreshEventEnd(event);
		mStaffCommonHeaderPlugin.setRightText(mBuilder.getData().get(KEY_HEADER_RIGHT_STR));
	}

	/**
	 * Serializable because the builder is passed to this activity inside the launch bundle.
	 */
	public static interface ContentBuilder extends Serializable{
		public SetBaseAdapter createAdapter();
		public void onAttachActivity(BaseActivity activity);
		public HashMap<String, String> getData();
		public HashMap<String, String> addLoadEventParam(HashMap<String, String> params);
		public void onRefreshEventEnd(Event event);
		public void onItemClickCallback(Activity activity,Object item);
		public Class getItemClass();
		
	}


	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		// Shared values first, then the sort order, then the builder's additions, so the builder
		// can override either.
		HashMap<String, String> params = WUtils.buildHttpValuesByPlugin(this);
		params.put("sort", mSort);
		mBuilder.addLoadEventParam(params);
		return params;
	}
}
