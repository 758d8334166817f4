/*
 * Drives the client search box of SelectClientActivity: on attach it wires the edit text and clear
 * icon, and on each text edit it toggles auto-search in the pull-to-refresh search handler and
 * notifies sibling plugins. While the box is empty it loads the default list by pushing the event
 * with the code given to the constructor and registering it as the pull-to-refresh refresh event.
 * The pushed event is remembered, so progress dialogs are dismissed when the activity reports that
 * event's end. Clicks on the box or the clear icon hide every TabMultiLevelListActivityPlugin.
 */
package com.garbenor.waiqing.ui.a.plan.client;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.common_module.R;

public class SearchBarPlugin extends ActivityPlugin<SelectClientActivity> 
	implements BaseActivity.OnActivityEventEndPlugin,View.OnClickListener,TextWatcher{
	
	private EditText mEtSearch;
	private ImageView mIvClear;

	private int eventcode;
	private Event currentevent;
	
	public SearchBarPlugin(int eventcode){
		this.eventcode = eventcode;
	}
	
	@Override
	protected void onAttachActivity(SelectClientActivity activity) {
		super.onAttachActivity(activity);
		
		mEtSearch = (EditText) activity.findViewById(R.id.etSearch);
		// Focus is dropped and the keyboard hidden so the search box does not bring up the
		// keyboard when the screen appears.
		mEtSearch.clearFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
		mIvClear = (ImageView) activity.findViewById(R.id.ivClear);
		
		mEtSearch.setHint(activity.getString(R.string.search_client));
		activity.registerEditTextForClickOutSideHideIMM(mEtSearch);
		
		SystemUtils.filterEnterKey(mEtSearch);
		
		mIvClear.setImageResource(R.drawable.gen_table_clear);
		mIvClear.setOnClickListener(this);
		mIvClear.setVisibility(View.INVISIBLE);
		
		mEtSearch.setOnClickListener(this);
		mEtSearch.addTextChangedListener(this);
		
		startSearch();
	}
	
	public void startSearch(){
		// Only an empty box reloads; the pushed event replaces earlier refresh events and any
		// pending load-more, so a pull to refresh repeats this default load.
		if(mEtSearch.getText().length() <= 0){
			currentevent = mActivity.pushEvent(eventcode, new Object[]{mActivity.buildLoadEventParam(null)});
			mActivity.getPullToRefreshPlugin().clearRefreshEvents();
			mActivity.getPullToRefreshPlugin().cancelLoadMore();
			mActivity.getPullToRefreshPlugin().addRefreshEvent(currentevent);
		}
	}
	
	public String getSearchKey(){
		return mEtSearch.getText().toString();
	}

	@Override
	public void onActivityEventEnd(Event event) {
		// Only the event from the last startSearch counts; the identity check ignores other events
		// with the same code.
		if(event == currentevent){
			currentevent = null;
			
			mActivity.getBaseScreen().dismissAllXProgressDialog();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ivClear){
			// Setting null text passes through onTextChanged with an empty value, which restarts
			// the default load.
			mEtSearch.setText(null);
		}
		willHidePlugin();
	}

	public EditText getEditText(){
		return mEtSearch;
	}
	
	public void cleanSearchKey(){
		// Clearing fires the TextWatcher too, so this also runs the empty-text branch of
		// onTextChanged.
		getEditText().getText().clear();
	}


	protected void willHidePlugin(){
		for(TabMultiLevelListActivityPlugin plugin : mActivity.getPlugins(TabMultiLevelListActivityPlugin.class)){
			plugin.setInvisible();
		}
	}
	
	protected void mapPluginHandle(){
		for(BaseMapViewPlugin plugin : mActivity.getPlugins(BaseMapViewPlugin.class)){
			plugin.cleanMapElemet();
		}
	}
	
	protected void requestGetNearbyClient(){
		for(BaseMapViewPlugin plugin : mActivity.getPlugins(BaseMapViewPlugin.class)){
			plugin.requestGetNearbyClient();
		}
	}
	
	protected void clickPlanCompanyTipPluginHandle(){
		for(ClickPlanCompanyTipPlugin plugin : mActivity.getPlugins(ClickPlanCompanyTipPlugin.class)){
			plugin.setClientNumber(0);
		}
	}
	
	protected void searchTipPluginHandle(){
		// Only the first visible map plugin matters: the tips are updated once and the loop stops.
		for(BaseMapViewPlugin mapPlugin : mActivity.getPlugins(BaseMapViewPlugin.class)){
			if(mapPlugin.getVisibility() == View.VISIBLE){
				for(SearchTipPlugin tipPlugin :mActivity.getPlugins(SearchTipPlugin.class)){
					tipPlugin.setSearchTip(mEtSearch.getText().toString());
				}
				break;
			}
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Emptying the box turns auto-search off, hides the clear icon, clears map elements,
		// resets the client count tip to 0 and reloads the default list and the nearby clients.
		if(TextUtils.isEmpty(s)){
			mActivity.getSimplePullToRefreshPlugin().getSearchHandler().setAutoSearch(false);
			mIvClear.setVisibility(View.INVISIBLE);
			mapPluginHandle();
			clickPlanCompanyTipPluginHandle();
			startSearch();
			requestGetNearbyClient();
		}else{
			mActivity.getSimplePullToRefreshPlugin().getSearchHandler().setAutoSearch(true);
			mIvClear.setVisibility(View.VISIBLE);
		}
		// Runs for empty and non-empty text alike, so the tip always reflects the current key.
		searchTipPluginHandle();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
