/*
 * List screen for travel applications. onCreate registers the runner that loads Travel items from
 * "/travel/list", the same code onGetLoadEventCode returns. The remaining overrides supply the
 * add, delete, update and approve codes and the item class.
 */
package com.garbenor.waiqing.ui.approval.travel;

import android.os.Bundle;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.ui.approval.ApprovalListActivity;
import com.garbenor.waiqing.ui.approval.AttendanceApprovalListAdapter;

public class TravelActivity extends ApprovalListActivity<Travel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and under the code that onGetLoadEventCode returns, so
        // list loads go through this runner and arrive as Travel objects.
        mEventManager.registerEventRunner("/travel/list", new SimpleGetListRunner("/travel/list", Travel.class));
        // When a "/travel/add" event is handled, such as the one TravelFillActivity pushes on
        // submit, the pull-to-refresh plugin reloads the list.
        registerActivityEventHandlerEx("/travel/add", new RefreshActivityEventHandler(mPullToRefreshPlugin));
    }

    @Override
    public String onGetLoadEventCode() {
        return "/travel/list";
    }

    @Override
    protected SetBaseAdapter<Travel> onCreateSetAdapter() {
        return new AttendanceApprovalListAdapter<Travel>();
    }

    @Override
    public String getAddEventCode() {
        return "/travel/add";
    }

    @Override
    public String getDeleteEventCode() {
        return "/travel/del";
    }

    @Override
    public String getModifyEventCode() {
        return "/travel/update";
    }

    @Override
    public String getApprovalEventCode() {
        return "/travel/approve";
    }

    @Override
    public Class<Travel> getItemClass() {
        return Travel.class;
    }
}
