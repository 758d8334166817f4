/*
 * Shows one person's inspection records as a pull-to-refresh list. The person's id and name come
 * from the launching intent: the id becomes the "uid" request parameter, and the name builds the
 * title and the empty-list text. Loading runs the Record_List GET runner. The title-right button
 * opens the function's find screen, and tapping a record opens its fill screen.
 */
package com.garbenor.waiqing.ui.shopinspection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.activity.fun.ActivityFindReceiver;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.pulltorefresh.SimpleRefreshActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;

//某人的巡查记录
public class ShopInspectionRecordUserActivity extends PullToRefreshTabButtonActivity
	implements SimplePullToRefreshPlugin.LoadEventParamProvider{
	
	private ShopInspectionRecordAdapter mShopInspectionRecordAdapter;
	private FunctionConfiguration fc;
	
	// 获取用户传递的id  
	String uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Assigned before super.onCreate, so the field is filled before any of the base setup
		// runs.
		uid = getIntent().getStringExtra("id");
		
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(ShopInspectionURL.Record_List, new SimpleGetListRunner(ShopInspectionURL.Record_List, ShopInspectionRecord.class));
		// Uses the adapter stored by onCreateAdapter, so that callback must have run by this
		// point. The same Record_List code names both the runner registered above and the load
		// event.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin,mShopInspectionRecordAdapter).
				setLoadEventCode(ShopInspectionURL.Record_List).setLoadEventParamProvider(this));
		
		// 特殊参数  添加uid
		registerPlugin(new HttpParamActivityPlugin(){

			@Override
			public void onAddHttpParam(HashMap<String, String> hashMap) {
				// Reads the uid field when it is called, not a copy taken at registration.
				hashMap.put("uid", uid);
			}
			
		});
		
		addImageButtonInTitleRight(R.drawable.nav2_btn_filter);
		// Marks the intent as coming from a single user's view. The filter button passes the same
		// flag to the find screen.
		getIntent().putExtra("from_user", true);
		setNoResultText(WUtils.buildNoResult(getIntent().getStringExtra("name") + 
				getString(R.string.de) + getString(R.string.shopinspection_record)));
		fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		// The filter item list passed here is a fresh list that this activity does not keep.
		fc.onCreateFilterItems(this, new ArrayList<>());
		
		registerPlugin(new ActivityFindReceiver());
		registerPlugin(new SimpleRefreshActivityPlugin(mPullToRefreshPlugin));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleText = getIntent().getStringExtra("name") + WUtils.getString(R.string.shopinsepction_history);
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return mShopInspectionRecordAdapter = new ShopInspectionRecordAdapter(this);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		fc.getFindStyle().getFindActivityShower(this).showFindActivity(new BundleBuilder()
				.putBoolean("from_user", true).build());
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
	}
	
	@Override
	public void onItemClick(AdapterView<?> v, Object item, View view) {
		super.onItemClick(v, item, view);
		if(item instanceof ShopInspectionRecord){
			// The fill screen gets the record's id, time, client id and staff id under the keys
			// set by ShopInspectionUtils.buildFillBundle.
			SystemUtils.launchActivity(this, ShopInspectionFillActivity.class, 
					ShopInspectionUtils.buildFillBundle(((ShopInspectionRecord)item).getId(), ((ShopInspectionRecord)item).time, ((ShopInspectionRecord)item).cli_id, ((ShopInspectionRecord)item).uid));
		}
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		// Load parameters are built from this activity, whose registered plugins include the one
		// that adds uid.
		return WUtils.buildHttpValuesByPlugin(this);
	}

	
}
