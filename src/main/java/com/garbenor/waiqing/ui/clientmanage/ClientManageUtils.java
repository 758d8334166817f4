/*
 * Static helpers shared by the client-management screens: building launch bundles, showing the
 * add-client menu that routes to card scanning, phone address-book import or manual entry,
 * returning a picked distribution company, reading one contact from the device contacts provider,
 * formatting dates and money for analysis views, turning URL query strings into maps, and
 * resolving per-function settings. The class keeps no state of its own. Helpers that take a funId
 * look up its FunctionConfiguration from FunctionManager on every call, and getUrlProvider
 * requires that configuration's provider to be a ClientManageUrlProvider.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.common.menu.OnMenuClickListener;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.RecentUseHelper;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.a.common_modules.CompanyInfoItemChildViewClickHandler;
import com.garbenor.waiqing.ui.a.dialog.MenuDialogIconStyle;
import com.garbenor.waiqing.ui.a.dialog.WQMenuDialogCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientNeedable;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientManageUtils {

    /**
     * Single-choice shortcut; yields the same three keys, "url", "httpkey" and "multichoose", with
     * multichoose false.
     */
    public static Bundle buildMultiLevelActivityParams(String url, String key) {
        return buildMultiLevelActivityParams(url, key, false);
    }

    static Bundle buildMultiLevelActivityParams(String url, String key, boolean multiChoose) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("httpkey", key);
        bundle.putBoolean("multichoose", multiChoose);
        return bundle;
    }

    /**
     * Reuses scan and address-book import plugins already registered on the activity, creating and
     * registering them only when absent, so repeated calls do not stack duplicate plugins; each
     * call replaces both listeners, so the latest funId and params take effect.
     */
    static void buildAddMenu(final BaseActivity activity, final String funId, final Bundle params) {
        ScanImportActivityPlugin scan = WUtils.getSinglePlugin(activity, ScanImportActivityPlugin.class);
        if (scan == null) {
            scan = new ScanImportActivityPlugin(null);
            activity.registerPlugin(scan);
        }
        // The caller's params are merged into the bundle before the default initialization runs,
        // so a fill screen opened after scanning gets the same extra arguments as manual add.
        scan.setOnScanImportListener(new ScanImportActivityPlugin.LaunchFillImportListener(funId, activity) {
            @Override
            protected boolean onInitBundle(Bundle bundle) {
                if (params != null)
                    bundle.putAll(params);
                return super.onInitBundle(bundle);
            }
        });
        PhoneAdbImportActivityPlugin adb = WUtils.getSinglePlugin(activity, PhoneAdbImportActivityPlugin.class);
        if (adb == null) {
            adb = new PhoneAdbImportActivityPlugin(null);
            activity.registerPlugin(adb);
        }
        // Same merging as the scan listener, so address-book import also forwards the caller's
        // params.
        adb.setOnImportListener(new PhoneAdbImportActivityPlugin.LaunchFillImportListener(funId, activity) {
            @Override
            protected boolean onInitBundle(Bundle bundle) {
                if (params != null)
                    bundle.putAll(params);
                return super.onInitBundle(bundle);
            }
        });

        // The anonymous click listener can only capture effectively final locals, and scan and adb
        // may be reassigned above, hence these final copies.
        final ScanImportActivityPlugin temp1 = scan;
        final PhoneAdbImportActivityPlugin temp2 = adb;

        // Menu ids 1, 2 and 3 are matched in onMenuClicked to scan, import and manual add;
        // changing an id here requires changing its branch below.
        new MenuFactory.Builder(activity).setMenuDialogCreator(new WQMenuDialogCreator(new MenuDialogIconStyle(null)))
                .addMenu(new Menu(1, R.string.clientmanage_scan_vcard).setIcon(R.drawable.tab2_btn_scan_b))
                .addMenu(new Menu(2, R.string.clientmanage_adb_import).setIcon(R.drawable.tab2_btn_address_b))
                .addMenu(new Menu(3, R.string.clientmanage_manual_add).setIcon(R.drawable.tab2_btn_edit_b))
                .setOnMenuClickListener(new OnMenuClickListener() {

            @Override
            public void onMenuClicked(Dialog dialog, Menu m) {
                if (m.getId() == 1) {
                    temp1.requestScan();
                } else if (m.getId() == 2) {
                    temp2.requestImport();
                } else if (m.getId() == 3) {
                    FunUtils.launchFillActivity(activity, funId, params);
                }
            }
        }).build();
    }

    /**
     * The company is handed back only when it has a usable location, finishing the activity with
     * RESULT_OK; otherwise a dialog is shown and the activity stays open.
     */
    static void returnDistributionCompany(final BaseActivity activity, final DistributionCompany dc) {
        if (WUtils.isLocationEffective(dc.lat, dc.lng)) {
            final Intent returnIntent = new Intent();
            returnIntent.putExtra("result", dc);
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
        } else {
            activity.showYesNoDialog(R.string.close, R.string.clientmanage_client_look_the_customer,
                    R.string.clientmanage_no_location, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the negative button acts, opening the client's detail under the
                            // current activity's funId; the other button does nothing here.
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                launchDetailActivity(activity, WUtils.getFunId(activity), dc.getId(), dc.getName());
                            }
                        }
                    });
        }
    }

    /**
     * The detail screen reads the client from the "id", "name" and "fun_id" keys.
     */
    public static void launchDetailActivity(Activity activity, String funId, String cliId, String cliName) {
        Bundle bundle = new Bundle();
        bundle.putString("id", cliId);
        bundle.putString("name", cliName);
        bundle.putString("fun_id", funId);
        SystemUtils.launchActivity(activity, ClientManageDetailActivity.class, bundle);
    }

    /**
     * An empty name returns null even when phone or company are set. Otherwise e.g. ("A", "123",
     * "B") gives "A-123  B", and ("A", "", "B") gives "A  B".
     */
    static CharSequence buildContactInfo(final String name, final String phone, final String company) {
        CharSequence content = null;
        if (!TextUtils.isEmpty(name)) {

            StringBuffer sb = new StringBuffer();
            sb.append(name);
            if (!TextUtils.isEmpty(phone)) {
                sb.append("-");
                sb.append(phone);
            }
            if (!TextUtils.isEmpty(company)) {
                sb.append("  ");
                sb.append(company);
            }
            content = sb;
        }
        return content;
    }

    @SuppressLint("InlinedApi")
    static HashMap<String, String> getContactInfo(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, new String[] {"_id", "display_name", "has_phone_number"}, null, null,
                null);
        String name = null;
        String[] phone = new String[2];
        String compay = null;
        String email = null;
        if (cursor != null && cursor.moveToNext()) {
            String contactId = cursor.getString(0);
            name = cursor.getString(1);
            // The phone query runs only when the contact reports at least one number, sparing a
            // query for contacts without phones.
            if (cursor.getInt(2) > 0) {
                Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {"data1"},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] {contactId}, null);
                if (phones != null) {
                    int index = 0;
                    // Stops after two numbers, so further numbers are dropped; with only one
                    // number phone2 stays null.
                    while (phones.moveToNext() && index < 2) {
                        phone[index] = phones.getString(0);
                        index++;
                    }
                }
                if (phones != null && !phones.isClosed()) {
                    phones.close();
                }
            }

            Cursor orgCursor = resolver.query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.CONTACT_ID + " = ?", new String[] {contactId}, null);
            // When the contact has several organization or email rows, each match overwrites the
            // previous value, so the last row read wins.
            while (orgCursor.moveToNext()) {
                String mineType = orgCursor.getString(orgCursor
                        .getColumnIndex(ContactsContract.Data.MIMETYPE));
                if (mineType
                        .equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                    compay = orgCursor.getString(orgCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
                }else if (mineType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                    // From Honeycomb on the email comes from the ADDRESS column, on older releases
                    // from the generic DATA column.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
                    	email= orgCursor.getString(orgCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                    }else{
                    	email= orgCursor.getString(orgCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    }
				}
            }
            if (orgCursor != null && !orgCursor.isClosed()) {
                orgCursor.close();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // Built even when the first query found no row, so callers get a map of null values rather
        // than null.
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("name", name);
        info.put("phone1", phone[0]);
        info.put("phone2", phone[1]);
        info.put("company", compay);
        info.put("email", email);
        return info;
    }

    /**
     * Inputs are seconds since the epoch, multiplied by 1000 for Date. When both dates fall in the
     * same year, the end loses its year prefix and keeps "MM-dd". A same-day range therefore
     * shortens the end to a month-day that the start contains, and only the start date is
     * returned; otherwise the range resource combines both strings.
     */
    public static String getCommonAnalysisDate(long start, long end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = format.format(new Date(start * 1000));
        String endDate = format.format(new Date(end * 1000));
        if (startDate.subSequence(0, 4).equals(endDate.subSequence(0, 4))) {
            endDate = endDate.substring(5, endDate.length());
        }
        if (startDate.contains(endDate) || startDate.equals(endDate)) {
            return startDate;
        } else
            return WUtils.getString(R.string.clientmanage_analysis_common_date, startDate, endDate);
    }

    /**
     * Inputs are in seconds and are converted to milliseconds first. The checks run in order
     * today, yesterday, this week, this month, and the first one met by both ends wins, so a range
     * within today yields "today" even though it also lies in this week. With no match, the result
     * stays empty unless the range exactly matches the current quarter.
     */
    public static String getDatePeriod(long start, long end) {
        String result = "";
        start = start * 1000;
        end = end * 1000;
        if (DateUtils.isToday(start) && DateUtils.isToday(end))
            result = WUtils.getString(R.string.today);
        else if (DateUtils.isYestoday(start) && DateUtils.isYestoday(end))
            result = WUtils.getString(R.string.yesterday);
        else if (DateUtils.isInCurrentWeek(start) && DateUtils.isInCurrentWeek(end))
            result = WUtils.getString(R.string.this_week);
        else if (DateUtils.isInCurrentMonth(start) && DateUtils.isInCurrentMonth(end))
            result = WUtils.getString(R.string.this_month);
        else {
            // Quarter bounds come from XApplication.getFixSystemTime(), and the range counts as
            // "this quarter" only when start matches the quarter's first day and end its last.
            long firstDayQuarter = DateUtils.getQuarterFirstDay(XApplication.getFixSystemTime());
            long lastDayQuarter = DateUtils.getQuarterLastDay(XApplication.getFixSystemTime());
            if (DateUtils.isDateDayEqual(firstDayQuarter, start)
                    && DateUtils.isDateDayEqual(lastDayQuarter, end))
                result = WUtils.getString(R.string.this_quarter);
        }
        return result;
    }

    /**
     * A null bundle makes this a no-op, but the map must not be null. Existing bundle keys with
     * the same name are overwritten.
     */
    public static void addAllHttpMapValueToBundle(Bundle bundle, HashMap<String, String> map) {
        if (bundle == null) {
            return;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Accepts two forms. If the URL carries a "params" query value, that value is parsed as a JSON
     * object and copied into the map. Otherwise each query pair is decoded as UTF-8, and for a
     * repeated name the later value replaces the earlier one. A parse failure prints the stack
     * trace and returns an empty map.
     */
    public static HashMap<String, String> getMapFromUrlParams(String url) {
        HashMap<String, String> paramMap = new HashMap<>();
        String param = WUtils.getUrlParam(url, "params");
        if (!TextUtils.isEmpty(param)) {
            try {
                // 有些方法参数是json
                final JSONObject jParams = new JSONObject(param);
                WUtils.safePutJsonObjectToMap(paramMap, jParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                URI uri = new URI(url);
                List<NameValuePair> list = URLEncodedUtils.parse(uri, "utf-8");
                for (int index = 0; index < list.size(); index++) {
                    NameValuePair nvp = list.get(index);
                    paramMap.put(nvp.getName(), nvp.getValue());
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return paramMap;
    }

    /**
     * Checks six category keys in a fixed priority, level, passage, classify, source, progress and
     * then type, and the first non-empty id wins; e.g. a map holding both cli_source_id and
     * cli_progress_id yields the source. The chosen key name is stored in cli_type_url_param and a
     * display label in cli_type_str. When no key is set, the IdAndName is returned unfilled.
     */
    public static IdAndName getCliTypeFromMap(HashMap<String, String> bundle) {
        IdAndName idAndName = new IdAndName();
        if (!TextUtils.isEmpty(bundle.get("cli_level_id"))) {
            idAndName.id = bundle.get("cli_level_id");
            idAndName.name = bundle.get("cli_level_name");
            idAndName.mPropertys.put("cli_type_url_param", "cli_level_id");
            idAndName.mPropertys.put("cli_type_str", WUtils.getString(R.string.clientmanage_analysis_type_level));
        } else if (!TextUtils.isEmpty(bundle.get("cli_passage_id"))) {
            idAndName.id = bundle.get("cli_passage_id");
            idAndName.name = bundle.get("cli_passage_name");
            idAndName.mPropertys.put("cli_type_url_param", "cli_passage_id");
            idAndName.mPropertys.put("cli_type_str", WUtils.getString(R.string.clientmanage_analysis_type_passage));
        } else if (!TextUtils.isEmpty(bundle.get("cli_classify_id"))) {
            idAndName.id = bundle.get("cli_classify_id");
            idAndName.name = bundle.get("cli_classify_name");
            idAndName.mPropertys.put("cli_type_url_param", "cli_classify_id");
            idAndName.mPropertys.put("cli_type_str", WUtils.getString(R.string.clientmanage_analysis_type_classify));
        } else if (!TextUtils.isEmpty(bundle.get("cli_source_id"))) {
            idAndName.id = bundle.get("cli_source_id");
            idAndName.name = bundle.get("cli_source_name");
            idAndName.mPropertys.put("cli_type_url_param", "cli_source_id");
            idAndName.mPropertys.put("cli_type_str", WUtils.getString(R.string.clientmanage_analysis_type_source));
        } else if (!TextUtils.isEmpty(bundle.get("cli_progress_id"))) {
            idAndName.id = bundle.get("cli_progress_id");
            idAndName.name = bundle.get("cli_progress_name");
            idAndName.mPropertys.put("cli_type_url_param", "cli_progress_id");
            idAndName.mPropertys.put("cli_type_str", WUtils.getString(R.string.clientmanage_analysis_type_progress));
        } else if (!TextUtils.isEmpty(bundle.get("cli_type"))) {
            idAndName.id = bundle.get("cli_type");
            idAndName.name = bundle.get("cli_type_name");
            idAndName.mPropertys.put("cli_type_url_param", "cli_type");
            idAndName.mPropertys.put("cli_type_str", WUtils.getString(R.string.clientmanage_analysis_type_type));
        }
        return idAndName;
    }

    /**
     * A value that does not parse as a number returns null. Below 10000 it is formatted with
     * grouping and at most two decimals, e.g. "1234.567" gives "1,234.57". At 10000 or more it is
     * divided by 10000 and rounded half-up to two places, with the unit string appended, e.g.
     * "123456" gives 12.3456, rounded to 12.35, then "12.35" plus the unit.
     */
    public static String getFormatedMoney(String money) {
        DecimalFormat df = new DecimalFormat("##,###,###,###,##0.##");
        double d = 0;
        try {
            d = Double.valueOf(money);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        // 单位万元
        if (Double.compare(d, Double.valueOf("10000")) < 0) {
            return df.format(Double.valueOf(money));
        } else {
            return df.format(new BigDecimal(money).divide(new BigDecimal("10000.00"), 2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue())
                    + WUtils.getString(R.string.clientmanage_unit_wan);
        }
    }

    // 关联列表的客户funId
    public static String getAssociatedClientFunId(String funId) {
        // A configuration implementing ClientNeedable names its own client funId, and a
        // client-management configuration is itself the client function. Anything else, including
        // a funId with no configuration since instanceof fails on null, falls back to "9".
        FunctionConfiguration config = FunctionManager.getFunctionConfiguration(funId);
        if (config instanceof ClientNeedable) {
            return ((ClientNeedable) config).getClientFunId();
        } else if (config instanceof ClientManageFunctionConfiguration) {
            return funId;
        } else
            return "9";
    }

    /**
     * Throws ClassCastException if the function's provider is not a ClientManageUrlProvider.
     */
    public static ClientManageUrlProvider getUrlProvider(String funId) {
        return (ClientManageUrlProvider) FunctionManager.getFunctionConfiguration(funId).getUrlProvider();
    }

    /**
     * A missing "distribution_fun_id" value becomes an empty string, so callers can test with
     * isEmpty instead of null.
     */
    public static String getDistributionFunId(String funId) {
        FunctionConfiguration config = FunctionManager.getFunctionConfiguration(funId);
        String distributionFunId = (String) config.getValues().getValue("distribution_fun_id");
        return distributionFunId == null ? "" : distributionFunId;
    }

    /**
     * Same pattern as getDistributionFunId: a missing "analysis_fun_id" returns an empty string.
     */
    public static String getAnalysisFunId(String funId) {
        FunctionConfiguration config = FunctionManager.getFunctionConfiguration(funId);
        String analysisFunId = (String) config.getValues().getValue("analysis_fun_id");
        return analysisFunId == null ? "" : analysisFunId;
    }

    /**
     * When the function stores data per funId, the class-based table name gets "_" plus the
     * configuration's funId, so recent-use records of functions sharing a class stay in separate
     * tables.
     */
    public static String getRecentUseTable(String funId, Class<?> cls) {
        FunctionConfiguration config = FunctionManager.getFunctionConfiguration(funId);
        String table = RecentUseHelper.getTableName(cls);
        if (config.isSaveDbByFunId()) {
            table = table + "_" + config.getFunId();
        }
        return table;
    }

    public static void launchClientWorkRecordActivity(Activity activity, String funId, String cliId, String cliName) {
        // 客户为空则不跳转
        if (TextUtils.isEmpty(cliId)) {
            return;
        }
        // The target list screen reads the client from "cli_id" and "cli_name".
        Bundle bundle = new Bundle();
        bundle.putString("cli_id", cliId);
        bundle.putString("cli_name", cliName);
        // The activity comes from the funId's configuration, and nothing is launched when that
        // configuration has no list activity class.
        Class userListCls = FunctionManager.getFunctionConfiguration(funId)
                .getListActivityClass();
        if (userListCls != null)
            FunUtils.launchActivity(activity, funId, userListCls, bundle);
    }

    /**
     * Builds the "cli_id" field labelled as the customer. DetailVersion2 layouts get a different
     * arrow icon from all other UI types. Its values are resolved by
     * ClientManageTwoParamValuesDataContextCreator for the same key and funId.
     */
    public static FieldsItem createClientDetailFieldsItem(ItemUIType uiType, String funId) {
        return new SimpleFieldsItem("cli_id", R.string.customer)
                .setInfoItemBuilder(new FieldsItem.InfoItemBuilder().arrowResId(
                        uiType == ItemUIType.DetailVersion2 ? R.drawable.tab2_btn_address_b
                                : R.drawable.tab_btn_contacts)
                        .infoItemChildViewClickHandler(new CompanyInfoItemChildViewClickHandler()))
                .setValuesDataContextCreator(new ClientManageTwoParamValuesDataContextCreator(
                        "cli_id", funId));
    }
}
