/*
 * Plugin for work-report detail lists: it reloads the list when a new time range is chosen and
 * turns on draft use.
 */
package com.garbenor.waiqing.ui.workreport;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;

public class NewAddWorkReportDetailActivityPlugin extends ActivityPlugin<ListItemActivity<?>> implements TimeMenuActivityPlugin.OnChooseTimeListener,ListItemActivity.DraftUsePlugin{

    @Override
    public void onAttachActivity(ListItemActivity<?> activity) {
        super.onAttachActivity(activity);
        if(activity.getTabButtonAdapter() != null){
            ((ListItemActivity<?>)mActivity).getDraftAdapter().getAllItem();
        }
    }
    
    @Override
    public void onTimeChoosed(long timeStart, long timeEnd) {
        // Ignores the chosen start and end and just reloads.
        mActivity.startRefresh();
    }

    @Override
    public boolean onCheckUseDraft() {
        return true;
    }
    
}
