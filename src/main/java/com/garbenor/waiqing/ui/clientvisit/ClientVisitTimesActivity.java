/*
 * Lists users returned by the VisitTimes request, with a title built from the times value passed
 * in. onCreate registers a find plugin, a refresh plugin and a runner that parses the response
 * into IdAndName items. onCreateAdapter registers the input-value plugin and a pull-to-refresh
 * plugin that loads under the same VisitTimes code, with parameters from
 * HttpParamActivityPluginLoadEventParamProvider. Tapping a row opens that user's visit records
 * through ClientVisitUtils.launchClientVisitRecordActivity, passing the function id, user id and
 * name.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.a.pulltorefresh.SimpleRefreshActivityPlugin;
import com.garbenor.waiqing.ui.clientmanage.analysis.TemplateFindActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class ClientVisitTimesActivity extends PullToRefreshActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WUtils.initBottomTabUI(this);
		registerPlugin(new TemplateFindActivityPlugin());
		registerPlugin(new SimpleRefreshActivityPlugin(mPullToRefreshPlugin));
		mEventManager.registerEventRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).VisitTimes, 
				new SimpleGetListRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).VisitTimes, IdAndName.class));
		HashMap<String, String> mapTemp = ActivityValueTransfer.getInputHttpMapValue(this);
		// mapTemp is null when no input map was passed. A null or empty times value falls back to
		// "0", so the title always has a number.
		String times = mapTemp != null?mapTemp.get("times"):null;
		if(TextUtils.isEmpty(times)){
			times = "0";
		}
		mTextViewTitle.setText(getString(R.string.clientvisit_times_title,times));
		// The no-result text reuses the title set just above, so this line must come after
		// setText.
		setNoResultText(getString(R.string.no_result_prefix)+mTextViewTitle.getText());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		ItemAdapter adapter = new ItemAdapter();
		registerPlugin(new InputHttpValueActivityPlugin());
		// The load event code must match the runner registered in onCreate, or a pull would have
		// nothing to run.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, adapter)
		.setLoadEventCode(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).VisitTimes)
		.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)));
		
		return adapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Only IdAndName rows open the record screen; any other item is ignored after the base
		// handling.
		if(item instanceof IdAndName){
			IdAndName user = (IdAndName) item;
			ClientVisitUtils.launchClientVisitRecordActivity(this, WUtils.getFunId(this), user.id, user.name);
		}
	}

	private static class ItemAdapter extends SetBaseAdapter<IdAndName>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and the layout is inflated only when there is none to
			// reuse.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.clientvisit_adapter_times);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvName.setText(((IdAndName) getItem(position)).name);
			return convertView;
		}
	}
}
