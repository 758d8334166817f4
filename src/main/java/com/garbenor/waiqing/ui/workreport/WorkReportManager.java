/*
 * Registers the three work report functions, with ids "35", "36" and "37", when the class is
 * loaded, and handles app-specific navigation URLs opened from web pages. Each registration ties a
 * function name and icons to a configuration. That configuration holds the function id, its list
 * tab activity, notification and notice keys, a short name, and the server paths for listing and
 * adding reports. The single instance also registers itself with XApplication, supplies the event
 * code for refreshing manage reports, and adds a push setting item to the notification settings
 * screen.
 */
package com.garbenor.waiqing.ui.workreport;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.UrlProvider;
import com.garbenor.waiqing.settings.FunctionMessageNotifyUIPlugin;
import com.garbenor.waiqing.settings.SettingNewMessageNotifyActivity;
import com.garbenor.waiqing.ui.a.customfields.CustomTextManager;
import com.garbenor.waiqing.ui.a.web.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.managereport.ManageReportRefreshPlugin;
import com.garbenor.waiqing.ui.workreport.daily.DailyListTabActivity;
import com.garbenor.waiqing.ui.workreport.monthly.MonthlyListTabActivity;
import com.garbenor.waiqing.ui.workreport.weekly.WeeklyListTabActivity;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONObject;

public class WorkReportManager implements WebUrlOverridePlugin,
        ManageReportRefreshPlugin, FunctionMessageNotifyUIPlugin {

    /**
     * Static initializers run in textual order. So this instance, and with it the constructor's
     * registrations, exists before the static block below registers the functions.
     */
    private static WorkReportManager instance = new WorkReportManager();

    public static WorkReportManager getInstance() {
        return instance;
    }

    private WorkReportManager() {
        // Adds this manager to XApplication and gives CustomTextManager a default string resource
        // for each of the daily, weekly and monthly text variables.
        XApplication.addManager(this);

        CustomTextManager.getInstance().addVarDefaultStringId("gongzuoshangbao_ribao", R.string.var_gongzuoshangbao_ribao);
        CustomTextManager.getInstance().addVarDefaultStringId("gongzuoshangbao_zhoubao", R.string.var_gongzuoshangbao_zhoubao);
        CustomTextManager.getInstance().addVarDefaultStringId("gongzuoshangbao_yuebao", R.string.var_gongzuoshangbao_yuebao);
    }

    static {
        // Daily entry. Its UrlProvider gives only list and add paths, while edit, detail and
        // delete return null, and only this entry calls setUseSimpleRemoteUI.
        WQApplication.registerFunctionInfo(R.string.fun_daily, R.drawable.main2_icon_35,
                R.drawable.main_floder_2, new WorkReportFunctionConfiguration("35",
                        DailyListTabActivity.class)
                        .setNotifyMessageInfo("reports_daily_new_data", 256)
                        .setNoticeKey("daily_comm", "daily_add")
                        .setShortNameId(R.string.gongzuoshangbao_ribao)
                        .setUrlProvider(new UrlProvider() {

                            @Override
                            public String getList() {
                                return "/workreport/daily/list";
                            }

                            @Override
                            public String getAdd() {
                                return "/workreport/daily/edit";
                            }

                            @Override
                            public String getEdit() {
                                return null;
                            }

                            @Override
                            public String getDetail() {
                                return null;
                            }

                            @Override
                            public String getDelete() {
                                return null;
                            }
                        }).setUseSimpleRemoteUI(true,0));
        // Weekly entry, built like the daily one with its own notify key, notice keys and paths,
        // but without setUseSimpleRemoteUI.
        WQApplication.registerFunctionInfo(R.string.fun_weekly, R.drawable.main2_icon_36,
                R.drawable.main_floder_2, new WorkReportFunctionConfiguration("36",
                        WeeklyListTabActivity.class)
                        .setNotifyMessageInfo("reports_weekly_new_data", 257)
                        .setNoticeKey("weekly_comm", "weekly_add")
                        .setShortNameId(R.string.gongzuoshangbao_zhoubao)
                        .setUrlProvider(new UrlProvider() {

                            @Override
                            public String getList() {
                                return "/workreport/weekly/list";
                            }

                            @Override
                            public String getAdd() {
                                return "/workreport/weekly/edit";
                            }

                            @Override
                            public String getEdit() {
                                return null;
                            }

                            @Override
                            public String getDetail() {
                                return null;
                            }

                            @Override
                            public String getDelete() {
                                return null;
                            }
                        }));
        // Monthly entry, with the same shape as the weekly one.
        WQApplication.registerFunctionInfo(R.string.fun_monthly, R.drawable.main2_icon_37,
                R.drawable.main_floder_2, new WorkReportFunctionConfiguration("37",
                        MonthlyListTabActivity.class)
                        .setNotifyMessageInfo("reports_monthly_new_data", 258)
                        .setNoticeKey("monthly_comm", "monthly_add")
                        .setShortNameId(R.string.gongzuoshangbao_yuebao)
                        .setUrlProvider(new UrlProvider() {

                            @Override
                            public String getList() {
                                return "/workreport/monthly/list";
                            }

                            @Override
                            public String getAdd() {
                                return "/workreport/monthly/edit";
                            }

                            @Override
                            public String getEdit() {
                                return null;
                            }

                            @Override
                            public String getDetail() {
                                return null;
                            }

                            @Override
                            public String getDelete() {
                                return null;
                            }
                        }));
    }

    @Override
    public boolean onOverrideUrlLoading(Activity activity, String url) {
        // The params value is parsed as a JSON object and its fun_id is read. For example, fun_id
        // "36" opens SetupWorkReportPeopleActivity with "36" in the bundle and returns true. Any
        // other id, or a JSON error, falls through to return false.
        if (url.startsWith("xbwq://navigate.native.user_stats_setting")) {
            final String params = WUtils.getUrlParam(url, "params");
            try {
                final String functionId = new JSONObject(params).getString("fun_id");
                if ("35".equals(functionId)
                        || "37".equals(functionId)
                        || "36".equals(functionId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fun_id", functionId);
                    SystemUtils.launchActivity(activity, SetupWorkReportPeopleActivity.class, bundle);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("xbwq://navigate.native.report_stat")) {
            try {
                final String params = WUtils.getUrlParam(url, "params");
                final String reportType = new JSONObject(params).getString("type");
                final String functionId = WorkReportUtils.httpTypeToFunId(reportType);

                Bundle bundle = new Bundle();
                bundle.putString("fun_id", functionId);
                SystemUtils.launchActivity(activity, WorkReportStatisticTabActivity.class, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (url.startsWith("xbwq://navigate.native.report_list/?params=")) {
            final String params = WUtils.getUrlParam(url, "params");
            try {
                final String reportType = new JSONObject(params).getString("type");
                final String functionId = WorkReportUtils.httpTypeToFunId(reportType);
                FunUtils.launchFunctionActivity(activity, functionId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        // Only the three URL prefixes above are handled here; any other URL returns false.
        return false;
    }

    @Override
    public String getRefreshManageReportEventCode() {
        return "/workreport/setuser";
    }

    @Override
    public void buildNotifyUIBuilder(SettingNewMessageNotifyActivity.NotifyUIBuilder builder) {
        // The push item is keyed "push_work_report" and is added only when filterFunction("35") is
        // false. It therefore depends on the daily function id alone; the weekly and monthly ids
        // are not checked.
        if (!WQApplication.filterFunction("35"))
            builder.addInfoItem("push_work_report", R.string.workreport_receive_msg_push)
                    .setSortKey(10);
    }
}
