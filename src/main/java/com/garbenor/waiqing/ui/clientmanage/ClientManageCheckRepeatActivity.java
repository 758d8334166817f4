/*
 * Checks whether a company already exists by searching on the name typed by the user. A search
 * intercept plugin blocks queries whose trimmed text is shorter than three characters and shows a
 * tip toast for them. Longer queries go through SearchActivityPlugin to the ClientManageCheck URL,
 * with a templet_id parameter taken from the templateId intent extra. Results fill
 * CheckCompanyAdapter, whose rows show the company name and its follow-up people. onCreateAdapter
 * returns null, so rows come from the adapter the search plugin asks for. A tap on a row opens the
 * client detail through ClientManageUtils.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.SearchHandler;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collections;
import java.util.List;

public class ClientManageCheckRepeatActivity extends PullToRefreshActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setNoResultTextId(R.string.no_result_find);
		
		registerPlugin(new SearchHandler.SearchInterceptPlugin(){
			@Override
			public boolean onInterceptSearch(EditText et, CharSequence text,boolean force) {
				// For ab the trimmed length is 2, so the search is blocked by returning true; abc
				// returns false and the search goes ahead. The tip shows on the first blocked
				// search, or when force is set, and later short texts are blocked without a toast.
				if(TextUtils.getTrimmedLength(text) < 3){
					if(mTextLengthTiped == false || force){
						mTextLengthTiped = true;
						mToastManager.show(R.string.clientmanage_check_repeat_tip);
					}
					return true;
				}
				
				return false;
			}
		});
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.search_title_activity;
	}

	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		
		// The parameter key templet_id and the extra name templateId differ, and both are used as
		// written.
		registerPlugin(new SimpleHttpParamActivityPlugin("templet_id", getIntent().getStringExtra("templateId")));
		SearchActivityPlugin<CheckCompany> searchActivityPlugin = new SearchActivityPlugin<ClientManageCheckRepeatActivity.CheckCompany>(
				new SearchActivityPlugin.SearchProvider<CheckCompany>() {
					@Override
					public SetBaseAdapter<CheckCompany> onCreateSetAdapter(boolean search) {
						return new CheckCompanyAdapter();
					}

					@Override
					public String getUrl() {
						return ClientManageUtils.getUrlProvider(WUtils.getFunId(ClientManageCheckRepeatActivity.this)).ClientManageCheck;
					}

					@Override
					public String getHistoryTable() {
						return null;
					}
		},CheckCompany.class);
		registerPlugin(searchActivityPlugin);
		
		// The hint is set on the edit text owned by the search plugin, after that plugin is
		// registered.
		TextView tv = searchActivityPlugin.getEditText();
		tv.setHint(getString(R.string.clientmanage_check_repeat_hint));
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return null;
	}

	private static class CheckCompanyAdapter extends SetBaseAdapter<CheckCompany>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Hidden views and single-line ellipsis are set only when a row is inflated; recycled
			// rows keep those settings.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.company_adapter_list);
				SimpleViewHolder holder = SimpleViewHolder.get(convertView);
				holder.setVisible(R.id.ivCheck, View.GONE);
				holder.setVisible(R.id.tvCode, View.GONE);
				
				TextView tvInfo =  (TextView) holder.findView(R.id.tvInfo);
				tvInfo.setSingleLine(true);
				tvInfo.setEllipsize(TextUtils.TruncateAt.END);
			}
			
			CheckCompany company = (CheckCompany) getItem(position);
			// The holder is fetched again here because the one created above only exists inside
			// the if block.
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			holder.setText(R.id.tvName, company.company);
			
			// The text is the follow-up label, a colon, then names separated by commas; an empty
			// list gives the label followed by the nothing string.
			StringBuffer sb = new StringBuffer();
			sb.append(WUtils.getString(R.string.clientmanage_client_followup_man)).append(":");
			if(!WUtils.isCollectionEmpty(company.cli_follow_list)){
				boolean noFirst = false;
				int i=0;
				for (IdAndName followMan : company.cli_follow_list) {
					if(noFirst){
						sb.append(",");
					}else{
						noFirst = true;
					}
					sb.append(followMan.name);
					// The check runs after a name is appended and then increments i. The twelfth
					// name sees i equal to 11, so the loop breaks and at most twelve names are
					// shown.
					if(i++ > 10){
						// limit the number of names shown
						break;
					}
				}
			}else{
				sb.append(WUtils.getString(R.string.nothing));
			}
			
			holder.setText(R.id.tvInfo, sb);
			
			return convertView;
		}
		
	}
	
	/**
	 * This flag lasts for the life of the activity, so the tip shows only once unless a search is
	 * forced.
	 */
	private boolean mTextLengthTiped = false;
	
	private static class CheckCompany extends Company{
		private static final long serialVersionUID = 1L;
		public CheckCompany(String id) {
			super(id);
		}

		@JsonAnnotation(listItem=IdAndName.class)
		List<IdAndName> cli_follow_list = Collections.emptyList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View v) {
		super.onItemClick(parent, item, v);
		if(item instanceof CheckCompany){
			CheckCompany company = (CheckCompany) item;
			// The detail screen receives this screen's funId, the company id and the company name.
			ClientManageUtils.launchDetailActivity(this, WUtils.getFunId(this),
					company.getId(), company.company);
		}
	}
	
}
