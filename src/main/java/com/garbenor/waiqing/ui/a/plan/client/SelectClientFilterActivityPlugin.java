/*
 * Sets up the filter button of the client selection screen. On attach it resolves the function id
 * tied to the parent function and stores it in the intent as "fun_id". Unless the intent's
 * "get_auth" extra is false, it first pushes an authority request and builds the filter items only
 * after a successful reply. Otherwise it builds them at once. The filter button opens the find
 * screen only once authority has been obtained or is not needed. When the items are built, the
 * progress dialog is dismissed and the activity is told its pre-events have ended.
 */
package com.garbenor.waiqing.ui.a.plan.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.FindActivityShower;
import com.garbenor.waiqing.activity.fun.FindReceiver;
import com.garbenor.waiqing.activity.fun.ListFilterItemsCreator;
import com.garbenor.waiqing.activity.fun.ListFilterItemsCreatorImpl;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

public class SelectClientFilterActivityPlugin extends ActivityPlugin<SelectClientActivity>
	implements FindReceiver,BaseActivity.OnActivityEventEndPlugin,ListFilterItemsCreatorImpl.OnFilterItemsCreatedListener{

	/**
	 * Stays null until createFilterItems runs, and getAllFilterItems dereferences it, so filter
	 * items cannot be asked for earlier.
	 */
	ListFilterItemsCreator mListFilterItemsCreator;
	/**
	 * Set only by onAuthGetted; it gates the filter button while authority is required.
	 */
	private boolean mIsAuthGetted;
	
	@Override
	protected void onAttachActivity(SelectClientActivity activity) {
		super.onAttachActivity(activity);
		ActivityValueTransfer.addContinueTransValue(activity, "from_selectclient", true);
		
		String id = ClientManageUtils.getAssociatedClientFunId(WUtils.getParentFunId(mActivity));
		activity.getIntent().putExtra("fun_id", id);
		
		if(needGetAuth()){
			String uid = ActivityValueTransfer.getInputHttpValue(mActivity, "uid");
			mActivity.pushEvent(WQEventCode.HTTP_GetAuth, id,uid);
		}else{
			createFilterItems();
		}
		// The find style comes from the configuration of the same associated function id written
		// into the intent above.
		final FindStyle fs = FunctionManager.getFunctionConfiguration(id).getFindStyle(); 
		View vFiltrate = activity.findViewById(R.id.filter);
		vFiltrate.setVisibility(View.VISIBLE);
		fs.setFindButtonClickListener(vFiltrate, new FindActivityShower() {
			@Override
			public void showFindActivity(Bundle bundle) {
				// Clicks made while the authority request is still pending are dropped rather than
				// queued.
				if(mIsAuthGetted || !needGetAuth()){
					fs.getFindActivityShower((BaseActivity)mActivity).showFindActivity(bundle);
				}
			}
		});
	}
	
	public boolean needGetAuth(){
		// An absent extra counts as true, so authority is requested unless the caller passes
		// false.
		return mActivity.getIntent().getBooleanExtra("get_auth", true);
	}
	
	@Override
	public List<FilterItem> getAllFilterItems() {
		return mListFilterItemsCreator.getAllFilterItems();
	}

	@Override
	public void refresh(HashMap<String, DataContext> result) {
		mActivity.refresh(result);
	}

	@Override
	public void onActivityEventEnd(Event event) {
		// Only a successful authority event is handled; after a failure mIsAuthGetted stays false,
		// the filter button stays inert and no filter items are built.
		if(event.getEventCode() == WQEventCode.HTTP_GetAuth && event.isSuccess()){
			Auth auth = event.findReturnParam(Auth.class);
			onAuthGetted(auth,auth.getViewType());
		}
	}
	
	public void createFilterItems(){
		// Dismissed again in onAllFilterItemsCreated once the creator reports completion.
		mActivity.showXProgressDialog();
		mListFilterItemsCreator = new ListFilterItemsCreatorImpl(mActivity)
			.setOnFilterItemsCreatedListener(this);
		mListFilterItemsCreator.createListFilterItems();
	}

	protected void onAuthGetted(Auth auth,int viewType){
		mIsAuthGetted = true;
		// The view type is written both to this screen's intent and, when one exists, to the
		// parent activity.
		ActivityValueTransfer.addContinueTransValue(mActivity.getIntent(), "view_type", viewType);
		Activity parent = mActivity.getParent();
		if(parent != null){
			ActivityValueTransfer.addContinueTransValue(parent, "view_type", viewType);
		}
		// The null check keeps a repeated authority reply from building the filter items twice.
		if(mListFilterItemsCreator == null){
			createFilterItems();
		}
	}

	@Override
	public void onAllFilterItemsCreated(ListFilterItemsCreator creator) {
		mActivity.dismissXProgressDialog();
		mActivity.setAllPreEventEnd();
	}
	
}
