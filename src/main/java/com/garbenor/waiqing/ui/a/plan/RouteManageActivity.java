/*
 * Shows every route as a swipeable list, wrapping the route adapter so each row can slide out a
 * delete view. This screen listens for taps on both the executor name and that delete view.
 * Tapping a name opens that user's routes. Tapping delete closes any open rows, asks for
 * confirmation, then pushes a route-delete event with the route id. That event is run by the
 * runner registered here and also reaches the plugin's delete handler.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.wrapper.SwipAdapterWrapper;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.ui.common_module.R;

public class RouteManageActivity extends PullToRefreshTabButtonActivity implements View.OnClickListener, SwipAdapterWrapper.SwipeLayoutUpdater{
    
    private RouteItemAdapterActivityPlugin.RouteAdapter mAdapter;
    
    private SwipAdapterWrapper mSwipAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The plugin receives mAdapter as it stands now. That field is set only in
        // onCreateAdapter, so the plugin gets the adapter only if that method has already run.
        registerPlugin(new RouteItemAdapterActivityPlugin(mAdapter));
        
        View view = findViewById(R.id.xscreen_view);
        if(view != null){
	        view.setBackgroundColor(Color.parseColor("#EDEDED"));
        }
        
        // Registered on this activity's event manager, so the deletion runs when the confirm
        // dialog pushes the event.
        mEventManager.registerEventRunner("/Patrol/RouteDel", new DeleteRouteRunner());
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mAddBackButton = true;
        baseAttribute.mTitleTextStringId = R.string.plan_route_manage;
    }

	@Override
	public ListAdapter onCreateAdapter() {
		// The inner adapter gets this activity as its listener, which makes executor names blue
		// and tappable. The wrapper adds the swipe layout around its rows.
		mSwipAdapter = new SwipAdapterWrapper(mAdapter = new RouteItemAdapterActivityPlugin.RouteAdapter(this));
		mSwipAdapter.setSwipLayoutId(R.layout.swip_delete)
			.setSwipeLayoutUpdater(this);
		
		return mSwipAdapter;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tvUser){
			Route rt = (Route) v.getTag();
			if(rt != null){
				Bundle b = new Bundle();
				// These values go to UserRouteListActivity, which reads uid for its request and
				// uname for its title.
				ActivityValueTransfer.addContinueTransValue(b, "uid", rt.uid);
	    		ActivityValueTransfer.addContinueTransValue(b, "uname", rt.user_name);
	    		SystemUtils.launchActivity(this, UserRouteListActivity.class, b);
			}
		}else if(v.getId() == R.id.tvDelete){
			final Route r = (Route) v.getTag();
			if(r != null){
				// Every slid-out row is closed before the confirmation dialog opens.
				mSwipAdapter.closeAllItems();
				PlanUtils.showDeleteRouteDialog(this, new PositveButtonDialogClickListener() {
					
					@Override
					public void onPositiveButtonClicked(DialogInterface dialog) {
						pushEvent("/Patrol/RouteDel", r.getId());
					}
				});
			}
		}
	}

	@Override
	public void onInitSwipeLayout(SwipAdapterWrapper adapter, View swipLayout) {
		// The delete listener is set once, when a swipe layout is built, and per-row data is
		// filled in later by onUpdateSwipeLayout.
		swipLayout.findViewById(R.id.tvDelete).setOnClickListener(this);
	}
	
	@Override
	public void onUpdateSwipeLayout(SwipAdapterWrapper adapter, View swipLayout, Object item) {
		Route r = (Route) item;
		View view = swipLayout.findViewById(R.id.tvDelete);
		view.setTag(item);
		// Delete is offered only where canEdit returns true. The tag is reset on every update so a
		// reused layout points at its current route.
		view.setVisibility(r.canEdit() ? View.VISIBLE : View.GONE);
	}

}
