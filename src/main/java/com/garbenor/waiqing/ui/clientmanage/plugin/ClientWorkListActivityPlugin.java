/*
 * Wraps the list's adapter in a SectionAdapter with three sections in order: a client header, an
 * auth tip when auth checking is on, and then the original rows. Each request also sends the
 * client id as cli_id. The header is one lazily inflated view shared by the adapter and the public
 * setters. With auth checking on, attaching registers a GetAuthActivityPlugin that calls back
 * onAuthGetted, which reveals the tip; that callback relies on onWrapAdapter having created the
 * tip adapter.
 */
package com.garbenor.waiqing.ui.clientmanage.plugin;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.ViewTypeUtils;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.ui.GetAuthActivityPlugin;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

/**
 * Puts a client header, and optionally an auth tip, above a client's work list.
 */
public class ClientWorkListActivityPlugin extends ActivityPlugin<BaseActivity> implements PullToRefreshPlugin.AdapterCreatorPlugin
	,HttpParamActivityPlugin,View.OnClickListener,GetAuthActivityPlugin.OnGetAuthListener{
	
	/**
	 * Created only when mCheckAuth is true; otherwise it stays null.
	 */
	private TipAdapter mTipAdapter;
	private String mClientName;
	private String mClientId;
	private String mClientFunId;
	/**
	 * Single header view, built on first use by initConvertView and returned for every header row.
	 */
	private View mConvertView;
	/**
	 * Inserted into the tip text; defaults to "".
	 */
	private String mWorkText = "";
	private boolean mCheckAuth = true;
	
	private TextView mTextViewInfo;
	public ClientWorkListActivityPlugin(String clientFunId,String clientId,String clientName){
		mClientFunId = clientFunId;
		mClientId = clientId;
		mClientName = clientName;
	}
	public ClientWorkListActivityPlugin setWorkText(String text){
		mWorkText = text;
		return this;
	}
	/**
	 * Read both on attach and when the adapter is wrapped, so it must be set before either
	 * happens.
	 */
	public ClientWorkListActivityPlugin setCheckAuth(boolean checkAuth){
		mCheckAuth = checkAuth;
		return this;
	}
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		if(mCheckAuth){
			activity.registerPlugin(new GetAuthActivityPlugin(this));
		}
	}
	@Override
	public ListAdapter onWrapAdapter(PullToRefreshPlugin<?> plugin,
			ListAdapter adapter) {
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(new ClientInfoAdapter());
		if(mCheckAuth){
			sa.addSection(mTipAdapter = new TipAdapter());
			// The tip starts hidden and is shown only once the auth result arrives.
			mTipAdapter.setIsShow(false);
		}
		// The incoming adapter must be a BaseAdapter, or this cast fails.
		sa.addSection((BaseAdapter) adapter);
		return sa;
	}
	@Override
	public void onAuthGetted(Auth auth, int viewType) {
		// Stores the view type on the intent before checking it. Any view type other than all
		// shows the tip and hides the header's bottom separator.
		mActivity.getIntent().putExtra("view_type", viewType);
		if(!ViewTypeUtils.isAll(WUtils.getViewType(mActivity))){
			mTipAdapter.setIsShow(true);
			hideBottomSeperator();
		}
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> map) {
		map.put("cli_id", mClientId);
	}
	/**
	 * Each accessor calls initConvertView first, so it works even before the list draws the
	 * header.
	 */
	public TextView getBusinessInfoTextView(){
		initConvertView();
		return mTextViewInfo;
	}
	public void setClientName(String clientName){
		mClientName = clientName;
		initConvertView();
		SimpleViewHolder sv = SimpleViewHolder.get(mConvertView);
		sv.setText(R.id.tvName, mClientName);
	}
	public void hideBottomSeperator(){
		initConvertView();
		mConvertView.findViewById(R.id.viewSeperatorBottom).setVisibility(View.GONE);
	} 
	private void initConvertView(){
		if(mConvertView == null){
			mConvertView = SystemUtils.inflate(mActivity, R.layout.clientmanage_business_list_head);
			SimpleViewHolder sv = SimpleViewHolder.get(mConvertView);
			sv.findView(R.id.ivIcon).setOnClickListener(this);
			sv.setText(R.id.tvName, mClientName);
			mTextViewInfo = (TextView) sv.findView(R.id.tvInfo);
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ivIcon){
			ClientManageUtils.launchDetailActivity(mActivity, mClientFunId, mClientId, mClientName);
		}
	}
	private class TipAdapter extends HideableAdapter{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The tip text is built only when a new view is made, so later changes to mWorkText do
			// not reach an existing view.
			if(convertView == null){
				TextView tv = new TextView(parent.getContext());
				convertView = tv;
				String str = mActivity.getString(R.string.clientmanage_work_auth_tip,mWorkText);
				tv.setText(str);
				tv.setMinimumHeight(WUtils.dipToPixel(39));
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setBackgroundColor(WUtils.getColor(R.color.bg_gray));
				SystemUtils.setTextColorResId(tv, R.color.blue);
				tv.setPadding(WUtils.dipToPixel(12), 0, 0, 0);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			}
			return convertView;
		}
		
	}
	private class ClientInfoAdapter extends HideableAdapter{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns the same view whatever convertView is passed.
			initConvertView();
			return mConvertView;	
		}
		
	}
}
