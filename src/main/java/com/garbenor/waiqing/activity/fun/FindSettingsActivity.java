package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.waiqing.ui.a.filteritem.FilterItemInfo;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Chooses which filters a function's find screen shows ("findfilters" extra); the filters left
 * unchecked are kept per function and template and hidden from then on.
 */
public class FindSettingsActivity extends PullToRefreshActivity{
	
	private List<FilterItemInfo> mInfos;
	
	private static String getKey(String funId,String templateId){
		return "find_hide_" + funId + "_" + templateId;
	}
	
	private static Set<String> getHiddenIds(String funId,String templateId){
		Set<String> ids = new HashSet<String>();
		String value = SharedPreferenceDefine.getStringValue(getKey(funId, templateId), "");
		for(String id : value.split(",")){
			if(id.length() > 0){
				ids.add(id);
			}
		}
		return ids;
	}
	
	public static boolean isFilterShown(Activity activity,String filterId){
		return !getHiddenIds(WUtils.getFunId(activity), WUtils.getTemplateId(activity)).contains(filterId);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mInfos = (List<FilterItemInfo>)getIntent().getSerializableExtra("findfilters");
		if(mInfos == null){
			mInfos = new ArrayList<FilterItemInfo>();
		}
		super.onCreate(savedInstanceState);
		disableRefresh();
		ListView lv = getPullToRefreshPlugin().getListView();
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		Set<String> hidden = getHiddenIds(WUtils.getFunId(this), WUtils.getTemplateId(this));
		for(int i = 0;i < mInfos.size();i++){
			lv.setItemChecked(i, !hidden.contains(mInfos.get(i).getId()));
		}
		addTextButtonInTitleRight(R.string.sure);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.settings;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		List<String> names = new ArrayList<String>();
		for(FilterItemInfo info : mInfos){
			names.add(info.getName());
		}
		return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		SparseBooleanArray checked = getPullToRefreshPlugin().getListView().getCheckedItemPositions();
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i < mInfos.size();i++){
			if(!checked.get(i)){
				if(sb.length() > 0){
					sb.append(",");
				}
				sb.append(mInfos.get(i).getId());
			}
		}
		SharedPreferenceDefine.setStringValue(getKey(WUtils.getFunId(this), WUtils.getTemplateId(this)), sb.toString());
		setResult(RESULT_OK);
		finish();
	}
}
