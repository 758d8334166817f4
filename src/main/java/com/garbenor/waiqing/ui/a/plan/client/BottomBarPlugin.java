/*
 * Runs the select-all, clear-selection and confirm buttons of the bottom bar, while the listener
 * keeps the actual selection. Select all sends an HTTP event with the current search key, and its
 * result is merged into the selection when the event ends. After any change the confirm label
 * count and the map plugins' markers are refreshed. Confirm returns the selected companies to the
 * caller and finishes the activity.
 */
package com.garbenor.waiqing.ui.a.plan.client;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.a.fieldsitem.EditTextInListViewHelper;
import com.garbenor.waiqing.ui.clientmanage.Company;
import com.garbenor.waiqing.ui.common_module.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BottomBarPlugin extends ActivityPlugin<SelectClientActivity> 
	implements View.OnClickListener,BaseActivity.OnActivityEventEndPlugin{
	
	public interface BottomBarPluginListener{
		Collection<Company> getAllSelected();
		void cleanAllSelect();
		void addSelectItem(List<Company> planCompanys);
		void onSetOtherInfo(DataContext dataContext);
	}
	
	LinearLayout bottombar;
	TextView selectall;
	TextView cancelselectall;
	TextView sureselect;
	
	private BottomBarPluginListener listener;
	
	@Override
	protected void onAttachActivity(SelectClientActivity activity) {
		super.onAttachActivity(activity);
		bottombar = (LinearLayout)activity.findViewById(R.id.bottombar);
		bottombar.setVisibility(View.VISIBLE);
		selectall = (TextView)activity.findViewById(R.id.selectall);
		cancelselectall = (TextView)activity.findViewById(R.id.cancelselectall);
		sureselect = (TextView)activity.findViewById(R.id.sureselect);
		
		selectall.setOnClickListener(this);
		cancelselectall.setOnClickListener(this);
		sureselect.setOnClickListener(this);
		
		// Before a listener is set, the label shows a count of 0.
		updateSureButton();
		
		// Hides the bar while the soft keyboard is open.
		new EditTextInListViewHelper(mActivity).addViewHideWhenSoftInputOpen(bottombar);
	}
	
	protected int getSelectNumber(){
		if(listener != null){
			return listener.getAllSelected().size();
		}else{
			return 0;
		}
	}

	public void updateSureButton(){
		// The count fills the btn_ensure format; for example, 3 selected items put 3 into the
		// label.
		sureselect.setText(mActivity.getString(R.string.btn_ensure, getSelectNumber()));
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.selectall){
			// Sends choose_all=1 with the search text; the response is handled in
			// onActivityEventEnd.
			HashMap<String,String> params = new HashMap<String,String>(mActivity.buildHttpParams());
			params.put("choose_all", "1");
			params.put("search", getSearchkey());
			mActivity.pushEvent(PlanClientUtils.HTTP_ChooseAll, params);
		}else if(v.getId() == R.id.cancelselectall){
			if(listener != null){
				listener.cleanAllSelect();
			}
			updateBaseMapViewPlugin();
			updateSureButton();
		}else if(v.getId() == R.id.sureselect){
			// A listener must be set for this branch. Each company's is_important is refreshed
			// from the activity before the list goes back as the "result" extra with RESULT_OK.
			Intent intent = mActivity.getIntent();
			DataContext dataContext = new DataContext("");
			LinkedList<Company> d = new LinkedList<Company>(listener.getAllSelected());
			for (Company planCompany : d) {
				planCompany.is_important = mActivity.isImportant(planCompany.getId());
			}
			dataContext.setItem(d);
			listener.onSetOtherInfo(dataContext);
			intent.putExtra("result", dataContext);
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
		}
	}

	@Override
	public void onActivityEventEnd(Event event) {
		if(event.getEventCode() == PlanClientUtils.HTTP_ChooseAll && event.isSuccess()){
			if(listener!=null){
				List<Company> planCompanys = event.findReturnParam(List.class);
				planCompanys.removeAll(listener.getAllSelected());
				listener.addSelectItem(planCompanys);
			}
			updateSureButton();
			updateBaseMapViewPlugin();
		}
	}
	
	/**
	 * updateMap redraws only while a map is visible.
	 */
	protected void updateBaseMapViewPlugin(){
		Collection<BaseMapViewPlugin> ls = mActivity.getPlugins(BaseMapViewPlugin.class);
		for (BaseMapViewPlugin baseMapViewPlugin : ls) {
			baseMapViewPlugin.updateMap();
		}
	}

	public void setListener(BottomBarPluginListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Returns the key of the first search bar plugin, or "" if there is none.
	 */
	public String getSearchkey(){
		Collection<SearchBarPlugin> ls = mActivity.getPlugins(SearchBarPlugin.class);
		for (SearchBarPlugin searchBarPlugin : ls) {
			return searchBarPlugin.getSearchKey();
		}
		return "";
	}
}
