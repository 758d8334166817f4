/*
 * Lists client companies from the ClientList endpoint in a pull-to-refresh screen where rows can
 * be picked. onCreate wires plugins and a list runner under one event code. onCreateAdapter builds
 * the selection-aware CompanyAdapter inside a separator wrapper. The adapter draws each Company
 * with an optional lock icon, template tag, contact line, client code and check mark. Selection
 * state lives in the provider from CompanyChooseTabActivity.getChooseProvider, and
 * CompanyChooseRecentActivity reuses CompanyAdapter.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableSetAdapter;
import com.garbenor.common.choose.NotifyAdapterSelectObserver;
import com.garbenor.common.choose.SelectableProvider;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.wrapper.GraySeperatorAutoTopAdapterWrapper;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.a.pulltorefresh.SimpleRefreshActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CompanyChooseAllActivity extends PullToRefreshActivity{
	
	private CompanyAdapter mAdapter;
	private SelectableProvider<Company> mProvider;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		registerPlugin(new CompanyHttpParamActivityPlugin(this));
		registerPlugin(new CompanyChooseTabActivity.CompanyChoosePlugin());
		
		// The same string keys the list runner and is the pull-to-refresh plugin's load event code
		// below, so the two must stay equal for loads to reach this SimpleGetListRunner of Company
		// items.
		String event = CompanyChooseTabActivity.getUrlProvider(this).ClientList;
		mEventManager.registerEventRunner(event, new SimpleGetListRunner(event, Company.class));
		
		setNoResultText(WUtils.buildNoResult(getString(R.string.customer)));
		registerPlugin(new SimpleRefreshActivityPlugin(mPullToRefreshPlugin));
		// mAdapter is assigned only in onCreateAdapter, so that must have run by this point or the
		// plugin receives null.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
				.setLoadEventCode(event).setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)));
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// The adapter registers an observer on this provider, so selection changes made elsewhere
		// in the tab redraw these rows.
		mProvider = CompanyChooseTabActivity.getChooseProvider(this);
		mAdapter = new CompanyAdapter(mProvider);
		
		return new GraySeperatorAutoTopAdapterWrapper(mAdapter);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	/**
	 * The holder caches the four row views, injected by id string from company_adapter_list.
	 */
	protected static class CompanyAdapter extends HideableSetAdapter<Company>{

		private static class ViewHolder{
			@ViewInject(idString="tvName")
			TextView mTextViewCompany;
			@ViewInject(idString="tvInfo")
			TextView mTextViewInfo;
			@ViewInject(idString="ivCheck")
			ImageView mImageViewCheck;
			@ViewInject(idString="tvCode")
			TextView mTextViewCode;
		}
		
		public CompanyAdapter(){
			
		}
		
		/**
		 * setSelectable stores the provider that getView passes to updateSelectStatus. The
		 * observer notifies this adapter when the selection changes, so check marks refresh.
		 */
		public CompanyAdapter(SelectableProvider<Company> provider) {
			setSelectable(provider);
			provider.addSelectObserver(new NotifyAdapterSelectObserver<Company>(this));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			View view = convertView;
			// The holder is created and tagged only on inflation, and recycled rows read it back
			// from the tag. Any convertView must therefore come from this branch.
			if(view == null){
				view = SystemUtils.inflate(parent.getContext(), R.layout.company_adapter_list);
				viewholder = new ViewHolder();
				FinalActivity.initInjectedView(viewholder, view);
				view.setTag(viewholder);
			}else{
				viewholder = (ViewHolder)view.getTag();
			}
			
			Company item = (Company) getItem(position);
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			// A view_range of "0" puts a lock icon before the name. The "#" placeholder at index 0
			// is drawn by the ImageSpan, so it must be appended before the name for the 0..1 span
			// to cover it.
			if("0".equals(item.view_range)){
				ssb.append("#");//图标占位
				Drawable draw = parent.getContext().getResources().getDrawable(R.drawable.manage_icon_lock);
				draw.setBounds( 0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
				//needs to be first for each paragraph. it is counted as 1 character.
				ssb.setSpan( new ImageSpan(draw, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			ssb.append(item.company);
			String templet_name = item.getPropertys().getStringValue("templet_name");
			// secondStart is taken after the space, so only the bracketed part is shrunk to 0.8
			// and recoloured. For example, a locked "Acme" with template "VIP" gives "#Acme
			// (VIP)", secondStart 6 and spans 6..11.
			if(!TextUtils.isEmpty(templet_name)){
				ssb.append(" ");
				int secondStart = ssb.length();
				ssb.append("(").append(templet_name).append(")");
				ssb.setSpan(new RelativeSizeSpan(0.8f), secondStart, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new ForegroundColorSpan(0xff7a879a), secondStart, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}	
			viewholder.mTextViewCompany.setText(ssb);
			WUtils.setTextEmptyGone(viewholder.mTextViewInfo, 
					ClientManageUtils.buildContactInfo(item.contact_name, item.contact_position, item.contact_phone),
					viewholder.mTextViewInfo);
			WUtils.setTextEmptyGone(viewholder.mTextViewCode, item.cli_code, viewholder.mTextViewCode);
			
			CompanyChooseTabActivity.updateSelectStatus(item,viewholder.mImageViewCheck,getSelectable());
			
			return view;
		}
	}
}
