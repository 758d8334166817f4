/*
 * Lists tutorial entries passed in an Intent. createIntent wraps the list in a HashMap under
 * MAP_LIST and adds a title, and receiveIntent unpacks both before super.onCreate. Each entry
 * becomes a numbered row showing its title and description. Tapping a row finds its index by
 * matching both fields and opens TutorialWebViewTabActivity at that index with the whole list.
 * When hosted inside TutorialTabActivity, the title bar is hidden.
 */
package com.garbenor.waiqing.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TutorialListActivity extends PullToRefreshTabButtonActivity{

	public static final String EXTRA_LIST = "extra_list";
	public static final String EXTRA_TITLE = "extra_title";
	
	private String mTitle;
	
	@ViewInject(click="onClick",idString="btn")
	TextView mTextViewBtn;
	
	SectionAdapter mSectionAdapter;
	private List<SafetyDetail> mDetailList = new ArrayList<SafetyDetail>();
	public static final String MAP_LIST = "map_list";
	
	public static Intent createIntent(Activity activity,
			List<SafetyDetail> detailList,String title){
		Intent intent = new Intent(activity, TutorialListActivity.class);
		// Wrapping the list in a HashMap lets it go through putExtra as one Serializable extra;
		// receiveIntent reads it back under MAP_LIST.
		HashMap<String, List<?>> map = new HashMap<String, List<?>>();
		map.put(MAP_LIST, detailList);
		intent.putExtra(EXTRA_LIST, map);
		intent.putExtra(EXTRA_TITLE, title);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so that mTitle and mDetailList are already set when
		// onInitAttribute and onCreateAdapter read them.
		receiveIntent();
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);	
		
		disableRefresh();
		setNoResultTextId(R.string.tutorial_no_result);
		
		// An empty list, including one from a missing extra, shows the tutorial_no_result text
		// instead of rows.
		if(mDetailList.size() == 0){
			showNoResultView();
		}else{
			hideNoResultView();
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		// Inside the tutorial tab host the title bar is dropped; standalone, the passed title is
		// shown.
		if(getParent() instanceof TutorialTabActivity){
			attribute.mHasTitle = false;
		}else{
			attribute.mHasTitle = true;
			attribute.mTitleText = mTitle;
		}
		
		attribute.mActivityLayoutId = R.layout.setting_activity_tutorial_list;
	}
	
	private void receiveIntent(){
		@SuppressWarnings("unchecked")
		HashMap<String, List<SafetyDetail>> extraList
			= (HashMap<String, List<SafetyDetail>>) getIntent()
			.getSerializableExtra(EXTRA_LIST);
		if(extraList != null){
			List<SafetyDetail> list = extraList.get(MAP_LIST);
			// A missing list under MAP_LIST leaves mDetailList empty, as does a missing extra.
			if(list == null){
				mDetailList.addAll(new ArrayList<SafetyDetail>());
			}else{
				mDetailList.addAll(list);
			}
		}
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		
		mSectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 14)));
		
		InfoItemAdapter settingAdapter = new InfoItemAdapter();
		settingAdapter.setDefaultViewProvider(new MobileTutorialViewProvider());
		
		for(SafetyDetail detail:mDetailList){
			// The title becomes the row name and the description its info; onItemClick uses this
			// pair to find the entry again.
			InfoItemAdapter.InfoItem item = new InfoItemAdapter.InfoItem(detail.title);
			item.mInfo=detail.desc;
			settingAdapter.addItem(item);
		}
		mSectionAdapter.addSection(settingAdapter);
		return mSectionAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object itemObject, View v) {
		super.onItemClick(parent, itemObject, v);
		if(itemObject instanceof InfoItemAdapter.InfoItem){
			InfoItemAdapter.InfoItem item = (InfoItemAdapter.InfoItem) itemObject;
			// Index stays 0 when no entry matches. When entries share both title and description,
			// the first one wins: tapping the second of two identical entries opens index 0.
			int index = 0;
			for(int i=0; i < mDetailList.size(); i++){
				if(item.mName.equals(mDetailList.get(i).title)
						&& item.mInfo.equals(mDetailList.get(i).desc)){
					index = i;
					break;
				}
			}
			// Without a passed title, the web view uses the default mobile tutorial tab title.
			if(TextUtils.isEmpty(mTitle)){
				startActivity(TutorialWebViewTabActivity.createIntent(this,
						mDetailList,
						index,
						getString(R.string.tutorial_mobile_tab_title)));
			}else{
				startActivity(TutorialWebViewTabActivity.createIntent(this,
						mDetailList,
						index,
						mTitle));
			}
		}
	}
	
	/**
	 * Caches row views in a ViewHolder stored as the view tag, and numbers rows from 1, so
	 * position 0 shows "1".
	 */
	private static class MobileTutorialViewProvider implements InfoItemAdapter.FillItemViewProvider{
		
		@Override
		public View getView(int position, InfoItemAdapter.InfoItem info, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
			ViewHolder vh;
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.setting_tutorial_mobile_item);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			
			updateUI(vh,info,position);
			adapter.setBackground(vh.mLinearLayoutContainer, position,true);
			return convertView;
		}
		
		private void updateUI(ViewHolder vh,InfoItemAdapter.InfoItem info,int position){
			vh.mTextViewTitle.setText(info.mName);
			vh.mTextViewSub.setText(info.mInfo);
			vh.mTextViewNum.setText(String.valueOf(position+1));
		}
		
		/**
		 * Fields are injected from the inflated row by their id strings when the holder is
		 * created.
		 */
		private static class ViewHolder{
			public ViewHolder(View view) {
				FinalActivity.initInjectedView(this,view);
			}
			
			@ViewInject(idString="ll_container")
			LinearLayout mLinearLayoutContainer;
			@ViewInject(idString="iv_arrow")
			ImageView mImageViewArrow;
			@ViewInject(idString="tv_title")
			TextView mTextViewTitle;
			@ViewInject(idString="tv_sub")
			TextView mTextViewSub;
			@ViewInject(idString="tv_num")
			TextView mTextViewNum;
		}
	}
}
