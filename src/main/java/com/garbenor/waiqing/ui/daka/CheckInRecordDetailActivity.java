/*
 * Shows one day's attendance check-ins, for the local user or for a uid passed in, as a list above
 * a map of check-in points, under a month/week calendar. Selecting a day, first creation and each
 * restart call refresh, which pushes the day-detail request and, for a month not yet loaded, a
 * calendar-info request. onEventRunEnd fills the record section, one extra section per relation
 * plugin, the map markers and the calendar's coloured days. The clock-in type from each day
 * response is shared state that labels, filters and marks the rows, so it is stored before any
 * rows are replaced. Rows open explanation editing, photo viewing, related function details and
 * abnormal-attendance screens.
 */
package com.garbenor.waiqing.ui.daka;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleItemBaseRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.LookPhotosActivity2;
import com.garbenor.waiqing.adapter.wrapper.EmptyViewAdapterWrapper;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.XCalendarMonthWeekView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own list clicks and for calendar selection, interception, month changes and week
 * changes; the map comes from XMapActivity and the calendar and list views from the layout set in
 * onInitAttribute.
 */
public class CheckInRecordDetailActivity extends XMapActivity implements AdapterView.OnItemClickListener,
        CalendarView.OnCalendarSelectListener, CalendarView.OnCalendarInterceptListener, CalendarView.OnMonthChangeListener, CalendarView.OnWeekChangeListener {

    /**
     * First section of the list, holding the day's check-in records after filtering by clock-in
     * type.
     */
    private CheckInRecordAdapter mAdapter;
    /**
     * One adapter per relation plugin that has a non-empty list key, kept in the order those keys
     * were registered on the day-detail runner; onEventRunEnd pairs return values with adapters by
     * that order.
     */
    private List<OtherInfoAdapter> mOtherInfoAdapters = new ArrayList<OtherInfoAdapter>();
    /**
     * Clock-in type from the latest successful day-detail response; null until the first one. It
     * decides row titles, which records are kept, and the marker labels.
     */
    private String mClockInType;

    private CalendarView mCalendarView;
    private ImageView mCollapse;

    private CalendarLayout mCalendarLayout;

    /**
     * Set while binding record rows: true when the last row bound with a non-empty status showed
     * the tune_off text, false for any other status. Rows with no status leave it unchanged.
     */
    private boolean mIsTuneOff = false;
    /**
     * yyyyMM keys of months whose calendar info has loaded successfully. A key is added only when
     * its response succeeds, so a month that failed is requested again on the next refresh or
     * month or week change.
     */
    private List<String> mGetMonth = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        mCollapse = (ImageView) findViewById(R.id.activity_daka_detail_iv_collapse);
        mCalendarLayout = (CalendarLayout) findViewById(R.id.calendar_layout);

        mCalendarView.setOnMonthChangeListener(this);
        mCalendarView.setOnWeekChangeListener(this);

        // The extra is read as seconds, since it is multiplied by 1000 below. When it is absent,
        // getFixSystemTime() supplies the value; a value of zero or less leaves the calendar on
        // its own default selection.
        long time = getIntent().getLongExtra("time", XApplication.getFixSystemTime());

        if (time > 0) {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(time * 1000L);
            int year = date.get(Calendar.YEAR);
            // java.util.Calendar months run 0 to 11, so adding 1 gives the 1 to 12 month that is
            // passed to scrollToCalendar.
            int mouth = date.get(Calendar.MONTH) + 1;
            int day = date.get(Calendar.DAY_OF_MONTH);
            // The select listener is not set yet, so this scroll loads nothing; the first day load
            // is the refresh() at the end of onCreate.
            mCalendarView.scrollToCalendar(year, mouth, day);
        }

        ListView lv = (ListView) findViewById(R.id.lv);
        WUtils.initListView(lv);

        // Sections are stacked in the order they are added: the check-in records first, then one
        // section per relation plugin.
        SectionAdapter adapter = new SectionAdapter();
        mAdapter = new CheckInRecordAdapter();
        adapter.addSection(mAdapter);

        // The same runner parses the main CheckInRecord list and, for each key added below, a
        // further IdAndName list from the same response.
        SimpleItemBaseRunner runner = new SimpleGetListRunner("/attendance/daydet", CheckInRecord.class);
        for (DakaRelationFunctionPlugin p : FunctionManager.getFunIdPlugins(WUtils.getFunId(this), DakaRelationFunctionPlugin.class)) {
            String key = p.getDayRecordDetailListKey();
            if (!TextUtils.isEmpty(key)) {
                // The order of these addListItemClass calls must match the order of
                // mOtherInfoAdapters, because the response lists are read back by position
                // starting at index 1.
                runner.addListItemClass(key, IdAndName.class);
                OtherInfoAdapter otherAdapter = new OtherInfoAdapter(p);
                mOtherInfoAdapters.add(otherAdapter);
                adapter.addSection(otherAdapter);
            }
        }
        // Parses month calendar info into CalendarRecordData; onEventRunEnd reads its JSON "data"
        // array and turns each entry into a coloured scheme day.
        mEventManager.registerEventRunner("/presence/calendar/getInfo", new SimpleGetListRunner("/presence/calendar/getInfo", XCalendarMonthWeekView.CalendarRecordData.class));

        mEventManager.registerEventRunner("/attendance/daydet", runner);
        // Set once the runner above serves the day's loads: a day selected before would load on an
        // earlier day screen's runner, whose plugin lists need not be these adapters'.
        mCalendarView.setOnCalendarSelectListener(this);
        addAndManageEventListener("/presence/calendar/getInfo");
        addAndManageEventListener("/attendance/explain");
        lv.setOnItemClickListener(this);

        // The empty text appears when every section is empty, for example on a day with no records
        // and no related items.
        EmptyViewAdapterWrapper wrapper = new EmptyViewAdapterWrapper(this, adapter);
        wrapper.setEmptyText(WUtils.buildNoResult(getString(R.string.check_detail)));
        lv.setAdapter(wrapper);

        mCalendarView.setOnCalendarInterceptListener(this);//拦截未来时间点
        mCollapse.setOnClickListener(this);
        // Keeps the collapse icon in step when the calendar switches views by itself: month view
        // shows calandar_up, week view shows calandar_dowm, the same pairing onClick uses.
        mCalendarView.setOnViewChangeListener(new CalendarView.OnViewChangeListener() {
            @Override
            public void onViewChange(boolean isMonthView) {
                if (isMonthView) {
                    mCollapse.setImageResource(R.drawable.calandar_up);
                } else {
                    mCollapse.setImageResource(R.drawable.calandar_dowm);
                }
            }
        });
        // First load of the selected day and of its month's calendar info.
        refresh();
    }

    @Override
    protected void setUpMapIfNeeded() {
        super.setUpMapIfNeeded();
        getMap().getUiSettings().setRotateGesturesEnabled(false);//屏蔽旋转操作
        getMap().getUiSettings().setCompassEnabled(false);//屏蔽指南针
        getMap().getUiSettings().setTiltGesturesEnabled(false);//屏蔽倾斜效果
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        // onCreate looks up calendarView, calendar_layout, the collapse icon and lv after
        // super.onCreate, so all of these must exist in this layout.
        baseAttribute.mActivityLayoutId = R.layout.daka_day_detail_activity;
    }

    @Override
    public void onClick(View v) {
        // The collapse icon toggles the calendar layout between expanded and shrunk and sets the
        // matching arrow; other ids go only to the base class.
        super.onClick(v);
        if (v.getId() == R.id.activity_daka_detail_iv_collapse) {
            if (mCalendarLayout.isExpand()) {
                mCalendarLayout.shrink();
                mCollapse.setImageResource(R.drawable.calandar_dowm);
            } else {
                mCalendarLayout.expand();
                mCollapse.setImageResource(R.drawable.calandar_up);
            }
        }
    }

    @Override
    protected void onRestart() {
        // Reloads the selected day each time the stopped activity comes back, so the rows show the
        // current day data, including explanations.
        super.onRestart();
        refresh();
    }

    /**
     * timestamp is in seconds; onCreate multiplies it by 1000 before selecting that day. Records
     * shown are those of the local user.
     */
    public static void launch(Activity activity, long timestamp) {
        Intent it = new Intent(activity, CheckInRecordDetailActivity.class);
        it.putExtra("time", timestamp);
        activity.startActivity(it);
    }

    /**
     * As above, but the records shown are those of uid. A null or empty uid falls back to the
     * local user in getUserId_2.
     */
    public static void launch(Activity activity, long timestamp, String uid) {
        Intent it = new Intent(activity, CheckInRecordDetailActivity.class);
        it.putExtra("time", timestamp);
        it.putExtra("uid", uid);
        activity.startActivity(it);
    }

    public void refresh() {
        // Converts the selected day's milliseconds to seconds, the unit day_time, the title
        // formatter and the month key all use.
        long timestamp = mCalendarView.getSelectedCalendar().getTimeInMillis() / 1000L;
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("day_time", String.valueOf(timestamp));
        // uid is added only when non-empty. Because getUserId_2 falls back to the local user, it
        // is normally present.
        String id = getUserId_2();
        if (!TextUtils.isEmpty(id)) {
            hm.put("uid", id);
        }
        mTextViewTitle.setText(DateFormatUtils.format(timestamp, DateFormatUtils.getYMd()) + getString(R.string.check_work_record));
        pushEvent("/attendance/daydet", hm);
        // The same yyyyMM form is used as the mGetMonth key in onWeekChange and as the month
        // parameter, so one loaded month is not fetched again.
        String date = DateFormatUtils.format(timestamp, DateFormatUtils.getDateFormat("yyyyMM"));
        if (!mGetMonth.contains(date)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("month", date);
            params.put("uid", getUserId_2());
            pushEvent("/presence/calendar/getInfo", params);
        }
    }

    /**
     * Returns the uid extra from the launch intent or, when that is null or empty,
     * IMKernel.getLocalUser(). Remark editing and the abnormal label compare this against the
     * local user.
     */
    public String getUserId_2() {
        String uid = getIntent().getStringExtra("uid");
        if (TextUtils.isEmpty(uid)) {
            return IMKernel.getLocalUser();
        }
        return uid;
    }

    /**
     * In four-times mode, Work maps to check_map_4t_1, OffWorkMorning to check_map_4t_2, OffWork
     * to check_map_4t_4 and any other type to check_map_4t_3. In every other mode, each type gets
     * check_map_out.
     */
    private int getMarkerRes(int checkType) {
        if (DakaActivity.CLOCKIN_TYPE_FOUR_TIMES.equals(mClockInType)) {
            if (checkType == DakaActivity.DakaType_Work) {
                return R.drawable.check_map_4t_1;
            } else if (checkType == DakaActivity.DakaType_OffWork) {
                return R.drawable.check_map_4t_4;
            } else if (checkType == DakaActivity.DakaType_OffWorkMorning) {
                return R.drawable.check_map_4t_2;
            } else {
                return R.drawable.check_map_4t_3;
            }
        }

        if (checkType == DakaActivity.DakaType_Work) {
            return R.drawable.check_map_out;
        } else
            return R.drawable.check_map_out;
    }

    /**
     * Marker text is the check-in time from DateFormatUtils.getHm(), a newline, then a label. For
     * example, an OffWorkMorning record in four-times mode gives the time plus the
     * daka_xiaban_morning text, while in other modes any non-Work type gets daka_xiaban.
     */
    private String getMarkerTextStr(int checkType, long timestamp) {
        String sb = DateFormatUtils.format(timestamp, DateFormatUtils.getHm()) + "\n";
        if (DakaActivity.CLOCKIN_TYPE_FOUR_TIMES.equals(mClockInType)) {
            if (checkType == DakaActivity.DakaType_Work) {
                return sb + WUtils.getString(R.string.daka_shangban_morning);
            } else if (checkType == DakaActivity.DakaType_OffWork) {
                return sb + WUtils.getString(R.string.daka_xiaban_afternoon);
            } else if (checkType == DakaActivity.DakaType_OffWorkMorning) {
                return sb + WUtils.getString(R.string.daka_xiaban_morning);
            } else {
                return sb + WUtils.getString(R.string.daka_shangban_afternoon);
            }
        }

        if (checkType == DakaActivity.DakaType_Work) {
            return sb + WUtils.getString(R.string.daka_shangban);
        } else {
            return sb + WUtils.getString(R.string.daka_xiaban);
        }
    }

    /**
     * Every marker uses the check_map_out background; only its text depends on type and time.
     */
    private View getMarkerView(int checkType, long timestamp) {
        return WUtils.markerText(this, getMarkerTextStr(checkType, timestamp), R.drawable.check_map_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only IdAndName rows, which come from the relation-plugin sections, react to a click.
        // Check-in record rows are skipped here and handle their own child clicks.
        Object obj = parent.getItemAtPosition(position);
        if (obj != null && obj instanceof IdAndName) {
            IdAndName item = (IdAndName) obj;
            Bundle b = new Bundle();
            b.putString("id", item.id);
            // The function id comes from the viewArrow tag that OtherInfoAdapter.getView sets on
            // every row it binds.
            FunUtils.launchDetailActivity(this, (String) view.findViewById(R.id.viewArrow).getTag(), b);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        if (event.isEventCode("/attendance/daydet")) {
            if (event.isSuccess()) {
                int index = 0;
                JSONObject jsonObject = event.findReturnParam(JSONObject.class);
                // Stored before replaceAll, because CheckInRecordAdapter.replaceAll filters
                // records by their type description under this clock-in type. Swapping the order
                // would filter by the previous day's type.
                mClockInType = WUtils.safeGetString(jsonObject, "clockin_type");
                // When the response has no list, the adapters and the map keep what they last
                // showed.
                List<CheckInRecord> list = event.findReturnParam(List.class);
                if (list != null) {
                    mAdapter.replaceAll(list);

                    // Index 0 is skipped. Relation lists are read from index 1 upward, one per
                    // adapter, in registration order.
                    index = 1;
                    for (OtherInfoAdapter adapter : mOtherInfoAdapters) {
                        List<IdAndName> relationList = (List<IdAndName>) event.getReturnParamAtIndex(index);
                        adapter.replaceAll(relationList);
                        index++;
                    }

                    // Called before this day's markers are added; the markers are rebuilt from the
                    // list on each successful load.
                    clear();
                    List<XLatLng> points = new ArrayList<XLatLng>();
                    for (CheckInRecord record : list) {
                        // Only records with a check-in time and positive latitude and longitude
                        // get a marker and count toward the camera bounds.
                        if (record.checkin > 0 && record.lat > 0 && record.lng > 0) {
                            points.add(new XLatLng(record.lat, record.lng));
                            getMap().addMarker(new XMarkerOptions()
                                    .icon(XBitmapDescriptorFactory.fromView(getMarkerView(record.type, record.checkin)))
                                    .position(new XLatLng(record.lat, record.lng))
                            );
                        }
                    }

                    // With no points the camera stays where it was. Otherwise it fits every marker
                    // with 10 dp of padding.
                    if (points.size() > 0) {
                        XLatLngBounds bounds = new XLatLngBounds(points);
                        getMap().moveCamera(XCameraUpdateFactory.newLatLngBounds(bounds, WUtils.dipToPixel(10)));
                    }
                }
            }
        } else if (event.isEventCode("/attendance/explain")) {
            if (event.isSuccess()) {

                // Request parameter 0 is the record id and parameter 1 is the new explanation
                // text.
                String explainId = (String) event.getParamAtIndex(0);
                String explain = (String) event.getParamAtIndex(1);

                // When mIsTuneOff is true, the explanation is copied onto every record of the day.
                // Otherwise only the record with the matching id is updated, and nothing happens
                // if that id is not in the list.
                if (mIsTuneOff) {
                    for (CheckInRecord record : mAdapter.getAllItem()) {
                        record.explain = explain;
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    CheckInRecord record = mAdapter.getItemById(explainId);
                    if (record != null) {
                        record.explain = explain;
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }
        } else if (event.isEventCode("/presence/calendar/getInfo")) {
            if (event.isSuccess()) {
                // The month key is taken from the request parameters, not from the response, so it
                // has the same yyyyMM form that was checked before pushing.
                String date = ((Map<String, String>) event.getParamAtIndex(0)).get("month");
                mGetMonth.add(date);
                JSONObject jsonObject = event.findReturnParam(JSONObject.class);
                if (jsonObject.has("data")) {
                    JSONArray jsonArray;
                    try {
                        jsonArray = jsonObject.getJSONArray("data");
                        // A JSONException is logged and leaves the calendar unchanged, but the
                        // month stays in mGetMonth, so it is not fetched again.
                        refreshCalendar(JsonParseUtils.parseArrays(jsonArray, XCalendarMonthWeekView.CalendarRecordData.class));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void refreshCalendar(List<XCalendarMonthWeekView.CalendarRecordData> list) {
        // An empty list adds no scheme dates. Entries with an empty day are skipped, and an entry
        // whose day fails to parse is logged and skipped without stopping the others.
        if (!list.isEmpty()) {
            Map<String, com.haibin.calendarview.Calendar> map = new HashMap<>();
            for (XCalendarMonthWeekView.CalendarRecordData recordData : list) {
                SimpleDateFormat dateFormat;
                Date date = null;
                if (!TextUtils.isEmpty(recordData.day)) {
                    try {
                        dateFormat = new SimpleDateFormat("yyyyMMdd");
                        date = dateFormat.parse(recordData.day);
                        // The parsed date is formatted back into year, a 1 to 12 month and a day
                        // of month, which are the fields the calendar library's Calendar takes.
                        int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
                        int mouth = Integer.parseInt(new SimpleDateFormat("MM").format(date));
                        int day = Integer.parseInt(new SimpleDateFormat("dd").format(date));
                        int color;
                        // Abnormal days get one scheme colour and every other listed day gets
                        // another.
                        if (recordData.is_abnormal) {
                            color = 0xFFEB5757;
                        } else {
                            color = 0xFF418BCA;
                        }
                        // Key and value are built from the same fields, so both describe the same
                        // day and colour.
                        map.put(getSchemeCalendar(year, mouth, day, color).toString(),
                                getSchemeCalendar(year, mouth, day, color));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            mCalendarView.addSchemeDate(map);
        }
    }

    private com.haibin.calendarview.Calendar getSchemeCalendar(int year, int month, int day, int color) {
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        return calendar;
    }

    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        // Every selection reloads, whether it came from a click or from a scroll; isClick is not
        // checked.
        refresh();
    }

    @Override
    public boolean onCalendarIntercept(com.haibin.calendarview.Calendar calendar) {
        // True intercepts a day: any day whose time is not before now, except today. Today stays
        // selectable through isCurrentDay even when its time is not before now, so only days after
        // today are blocked.
        return calendar.getTimeInMillis() >= java.util.Calendar.getInstance().getTimeInMillis()
                && !calendar.isCurrentDay();
    }

    @Override
    public void onCalendarInterceptClick(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        // Tapping an intercepted day only shows a tip; the selection and the loaded data stay as
        // they were.
        ToastManager.getInstance().show(R.string.daka_calendar_click_tips);
    }

    @Override
    public void onMonthChange(int year, int month) {
        // This key must have the same yyyyMM form as the key built in refresh and onWeekChange, or
        // mGetMonth will not recognise an already loaded month.
        String date = String.valueOf(year) + DakaUtils.convertMonth(month);
        if (!mGetMonth.contains(date)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("month", date);
            params.put("uid", getUserId_2());
            pushEvent("/presence/calendar/getInfo", params);
        }
    }

    @Override
    public void onWeekChange(List<com.haibin.calendarview.Calendar> calendars) {
        // Each day of the week is checked against mGetMonth, so a week that spans two months
        // requests both of them.
        for (com.haibin.calendarview.Calendar calendar : calendars) {
            String date = DateFormatUtils.format(calendar.getTimeInMillis() / 1000L, DateFormatUtils.getDateFormat("yyyyMM"));
            if (!mGetMonth.contains(date)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("month", date);
                params.put("uid", getUserId_2());
                pushEvent("/presence/calendar/getInfo", params);
            }
        }
    }

    /**
     * Rows for one relation plugin's IdAndName items: the plugin's function name, an optional
     * coloured type name in brackets, and the item's remark.
     */
    private class OtherInfoAdapter extends SetBaseAdapter<IdAndName> {
        DakaRelationFunctionPlugin mPlugin;

        public OtherInfoAdapter(DakaRelationFunctionPlugin p) {
            super();
            mPlugin = p;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Arrow shown, photo and remark hidden, and time icon set only when a row is inflated;
            // recycled rows keep these settings.
            if (convertView == null) {
                convertView = SystemUtils.inflate(parent.getContext(), R.layout.daka_day_detail_item);
                SimpleViewHolder holder = SimpleViewHolder.get(convertView);
                holder.show(R.id.viewArrow);
                holder.hide(R.id.viewPic);
                holder.hide(R.id.tvRemark);
                holder.setImageResId(R.id.ivLocation, R.drawable.gen2_icon_time2);
            }
            IdAndName item = (IdAndName) getItem(position);
            SimpleViewHolder holder = SimpleViewHolder.get(convertView);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(FunUtils.getFunName(mPlugin.getFunId()));

            // onItemClick reads this tag to know which function's detail screen to open for the
            // row.
            holder.findView(R.id.viewArrow).setTag(mPlugin.getFunId());

            // When the plugin gives no type name, the title is only the function name, with no
            // brackets and no colour span.
            String typeName = mPlugin.getDayRecordDetailTypename(item);
            if (!TextUtils.isEmpty(typeName)) {
                int start = ssb.length();
                ssb.append("(").append(typeName).append(")");
                ssb.setSpan(new ForegroundColorSpan(Color.argb(0xFF, 53, 135, 217)),
                        start, ssb.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.setText(R.id.tvName, ssb);
            holder.setText(R.id.tvLocation, item.mPropertys.getStringValue("remark"));
            return convertView;
        }

    }

    /**
     * Binds check-in records and handles clicks on a row's remark, photo and abnormal label.
     * Drawables for the abnormal label are loaded on first use and reused for later rows.
     */
    private class CheckInRecordAdapter extends SetBaseAdapter<CheckInRecord> implements android.view.View.OnClickListener {
        Drawable mAbnormalOne;
        Drawable mAbnormalBgOne;
        Drawable mAbnormalTwo;
        Drawable mAbnormalBgTwo;
        Drawable mAbnormalThree;
        Drawable mAbnormalBgThree;
        Drawable mAbnormalBgFour;

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Click listeners and the bold name are set up only when a row is inflated; recycled
            // rows keep them, and each child's tag is refreshed on every bind.
            if (convertView == null) {
                convertView = SystemUtils.inflate(parent.getContext(), R.layout.daka_day_detail_item);
                SimpleViewHolder holder = SimpleViewHolder.get(convertView);
                holder.findView(R.id.tvRemark).setOnClickListener(this);
                WUtils.setTextViewBold((TextView) holder.findView(R.id.tvName));
                holder.findView(R.id.viewPic).setOnClickListener(this);
            }
            CheckInRecord item = (CheckInRecord) getItem(position);
            SimpleViewHolder holder = SimpleViewHolder.get(convertView);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(DakaUtils.getDakaTypeDesc(item.type, mClockInType));
            // Records that were not checked in or that are tune-off show only the type
            // description, without a time.
            if (DakaUtils.Status_Not_CheckIn.equals(item.status) || DakaUtils.isTuneOff(item.status)) {
                // 这些状态下不显示打卡时间
            } else
                ssb.append(DateFormatUtils.format(item.checkin, DateFormatUtils.getHm()));

            String statusStr = DakaUtils.statusToShowString(item.status, item.is_click_rang);
            if (!TextUtils.isEmpty(statusStr)) {
                int start = ssb.length();
                ssb.append("(").append(statusStr).append(")");
                // The status colour span covers the brackets too. Here tune_off is detected by
                // comparing the shown text with the tune_off string, which also sets the flag that
                // explanation saving reads.
                if (statusStr.equals(WUtils.getString(R.string.tune_off))) {
                    mIsTuneOff = true;
                    ssb.setSpan(new ForegroundColorSpan(Color.argb(0xFF, 105, 180, 20)), start, ssb.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    mIsTuneOff = false;
                    ssb.setSpan(new ForegroundColorSpan(DakaUtils.getStatusToShowStringColor(item.status, item.is_click_rang)), start, ssb.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            holder.setText(R.id.tvName, ssb);

            // Tune-off records hide the location even when one is present.
            if (TextUtils.isEmpty(item.location) || DakaUtils.isTuneOff(item.status)) {
                holder.hide(R.id.viewLocation);
            } else {
                holder.show(R.id.viewLocation);
                TextView tvLocation = (TextView) holder.findView(R.id.tvLocation);
                // A Wi-Fi check-in takes precedence: its location gets the Wi-Fi suffix and no
                // sham_location marking, even when location_type is 5.
                if (item.is_wifi_clockin) {
                    tvLocation.setText(item.location + "(" + WUtils.getString(R.string.daka_day_detail_wifi) + ")");
                } else if (item.location_type == 5) {
                    String flag = getString(R.string.sham_location);
                    StringBuffer sbf = new StringBuffer();
                    sbf.append("(");
                    sbf.append(flag);
                    sbf.append(")");
                    SpannableStringBuilder ssbb = new SpannableStringBuilder(item.location);
                    int start = ssbb.length();
                    ssbb.append(sbf);
                    int end = start + sbf.length();
                    ssbb.setSpan(new ForegroundColorSpan(0xFFFF0000), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvLocation.setText(ssbb);

                } else {
                    if (!TextUtils.isEmpty(item.location)) {// 包含“模拟位置”标红
                        String flag = getString(R.string.sham_location);
                        // Otherwise, when the location text already contains the sham_location
                        // text, the first occurrence is coloured red.
                        if (item.location.contains(flag)) {
                            int index = item.location.indexOf(flag);
                            SpannableStringBuilder ssbb = new SpannableStringBuilder(item.location);
                            ssbb.setSpan(new ForegroundColorSpan(0xFFFF0000), index, index + flag.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvLocation.setText(ssbb);
                        } else {
                            tvLocation.setText(item.location);
                        }
                    } else {
                        tvLocation.setText(item.location);
                    }

                }
            }

            // Shows only the first photo as a thumbnail, with a 1/N count. The whole list is kept
            // as the tag so a click can open the viewer.
            if (WUtils.isCollectionEmpty(item.pics)) {
                holder.hide(R.id.viewPic);
            } else {
                View viewPic = holder.findView(R.id.viewPic);
                viewPic.setVisibility(View.VISIBLE);
                viewPic.setTag(item.pics);
                WQApplication.setThumbBitmap((ImageView) holder.findView(R.id.ivPic), item.pics.get(0), R.drawable.default_add_photo);
                holder.setText(R.id.tvPic, "1/" + item.pics.size());
            }

            TextView tvExplain = (TextView) holder.findView(R.id.tvRemark);
            tvExplain.setHint(tvExplain.getResources().getString(R.string.daka_day_detail_remark_hint));
            // Only the local user gets the record as the remark tag, which onClick needs to open
            // explanation editing. For other users the remark is shown read-only and hidden when
            // empty.
            if (IMKernel.isLocalUser(getUserId_2())) {
                tvExplain.setText(item.explain);
                tvExplain.setTag(item);
            } else
                holder.setTextEmptyGone(R.id.tvRemark, item.explain);

            TextView tvAbnormal = (TextView) holder.findView(R.id.daka_day_detail_item_tv_abnormal);
            // The abnormal label shows only for a non-empty abnormal_type other than "0", for the
            // local user, and when function "108" is bought. Types "1" to "4" each pick their own
            // background, icon and text colour; type "1" has no icon.
            if (!TextUtils.isEmpty(item.abnormal_type) && !"0".equals(item.abnormal_type) && IMKernel.isLocalUser(getUserId_2())
                    && FunctionManager.getInstance().isBuy("108")) {
                tvAbnormal.setVisibility(View.VISIBLE);
                tvAbnormal.setOnClickListener(this);
                tvAbnormal.setTag(item);

                if ("1".equals(item.abnormal_type)) {
                    if (mAbnormalBgFour == null) {
                        mAbnormalBgFour = ContextCompat.getDrawable(parent.getContext(), R.drawable.daka_shape_abnormal_bg_four);
                    }
                    tvAbnormal.setBackgroundDrawable(mAbnormalBgFour);
                    tvAbnormal.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    tvAbnormal.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.daka_abnormal_tv_color_four));
                } else if ("2".equals(item.abnormal_type)) {

                    if (mAbnormalOne == null) {
                        mAbnormalOne = ContextCompat.getDrawable(parent.getContext(), R.drawable.daka_abnormal_icon_one);
                    }
                    if (mAbnormalBgOne == null) {
                        mAbnormalBgOne = ContextCompat.getDrawable(parent.getContext(), R.drawable.daka_shape_abnormal_bg_two);
                    }
                    tvAbnormal.setBackgroundDrawable(mAbnormalBgOne);
                    tvAbnormal.setCompoundDrawablesWithIntrinsicBounds(mAbnormalOne, null, null, null);
                    tvAbnormal.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.daka_abnormal_tv_color_two));
                } else if ("3".equals(item.abnormal_type)) {

                    if (mAbnormalTwo == null) {
                        mAbnormalTwo = ContextCompat.getDrawable(parent.getContext(), R.drawable.daka_abnormal_icon_three);
                    }
                    if (mAbnormalBgTwo == null) {
                        mAbnormalBgTwo = ContextCompat.getDrawable(parent.getContext(), R.drawable.daka_shape_abnormal_bg_one);
                    }
                    tvAbnormal.setBackgroundDrawable(mAbnormalBgTwo);
                    tvAbnormal.setCompoundDrawablesWithIntrinsicBounds(mAbnormalTwo, null, null, null);
                    tvAbnormal.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.daka_abnormal_tv_color_one));
                } else if ("4".equals(item.abnormal_type)) {

                    if (mAbnormalThree == null) {
                        mAbnormalThree = ContextCompat.getDrawable(parent.getContext(), R.drawable.daka_abnormal_icon_two);
                    }
                    if (mAbnormalBgThree == null) {
                        mAbnormalBgThree = ContextCompat.getDrawable(parent.getContext(), R.drawable.daka_shape_abnormal_bg_three);
                    }
                    tvAbnormal.setBackgroundDrawable(mAbnormalBgThree);
                    tvAbnormal.setCompoundDrawablesWithIntrinsicBounds(mAbnormalThree, null, null, null);
                    tvAbnormal.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.daka_abnormal_tv_color_three));
                }

            } else {
                tvAbnormal.setVisibility(View.GONE);
            }

            return convertView;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends CheckInRecord> void replaceAll(Collection<T> collection) {
            // Drops records whose type has an empty description under the current clock-in type,
            // so mClockInType must be set before this is called.
            List<CheckInRecord> listtD = new ArrayList<CheckInRecord>();
            for (CheckInRecord logItem : collection) {
                String dakaName = DakaUtils.getDakaTypeDesc(logItem.type, mClockInType);
                if (!TextUtils.isEmpty(dakaName)) {
                    listtD.add(logItem);
                }
            }
            super.replaceAll((Collection<T>) listtD);
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (v.getId() == R.id.tvRemark) {
                // The remark opens explanation editing only for the local user. The current
                // mIsTuneOff goes along with the record.
                if (tag != null && tag instanceof CheckInRecord && IMKernel.isLocalUser(getUserId_2())) {
                    CheckInRecord item = (CheckInRecord) tag;
                    CheckInRecordExplainActivity.launch(CheckInRecordDetailActivity.this, item, mIsTuneOff);
                }
            } else if (v.getId() == R.id.viewPic) {
                if (tag != null && tag instanceof List<?>) {
                    @SuppressWarnings("unchecked")
                    List<String> list = (List<String>) tag;
                    // Opens the photo viewer on the first photo, with the full list copied into a
                    // new ArrayList.
                    LookPhotosActivity2.launch(CheckInRecordDetailActivity.this, list.get(0), new ArrayList<>(list));
                }
            } else if (v.getId() == R.id.daka_day_detail_item_tv_abnormal) {
                if (tag instanceof CheckInRecord) {
                    CheckInRecord item = (CheckInRecord) tag;
                    Bundle bundle;
                    // Type "1" opens the abnormal fill screen with the record id and the selected
                    // day in seconds. Every other type opens the abnormal detail screen for the
                    // record. Each screen is looked up by class name at run time; if the class is
                    // not found, the exception is logged and nothing opens.
                    if ("1".equals(item.abnormal_type)) {
                        try {
                            bundle = new Bundle();
                            bundle.putString("fun_id", "108");
                            bundle.putString("presence_id", item.getId());
                            bundle.putLong("abnormal_time", mCalendarView.getSelectedCalendar().getTimeInMillis() / 1000L);
                            Class<?> cls = Class.forName("com.garbenor.waiqing.ui.approval.abnormal.AbnormalFillActivity");
                            SystemUtils.launchActivity(CheckInRecordDetailActivity.this, cls, bundle);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            bundle = new Bundle();
                            bundle.putString("fun_id", "108");
                            bundle.putString("id", item.getId());
                            bundle.putBoolean("fromAbnormalRecord", true);
                            Class<?> cls = Class.forName("com.garbenor.waiqing.ui.approval.abnormal.AbnormalDetailActivity");
                            SystemUtils.launchActivity(CheckInRecordDetailActivity.this, cls, bundle);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }
}
