/*
 * Pages through per-user visit lists with a shared filter. initTab adds a filter button; when the
 * filter is applied, the current page refreshes with the chosen filter data and all other pages
 * are removed. Every tab intent built afterwards carries the current filter data, a from_user
 * flag, hastitle false and a comment plugin. The title follows the selected page and shows its
 * user name.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.EventManager;
import com.garbenor.core.Listener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.BaseUserSwitchViewPagerActivity;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.ui.a.filteritem.ActivityGroupFindActivityShower;
import com.garbenor.waiqing.ui.a.filteritem.FindActivityBundleInitShower;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonViewCommentPlugin;

import java.util.HashMap;

public class ClientVisitUserViewPagerTabActivity extends BaseUserSwitchViewPagerActivity implements EventManager.OnEventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTab() {
        
        FindStyle fs = getFindStyle();
        // 筛选条件
        ActivityGroupFindActivityShower agfs = new ActivityGroupFindActivityShower(this, fs);
        // The current page must be a ListItemActivity for this cast to succeed; only that page
        // refreshes, and the other pages are dropped.
        agfs.setRefreshListener(new Listener<HashMap<String,DataContext>>() {
            
            @Override
            public void onListenCallback(HashMap<String, DataContext> t) {
                ((ListItemActivity)getCurrentActivity()).refresh(t);
                removeAllActivityExcludeCurrentPage();
            }
        });
        fs.addListActivityFindButton(getBaseScreen(),
                new FindActivityBundleInitShower(agfs, new Listener<Bundle>() {
                    @Override
                    public void onListenCallback(Bundle t) {
                        // Marks the filter screen's bundle as opened from the user view.
                        t.putBoolean("from_user", true);
                    }
                }));
        // Registered before super.initTab(). Each intent reads agfs.getFilterDatas() when it is
        // built, so it picks up the latest filter.
        addIntentInitListener(new Listener<Intent>() {
            @Override
            public void onListenCallback(Intent t) {
                t.putExtra("filter_data", agfs.getFilterDatas());
                t.putExtra("from_user", true);
            }
        });
        super.initTab();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        updateTitle();
    }

    protected void updateTitle() {
        int pos = getCurrentPos();

        // Uses the intent of the selected page, not the activity's own intent.
        String userName = getUserName(getIntent(pos));
        mTextViewTitle.setText(userName);
    }

    @Override
    public String getUserName(Intent intent) {
        String userName = super.getUserName(intent);
        // Falls back in a fixed order: the base class name, then the "uname" input HTTP value,
        // then the activity's own "uname" intent extra.
        if(TextUtils.isEmpty(userName)){
            userName = ActivityValueTransfer.getInputHttpValue(this, "uname");
            if(TextUtils.isEmpty(userName)){
                userName = getIntent().getStringExtra("uname");
            }
        }
        return userName;
    }

    @Override
    protected void onInitTabIntent(String tag, Intent intent) {
        super.onInitTabIntent(tag, intent);
        // The pages' own titles are turned off, since this activity shows the user name in
        // mTextViewTitle.
        intent.putExtra("hastitle", false);
        SystemUtils.addPluginClassName(intent, TabButtonViewCommentPlugin.class);
    }

}
