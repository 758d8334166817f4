/*
 * Search screen for the current function's work reports. It is a pull-to-refresh list whose
 * requests always carry fun_id, templet_id and is_finish set to "1". The search plugin is picked
 * by function id in the same way as the org screen: "35" daily, "36" weekly, anything else
 * monthly. It is set to send typed text as "summary" and to wrap result adapters with gray
 * separators. Tapping a draft or finished item opens the detail activity that the function
 * configuration resolves for that item.
 */
package com.garbenor.waiqing.ui.workreport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.wrapper.GraySeperatorAdapterWrapper;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsGroup;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsPullToRefreshPlugin;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchActivityPlugin;
import com.garbenor.waiqing.ui.workreport.daily.DailySearchPlugin;
import com.garbenor.waiqing.ui.workreport.monthly.MonthlySearchPlugin;
import com.garbenor.waiqing.ui.workreport.weekly.WeeklySearchPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class WorkReportSearchActivity extends PullToRefreshActivity{
	
	private List<CustomFields> mCustomFields;
	SearchActivityPlugin mSearchActivityPlugin;
	FunctionConfiguration mFunctionConfiguration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setNoResultTextId(R.string.no_result_find);
		getListView().setBackgroundColor(WUtils.getColor(R.color.bg_gray));
		getRefreshView().setBackgroundColor(WUtils.getColor(R.color.bg_gray));
		
		// Adds these three parameters to every request this screen makes.
		registerPlugin(new HttpParamActivityPlugin() {
			
			@Override
			public void onAddHttpParam(HashMap<String, String> params) {
				params.put("fun_id", WUtils.getFunId(WorkReportSearchActivity.this));
				params.put("templet_id", WUtils.getTemplateId(WorkReportSearchActivity.this));
				params.put("is_finish", "1");
			}
		});
	}

	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		// When this is true, the custom fields arriving with each result are saved for
		// getCustomFields and is_ext_value=1 is added to requests.
		if(isListCustomFields()){
			registerPlugin(new CustomFieldsPullToRefreshPlugin(new EventManager.OnEventListener() {
				
				@Override
				public void onEventRunEnd(Event event) {
					CustomFieldsGroup cfg = event.findReturnParam(CustomFieldsGroup.class);
					mCustomFields = cfg.mCustomFields;
				}
			}));
			
			registerPlugin(new SimpleHttpParamActivityPlugin("is_ext_value", "1"));
		}
		registerSearchPlugin();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// The activity draws no standard title. The search_title_activity layout is used instead.
		baseAttribute.mHasTitle = false;
		baseAttribute.mActivityLayoutId = R.layout.search_title_activity;
	}
	
	protected void registerSearchPlugin() {
		String funId = WUtils.getFunId(this);
		if("35".equals(funId)){
        	registerPlugin(mSearchActivityPlugin = new DailySearchPlugin());
        }else if("36".equals(funId)){
        	registerPlugin(mSearchActivityPlugin = new WeeklySearchPlugin());
        }else{
        	registerPlugin(mSearchActivityPlugin = new MonthlySearchPlugin());
        }
		// The caller's "title" extra becomes the search hint. A missing or empty value falls back
		// to workreport_search.
		String title = getIntent().getStringExtra("title");
		if(TextUtils.isEmpty(title)){
			title = WUtils.getString(R.string.workreport_search);
		}
    	mSearchActivityPlugin.setSetAdapterWrapper(new SearchActivityPlugin.SetAdapterWrapper() {
			
			@Override
			public BaseAdapter onWrapSetAdapter(BaseAdapter adapter) {
				// Each adapter the plugin sets is wrapped with gray separators; the false argument
				// goes to setHandleContentView.
				return new GraySeperatorAdapterWrapper(adapter).setHandleContentView(false);
			}
		});
    	mSearchActivityPlugin.getEditText().setHint(title);
    	// The local search key and the HTTP key are both "summary", so typed text is sent under
    	// that parameter.
    	mSearchActivityPlugin.setSearchKey("summary");
    	mSearchActivityPlugin.getRequestPlugin().setSearchHttpKey("summary");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object obj, View view) {
		super.onItemClick(parent, obj, view);
		if(obj instanceof ListItem){
			ListItem li = (ListItem)obj;
			// Only drafts and finished items open a detail screen. Other items, and items whose
			// launch provider returns no class, are ignored.
			if(li.isDraft() || li.is_finish){
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", (Serializable)obj);
				Class<?> cls = getDetailActivityClass(bundle);
				if(cls != null){
					SystemUtils.launchActivity(this, cls, bundle);
				}
			}
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return null;
	}
	
	/**
	 * Looks up the configuration on first use and reuses it afterwards.
	 */
	public FunctionConfiguration getFunctionConfiguration(){
		if(mFunctionConfiguration == null){
			mFunctionConfiguration = 
					FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		}
		return mFunctionConfiguration;
	}
	
	protected Class<?> getDetailActivityClass(Bundle bundle){
		return getFunctionConfiguration().getDetailActivityLaunchProvider().getLaunchActivity(this, bundle);
	}
	
	public List<CustomFields> getCustomFields(){
		// Never returns null. Before any custom fields have arrived, it returns an empty,
		// immutable list.
		return mCustomFields == null ? Collections.<CustomFields>emptyList() : mCustomFields;
	}
	
	private boolean isListCustomFields(){
		return false;
	}
}
