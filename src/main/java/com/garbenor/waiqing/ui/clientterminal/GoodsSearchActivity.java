/*
 * Provides a keyword search over the farmer's goods list. A SearchActivityPlugin supplies the text
 * box, and its text is sent as the "name" HTTP parameter. Results come from the
 * /factory/dealer/merlist endpoint, the same one TerminalGoodsListActivity loads, and are drawn
 * with that activity's GoodsAdapter. TerminalGoodsListActivity opens this screen with a bundle
 * holding farmer_id, added through ActivityValueTransfer.addHttpMapValue. Tapping a result opens
 * GoodsDetailActivity with the item's id.
 */
package com.garbenor.waiqing.ui.clientterminal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.EditTextHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.goods.GoodsDetailActivity;

public class GoodsSearchActivity extends PullToRefreshActivity implements SearchActivityPlugin.SearchProvider<IdAndName>{

	private SearchActivityPlugin<IdAndName> mSearchActivityPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerPlugin(new InputHttpValueActivityPlugin());
	}
	
	@Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute_) {
        super.onInitAttribute(baseAttribute_);

        baseAttribute_.mActivityLayoutId = R.layout.search_title_activity;
    }
	
	@Override
    protected void onInitPullToRefreshPlugin() {
        super.onInitPullToRefreshPlugin();

        // The count key "mer_num" is the same response field that TerminalGoodsListActivity shows
        // as the goods total for this endpoint.
        mSearchActivityPlugin = new SearchActivityPlugin<IdAndName>(this,IdAndName.class).setCountKey("mer_num");
        registerPlugin(mSearchActivityPlugin);

        // The search plugin has to be created first, because this plugin is built around the
        // search plugin's EditText.
        registerPlugin(new EditTextHttpParamActivityPlugin(mSearchActivityPlugin.getEditText()).setHttpKey("name"));
        mSearchActivityPlugin.getEditText().setHint(R.string.goods_search_hint);
    }
	
	@Override
	public String getHistoryTable() {
		return null;
	}

	@Override
	public String getUrl() {
		return "/factory/dealer/merlist";
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return null;
	}

	@Override
	public SetBaseAdapter<IdAndName> onCreateSetAdapter(boolean isStartSearch) {
		// A new GoodsAdapter is returned whether or not isStartSearch is set, so search results
		// look the same as rows in the terminal goods list.
		return new TerminalGoodsListActivity.GoodsAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View drawView) {
		super.onItemClick(parent, item, drawView);
		// The superclass handles the click first. Only IdAndName items then open the detail
		// screen; any other item type is ignored.
		if(item instanceof IdAndName){
			SystemUtils.launchIDActivity(this, 
					GoodsDetailActivity.class, 
					((IdAndName)item).getId());
		}
	}

}
