/*
 * Lists the routes of one user. A request-parameter plugin adds the uid extra from the launching
 * intent, and the shared route plugin loads and shows the routes. The title is built from the
 * uname extra. Rows are drawn with a null listener, so executor names stay uncoloured and tapping
 * them does nothing here.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;

import java.util.HashMap;

public class UserRouteListActivity extends PullToRefreshTabButtonActivity{
	
	private RouteItemAdapterActivityPlugin.RouteAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    View view = findViewById(R.id.xscreen_view);
        if(view != null){
	        view.setBackgroundColor(Color.parseColor("#EDEDED"));
        }
		
		registerPlugin(new HttpParamActivityPlugin() {
			
			@Override
			public void onAddHttpParam(HashMap<String, String> param) {
				param.put("uid", getIntent().getStringExtra("uid"));
			}
		});
		// As on the manage screen, the plugin gets mAdapter only if onCreateAdapter has already
		// assigned it.
		registerPlugin(new RouteItemAdapterActivityPlugin(mAdapter));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		
		baseAttribute.mTitleText = getString(R.string.plan_user_route, getIntent().getStringExtra("uname"));
		baseAttribute.mAddBackButton = true;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return mAdapter = new RouteItemAdapterActivityPlugin.RouteAdapter(null);
	}

}
