/*
 * Lists approval templates on a pull-to-refresh screen. onCreate registers a
 * SimplePullToRefreshPlugin built on the shared refresh plugin and the list adapter. It loads with
 * the GetTempletList event code and an id provider built with "2" under the HTTP key "type_id".
 * When the load returns nothing, the no-template text is shown. Each row displays a name and an
 * avatar.
 */
package com.garbenor.waiqing.ui.approval.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.function.template.TempletListActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.common_module.R;

public class ApprovalTempletListActivity extends PullToRefreshActivity{

	ListAdapter mListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin,mListAdapter)
		.setLoadEventCode(URLUtils.GetTempletList)
			.setLoadEventParamProvider(new SimplePullToRefreshPlugin.IdLoadEventParamProvider("2")
			.setIdHttpKey("type_id")));
		setNoResultTextId(R.string.approval_common_apply_choose_templet_no);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.approval_common_apply_choose_templet;
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// The adapter is kept in the field as well as returned, because onCreate hands the same
		// instance to the refresh plugin and onRefreshEventEnd reads it.
		return mListAdapter = new ListAdapter();
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			mListAdapter.getCount();
		}
	}
	
	private static class ListAdapter extends SetBaseAdapter<TempletListActivity>{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// A row is inflated only when no recycled view is passed in; every row then gets
				// the item's name and its avatar image.
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.baseuser_adapter);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			BaseUser item = (BaseUser)getItem(position);
			holder.setText(R.id.tvName, item.name);
			holder.setImage(R.id.ivAvatar, item.avatar, R.id.userAdavar);
			return convertView;
		}
		
	}
}
