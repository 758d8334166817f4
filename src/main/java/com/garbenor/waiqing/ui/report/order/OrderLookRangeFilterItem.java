/*
 * Filters order lists by look range, in one of two modes chosen by OrderUtils.isApproval: approval
 * mode uses the "me_approve" HTTP key and an approval generator, the other mode uses no key and a
 * simple generator. initLookTypes reads the mode, applies both settings, then lets the superclass
 * build the look types. When the "/reportlist/ordercfylist" event ends, the mode is checked again
 * on the main thread; if it changed, look types are rebuilt and the filter is reset to its default
 * data. The first request from each instance also carries me_approve=1.
 */
package com.garbenor.waiqing.ui.report.order;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.ui.a.filteritem.LookRangeFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleLookTypeGenerator;
import com.garbenor.waiqing.ui.approval.ApprovalLookTypeGenerator;

import java.util.HashMap;

public class OrderLookRangeFilterItem extends LookRangeFilterItem implements BaseActivity.ActivityEventHandler{

	private boolean					mIsApprove;
	private boolean					mIsFirst = true;
	
	@Override
	protected void onAttachListActivity(BaseActivity activity) {
		super.onAttachListActivity(activity);
		
		activity.registerActivityEventHandlerEx("/reportlist/ordercfylist", this);
	}
	
	@Override
	protected void initLookTypes(BaseActivity activity) {
		mIsApprove = OrderUtils.isApproval(activity);
		setLookRangeHttpKey();
		setLookTypeGenerator();
		
		super.initLookTypes(activity);
	}
	
	/**
	 * Lets the Runnable below rebuild look types without initLookTypes re-reading the mode and
	 * re-applying both settings.
	 */
	protected void superInitLookTypes(BaseActivity activity) {
		super.initLookTypes(activity);
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> hmPost) {
		super.onAddHttpParam(hmPost);
		// mIsFirst is cleared here, so me_approve=1 goes only into the first request, written
		// after the superclass adds its parameters.
		if(mIsFirst){
			mIsFirst = false;
			hmPost.put("me_approve", "1");
		}
	}
	
	@Override
	public void onHandleEventEnd(Event event, final BaseActivity activity) {
		// Posted rather than run inline, so the mode check happens on the main thread after event
		// handling has returned.
		XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
			
			@Override
			public void run() {
				boolean isApprove = OrderUtils.isApproval(getListActivity());
				if(mIsApprove != isApprove){
					mIsApprove = isApprove;
					setLookTypeGenerator();
					setLookRangeHttpKey();
					superInitLookTypes(activity);
					setCurrentFilterData(buildDefaultDataContext());
				}
			}
		});
	}
	
	protected void setLookRangeHttpKey(){
		if(mIsApprove){
			setLookRangeHttpKey("me_approve");
		}else{
			setLookRangeHttpKey(null);
		}
	}
	
	protected void setLookTypeGenerator(){
		if(mIsApprove){
			setLookTypeGenerator(new ApprovalLookTypeGenerator());
		}else{
			setLookTypeGenerator(new SimpleLookTypeGenerator());
		}
	}
}
