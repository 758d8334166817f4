package com.garbenor.waiqing.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The security apps found on the phone; a tap shows the steps that let this app run beside the
 * chosen one.
 */
public class TutorialSoftwareActivity extends PullToRefreshActivity{
	
	private static final String EXTRA_LIST = "list";
	private static final String MAP_LIST = "map_list";
	
	private List<SafetySoftware> mSoftwares = new ArrayList<SafetySoftware>();
	
	public static Intent createIntent(Activity activity,List<SafetySoftware> softwares){
		Intent intent = new Intent(activity, TutorialSoftwareActivity.class);
		HashMap<String, List<?>> map = new HashMap<String, List<?>>();
		map.put(MAP_LIST, softwares);
		intent.putExtra(EXTRA_LIST, map);
		return intent;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HashMap<String, List<SafetySoftware>> map = (HashMap<String, List<SafetySoftware>>)getIntent().getSerializableExtra(EXTRA_LIST);
		if(map != null && map.get(MAP_LIST) != null){
			mSoftwares = map.get(MAP_LIST);
		}
		super.onCreate(savedInstanceState);
		disableRefresh();
	}
	
	private String getAppName(String packageName){
		PackageManager pm = getPackageManager();
		try{
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			return pm.getApplicationLabel(ai).toString();
		}catch(Exception e){
			return packageName;
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		List<String> names = new ArrayList<String>();
		for(SafetySoftware s : mSoftwares){
			names.add(getAppName(s.packages));
		}
		return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		Object item = parent.getItemAtPosition(position);
		int index = item == null ? -1 : onCreateAdapterIndex(item);
		if(index >= 0){
			SafetySoftware s = mSoftwares.get(index);
			startActivity(TutorialListActivity.createIntent(this, s.step, getAppName(s.packages)));
		}
	}
	
	private int onCreateAdapterIndex(Object name){
		for(int i = 0;i < mSoftwares.size();i++){
			if(name.equals(getAppName(mSoftwares.get(i).packages))){
				return i;
			}
		}
		return -1;
	}
}
