/*
 * Runs the leave-request form and switches it between two ways of entering the leave span. In the
 * hour mode the user picks a start and end date-time ("leave_time") and the duration is shown as
 * hours and minutes. In the day mode the user picks start and end dates with a boolean "time_type"
 * flag on each ("temp_leave_time") and the duration is counted in days against an annual-leave
 * balance. The day mode is used only when is_annual is "1" and the chosen type equals the
 * attendance_annual string. Field changes go through onSetDataContext, which posts one of two
 * calculation runnables; each runnable writes the "hours" item and the balance tip. On submit,
 * onBuildHttpValues turns the duration into seconds and maps the fields that are in use onto the
 * request keys.
 */
package com.garbenor.waiqing.ui.approval.askleave;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.ChooseItemActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SubmitInfoDialogSubmitInterpter;
import com.garbenor.waiqing.ui.a.fieldsitem.TimeSimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.TwoParamValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.AMPMStartAndEndTimeFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.StartAndEndTimeFieldsItem;
import com.garbenor.waiqing.ui.approval.ApprovalAddRunner;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsItem;
import com.garbenor.waiqing.ui.approval.ApprovalFillActivity;
import com.garbenor.waiqing.ui.approval.CalculTimeViewProvider;
import com.garbenor.waiqing.ui.approval.GetVacationInfoPlugin;
import com.garbenor.waiqing.ui.approval.rest.RestFillActivity;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假填写.
 */
public class AskLeaveFillActivity extends ApprovalFillActivity implements TextWatcher,InfoItemAdapter.InfoItemDisplayer{

    /**
     * Record being edited or the draft being resumed, and null for a new form. Its start_time,
     * end_time and hours_val are used by both calculation runnables while in modify mode.
     */
    private AskLeave mLeave;
    /** 年假剩余数量. */
    private String annual_leave;
    /** 是否开启新年假模式. */
    private String is_annual;
    /** 当前选择的请假类型.*/
    private String typeString;
    /** 一天的工作时间 以小时为单位 */
    private int annualHour;
    /** 编辑状态下 计算的次数 */
    private int calculateTime = 0;
    /**
     * Each runnable is a single shared instance so that removeCallbacks can cancel a run that is
     * still pending before the new one is posted.
     */
    private CalculateAAnnualRunnable mCalculateAAnnualRunnable = new CalculateAAnnualRunnable();
    private CalculateAskLeaveRunable mCalculateAskLeaveRunable = new CalculateAskLeaveRunable();

    /**
     * Reads the balance, the mode flag and the hours per day (24 if unset) before the superclass
     * setup runs. This way they are already set if field callbacks such as loadFieldsDataEnd fire
     * during that setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        annual_leave = SharedPreferenceDefine.getStringValue("annual_leave","");
        is_annual = SharedPreferenceDefine.getStringValue("is_annual","");
        annualHour = SharedPreferenceDefine.getIntValue("annualHour",24);
        super.onCreate(savedInstanceState);
        mReadDraft = false;
        // These runners serve the add and update requests sent by pushAddEvent and
        // pushModifyEvent.
        mEventManager.registerEventRunner("/leave/add",new ApprovalAddRunner("/leave/add",AskLeave.class));
        mEventManager.registerEventRunner("/leave/update",new ApprovalAddRunner("/leave/update",AskLeave.class));
        if (getModifyDataOrDraft() != null ) {
            mLeave = (AskLeave) getModifyDataOrDraft();

            // When an existing annual-type leave with a status other than "3" is edited, its own
            // days are added back to the balance so the leave is not counted twice. Example:
            // balance "3" and a record worth 2 days gives "5.0".
            if (isOenNewAnnualLeave()){
                if (WUtils.getString(R.string.attendance_annual).equals(mLeave.typename) && !"3".equals(mLeave.status)){
                    float annualLeft = Float.parseFloat(annual_leave);
                    annual_leave = String.valueOf(annualLeft+mLeave.convertSecondToDay(mLeave.hours_val,annualHour));
                }
            }
        }else{
            AndroidEventManager.getInstance().registerEventRunner("/vacation/manage/userInfo",new RestFillActivity.GetRunner("/vacation/manage/userInfo"));
            pushEventNoProgress("/vacation/manage/userInfo");
        }
    }

    /**
     * Runs when field data has finished loading. It sets the type once so the right pair of time
     * items is shown: the record's type name when editing, or "" for a new form, which always
     * selects the hour mode.
     */
    @Override
    public void loadFieldsDataEnd(FieldsItem fieldsItem) {
        super.loadFieldsDataEnd(fieldsItem);
        if(getModifyDataOrDraft() != null){
            setTypeString(mLeave.typename);
        }else{
            setTypeString("");
        }
    }

    /**
     * Declares the form fields in display order. "leave_time" and "temp_leave_time" are both
     * built, and setTypeString later shows one pair and hides the other. "hours" accepts decimal
     * numbers, uses this activity as its text watcher and displayer, and uses
     * TimeHoursViewProvider to show the tip.
     */
    @Override
    protected void onAddFieldsItem() {
        setUseCustomFields();
        new SimpleFieldsItem("type_id",R.string.ask_leave_type)
            .setValuesDataContextCreator(new TwoParamValuesDataContextCreator("type","typename"))
            .setFillInfoBuilder(new FillActivity.FillInfoBuilder()
                    .launchProvider(ChooseItemActivity.buildChooseItemLaunchProvider("/leave/gettype"))
                    .isSubmitInfoDialogItems(true)).addToBuild(this);
        new AMPMStartAndEndTimeFieldsItem("temp_leave_time").setFillValuesDataContextCreator().setHttpKey("temp_start_time","temp_end_time","start_time_type","end_time_type")
                .setFillInfoBuilder(new FillActivity.FillInfoBuilder()
                        .isSubmitInfoDialogItems(true)).addToBuild(this);

        new StartAndEndTimeFieldsItem("leave_time")
                .setHasTime(true)
                .setFillValuesDataContextCreator()
                .setFillInfoBuilder(new FillActivity.FillInfoBuilder()
                        .isSubmitInfoDialogItems(true))
                .addToBuild(this);
        new TimeSimpleFieldsItem("hours",R.string.ask_leave_time_legnth)
                .setSimpleValuesDataContextCreator()
                .setUseEdit()
                .setInfoItemBuilder(
                        new FieldsItem.InfoItemBuilder()
                                .editInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                                .infoItemDisplayer(this)
                                .addEditTextWatcher(this))
                .setFillInfoBuilder(new FillActivity.FillInfoBuilder()
                        .isSubmitInfoDialogItems(true))
                        .setInfoItemViewProvider(new TimeHoursViewProvider())
                .addToBuild(this);
        new SimpleFieldsItem("explain",R.string.ask_leave_explain)
            .setSimpleValuesDataContextCreator()
            .setUseEdit()
            .setCanEmpty(true)
            .addToBuild(this);
        new PhotoFieldsItem("pics")
            .setSimplePhotoValuesDataContextCreator()
            .setUIParam(false)
            .addToBuild(this);
        new ApprovalFieldsItem("approval_id").addToBuild(this);
    }

    /**
     * 年假余额不足时不允许提交
     */
    @Override
    protected void submit() {
        if (isOenNewAnnualLeave() && isSelectAnnualLeave()){
            Object tip = findInfoItem("hours").getExtra("tip");
            if (tip instanceof String){
                String text = (String) tip;
                if (WUtils.getString(R.string.attendance_format_askleave_three).equals(text)){
                    ToastManager.getInstance().show(text);
                    return;
                }
            }
        }
        super.submit();
    }

    /**
     * Switches to hour entry. It does nothing unless all four start/end items exist. It shows the
     * date-time pair, hides the day pair, clears the duration and the hidden pair so no old values
     * are submitted, clears the tip, and then recalculates.
     */
    private void changeStyleToNormal(){
        if (!mMapIdToInfoItem.containsKey("leave_time-start") ||
                !mMapIdToInfoItem.containsKey("leave_time-end")||
                !mMapIdToInfoItem.containsKey("temp_leave_time-start") ||
                !mMapIdToInfoItem.containsKey("temp_leave_time-end")){
            return;
        }

        findInfoItemAdapter("leave_time-start").showItem(findInfoItem("leave_time-start"));
        findInfoItemAdapter("leave_time-end").showItem(findInfoItem("leave_time-end"));

        findInfoItemAdapter("temp_leave_time-start").hideItem(findInfoItem("temp_leave_time-start"));
        findInfoItemAdapter("temp_leave_time-end").hideItem(findInfoItem("temp_leave_time-end"));


        setDataContextUpdateUI("hours",new DataContext(""));
        setDataContextUpdateUI("temp_leave_time-start",new DataContext(""));
        setDataContextUpdateUI("temp_leave_time-end",new DataContext(""));
        updateTip("");
        calculateAskLeave();
    }

    /**
     * The mirror of changeStyleToNormal for day entry. It clears the date-time pair, resets the
     * tip to the plain balance message, and then recalculates from the day pair.
     */
    private void changeStyleToAnnualLeave(){
        if (!mMapIdToInfoItem.containsKey("leave_time-start") ||
                !mMapIdToInfoItem.containsKey("leave_time-end")||
                !mMapIdToInfoItem.containsKey("temp_leave_time-start") ||
                !mMapIdToInfoItem.containsKey("temp_leave_time-end")){
            return;
        }
        findInfoItemAdapter("leave_time-start").hideItem(findInfoItem("leave_time-start"));
        findInfoItemAdapter("leave_time-end").hideItem(findInfoItem("leave_time-end"));

        findInfoItemAdapter("temp_leave_time-start").showItem(findInfoItem("temp_leave_time-start"));
        findInfoItemAdapter("temp_leave_time-end").showItem(findInfoItem("temp_leave_time-end"));
        setDataContextUpdateUI("hours",new DataContext(""));
        setDataContextUpdateUI("leave_time-start",new DataContext(""));
        setDataContextUpdateUI("leave_time-end",new DataContext(""));
        updateTips(false,0);

        calculateAnnual();
    }

    /**
     * Removing before posting merges bursts of changes, such as start and end set one after the
     * other, into a single calculation on the main thread. The same pattern is used in
     * calculateAnnual.
     */
    private void calculateAskLeave(){
        XApplication.getApplication().getMainThreadHandler().removeCallbacks(mCalculateAskLeaveRunable);
        XApplication.getApplication().getMainThreadHandler().post(mCalculateAskLeaveRunable);
    }

    private void calculateAnnual(){
        XApplication.getApplication().getMainThreadHandler().removeCallbacks(mCalculateAAnnualRunnable);
        XApplication.getApplication().getMainThreadHandler().post(mCalculateAAnnualRunnable);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Registered at the head of the plugin list so the submit-info dialog step runs before
        // plugins that were registered earlier.
        registerPluginAtHead(new SubmitInfoDialogSubmitInterpter());
    }

    @Override
    protected void pushAddEvent() {
        pushEventSuccessFinish("/leave/add",R.string.sumbit_success,buildHttpValuesByFillProvider());
    }

    @Override
    protected void pushModifyEvent() {
        pushEventSuccessFinish("/leave/update",R.string.toast_modify_success,buildHttpValuesByFillProvider());
    }

    @Override
    public void onBackPressed() {
        // If the confirm-cancel dialog throws for any reason, the normal back behaviour still
        // runs, so the screen can always be left.
        try{
            showSureCancelFillDialog();
        }catch (Exception e){
            super.onBackPressed();
        }
    }

    @Override
    public Collection<InfoItemAdapter.InfoItem> getSubmitInfoDialogItems() {
        Collection<InfoItemAdapter.InfoItem> items = super.getSubmitInfoDialogItems();
        ArrayList<InfoItemAdapter.InfoItem> itemList = new ArrayList<>();
        for (InfoItemAdapter.InfoItem infoItem:items){
            if (isSelectAnnualLeave() && isOenNewAnnualLeave()){
                if(!"leave_time-start".equals(infoItem.getId()) &&
                        !"leave_time-end".equals(infoItem.getId())){
                    itemList.add(infoItem);
                }
            }else{
                if(!"temp_leave_time-start".equals(infoItem.getId()) &&
                        !"temp_leave_time-end".equals(infoItem.getId())){
                    itemList.add(infoItem);
                }
            }
        }
        return itemList;
    }

    @Override
    protected boolean onInitCheckInfoItemEmpty() {
        return super.onInitCheckInfoItemEmpty();
    }

    /**
     * In annual mode the hidden pair reports as not empty, so required-field checks skip it.
     * Without this, a new annual request would fail because "leave_time" is blank. When the mode
     * is off, the base check decides for every key.
     */
    @Override
    public boolean checkEmpty(String keyPath, DataContext dataContext) {

        if(isOenNewAnnualLeave()){
            if (isSelectAnnualLeave()){
                if("leave_time-start".equals(keyPath)){
                    return false;
                }

                if("leave_time-end".equals(keyPath)){
                    return false;
                }
            }else{
                if("temp_leave_time-start".equals(keyPath)){
                    return false;
                }

                if("temp_leave_time-end".equals(keyPath)){
                    return false;
                }
            }
        }

        return super.checkEmpty(keyPath, dataContext);
    }

    @Override
    protected void onBuildHttpValues(HashMap<String, String> valuesParams) {
        super.onBuildHttpValues(valuesParams);

        FillActivity.InfoItemLaunchInfo infoItemLaunchInfo = getInfoItemLaunchInfo("hours");

        if(infoItemLaunchInfo!= null && infoItemLaunchInfo.mFindResult != null){
            valuesParams.put("hours",infoItemLaunchInfo.mFindResult.id);
        }
        if(valuesParams.containsKey("hours")){
            String hour = valuesParams.get("hours");
            if(!TextUtils.isEmpty(hour)){
                valuesParams.put("hours", String.valueOf(getTimeSecond(hour)));
            }
        }


        // In day mode the day-pair times are copied over start_time/end_time, which the server
        // reads. In any other case the temp keys are removed so only the date-time pair is sent.
        if (isOenNewAnnualLeave() && isSelectAnnualLeave()){
            if (valuesParams.containsKey("temp_start_time")){
                valuesParams.put("start_time",valuesParams.get("temp_start_time"));
            }

            if (valuesParams.containsKey("temp_end_time")){
                valuesParams.put("end_time",valuesParams.get("temp_end_time"));
            }
        }else{
            valuesParams.remove("temp_start_time");
            valuesParams.remove("temp_end_time");
        }
    }

    /**
     * 提交时把请假时长换算成秒数
     */
    private long getTimeSecond(String str){
        if(!TextUtils.isEmpty(str)){
            if (isSelectAnnualLeave() && isOenNewAnnualLeave()){
                if (str.contains(WUtils.getString(R.string.day))){
                    str = str.replace(WUtils.getString(R.string.day),"");
                }
                float day = WUtils.safeParseFloat(str);
                return (long) (day*60*60*annualHour);
            }
            int indexOfHour = str.indexOf(WUtils.getString(R.string.hour));
            int indexOfDate = str.indexOf(WUtils.getString(R.string.fen));
            // Example: "3", then the hour unit, then "30", then the minute unit gives 3*3600 +
            // 30*60 = 12600. Minutes are read starting two characters after the hour unit begins.
            // Plain "1.5" has no unit and is read as hours, giving 5400.
            if (indexOfHour > 0 || indexOfDate > 0){
                if (indexOfHour > 0 && indexOfDate > 0){
                    String substring = str.substring(0, indexOfHour);
                    String substring1 = str.substring(indexOfHour+2,indexOfDate);
                    return  (Integer.parseInt(substring)*60*60+Integer.parseInt(substring1)*60);
                }else if(indexOfHour > 0){
                    String substring = str.substring(0, indexOfHour);
                    return  (Integer.parseInt(substring) *60*60);
                }else {
                    String substring = str.substring(0, indexOfDate);
                    return  Integer.parseInt(substring)*60;
                }
            }else{
                return (long) (WUtils.safeParseFloat(str)*60*60);
            }
        }
        return 0;
    }

    @Override
    public void onSetDataContext(String id, DataContext dataContext) {
        super.onSetDataContext(id, dataContext);
        if ("leave_time-start".equals(id) ||
                "leave_time-end".equals(id)){
           if (!isOenNewAnnualLeave() || !isSelectAnnualLeave()){
               calculateAskLeave();
           }
        }

        if("temp_leave_time-start".equals(id) ||
                "temp_leave_time-end".equals(id)){
            if (isOenNewAnnualLeave() && isSelectAnnualLeave()){
                calculateAnnual();
            }
        }

        if ("type_id".equals(id)){
            setTypeString(dataContext.showString);
        }
    }

    /**
     * Computes the day-mode duration from the day pair and writes it, together with the
     * remaining-balance tip, into "hours".
     */
    private class CalculateAAnnualRunnable implements Runnable{

        /**
         * Moves a time of 23:59:59 or 12:00:00 back to 00:00:00 of the same day, so that
         * subtracting two times gives whole days. Example: 23:59:59 plus 1 second is midnight of
         * the next day, and minus 86400 seconds is midnight of the same day. The unit is seconds
         * here.
         */
        private long dealWithTime(long time){
            String hms = DateFormatUtils.format(time,DateFormatUtils.getHms());
            if("23:59:59".equals(hms)){
                time = time + 1;
                time = time - 1 * 24 * 60 * 60;
            }else if("12:00:00".equals(hms)){
                time = time - 12 * 60 * 60;
            }
            return time;
        }

        private void updataTime(String startTag, String endTag,boolean start,boolean end){
            try{
                if(!TextUtils.isEmpty(endTag) && !TextUtils.isEmpty(startTag)){
                    // The whole-day gap is then adjusted by getCurrentDays using the two flags.
                    // Example: start on day 1 and end on day 3 with both flags true gives 2 + 0.5
                    // = 2.5 days.
                    long disTime = dealWithTime(Long.parseLong(endTag)) - dealWithTime(Long.parseLong(startTag));
                    long indexOfDay = disTime / 60/ 60/24;
                    float day = (float)indexOfDay;
                    String disTimeShow = getCurrentDays(start,end,day)+WUtils.getString(R.string.day);
                    if (isModify()){
                        // While editing, if neither date has moved from the stored record, the
                        // first two runs show the stored hours_val converted to days. This keeps
                        // the saved value rather than the recomputed one when the form opens.
                        if (dealWithTime(Long.parseLong(endTag)) == dealWithTime(mLeave.end_time) && dealWithTime(Long.parseLong(startTag)) == dealWithTime(mLeave.start_time)) {
                            if (calculateTime < 2) {
                                calculateTime++;
                                updateTips(true,mLeave.convertSecondToDay(mLeave.hours_val,annualHour));
                                setDataContextUpdateUI("hours", new DataContext(mLeave.convertSecondToDay(mLeave.hours_val,annualHour)+"",
                                            mLeave.convertSecondToDay(mLeave.hours_val,annualHour)+WUtils.getString(R.string.day)));
                            } else {
                                updateTips(true,getCurrentDays(start,end,day));
                                setDataContextUpdateUI("hours", new DataContext(getCurrentDays(start,end,day)+"", disTimeShow));
                            }
                        } else {
                            updateTips(true,getCurrentDays(start,end,day));
                            setDataContextUpdateUI("hours", new DataContext(getCurrentDays(start,end,day)+"", disTimeShow));
                        }
                    }else{
                        updateTips(true,getCurrentDays(start,end,day));
                        setDataContextUpdateUI("hours", new DataContext(getCurrentDays(start,end,day)+"", disTimeShow));
                    }
                }else{
                    updateTips(false,0);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            String endTag = getDataContextId("temp_leave_time-end");
            String startTag = getDataContextId("temp_leave_time-start");
            if (getDataContext("temp_leave_time-end") == null || getDataContext("temp_leave_time-start") == null){
                return;
            }
            DataContext dataContextEnd = getDataContext("temp_leave_time-end");
            DataContext dataContextStart = getDataContext("temp_leave_time-start");
            // If either date has no "time_type" flag yet, no days can be counted, so only the
            // plain balance tip is shown.
            if (dataContextEnd.getValues() == null || !dataContextEnd.getValues().containsKey("time_type") || dataContextStart.getValues() == null || !dataContextStart.getValues().containsKey("time_type")){
                updateTips(false,0);
                return;
            }
            boolean end = (boolean) dataContextEnd.getValue("time_type");
            boolean start = (boolean) dataContextStart.getValue("time_type");

            updataTime(startTag,endTag,start,end);
        }
    }

    /**
     * Computes the hour-mode duration from the date-time pair. The ids are read as numbers, and
     * their difference is passed to TimeUtils for display.
     */
    private class CalculateAskLeaveRunable implements  Runnable{

        private void updataTime(String start, String end){
            try{
                if(!TextUtils.isEmpty(end) && !TextUtils.isEmpty(start)){
                    long disTime = Long.parseLong(end) - Long.parseLong(start);
                    // If the end is before the start, the duration is cleared instead of showing a
                    // negative span.
                    if (disTime < 0){
                        setDataContextUpdateUI("hours", new DataContext("", ""));
                        return;
                    }
                    String disTimeShow = TimeUtils.getDisTimeShow(disTime,false,true);
                    if (isModify()){
                        // Same edit rule as the day calculator: when the times match the stored
                        // record, the first two runs show the stored hours_val, read as a number
                        // of seconds.
                        if (Long.parseLong(end) == mLeave.end_time && Long.parseLong(start) == mLeave.start_time){
                            if (calculateTime < 2){
                                calculateTime++;
                                disTimeShow = TimeUtils.getDisTimeShow(Long.parseLong(mLeave.hours_val),false,true);
                                setDataContextUpdateUI("hours", new DataContext(disTimeShow, disTimeShow));
                            }else{
                                setDataContextUpdateUI("hours", new DataContext(disTimeShow, disTimeShow));
                            }
                        }else{
                            setDataContextUpdateUI("hours", new DataContext(disTimeShow, disTimeShow));
                        }
                    }else{
                        setDataContextUpdateUI("hours", new DataContext(disTimeShow, disTimeShow));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            String endTag = getDataContextId("leave_time-end");
            String startTag = getDataContextId("leave_time-start");
            updataTime(startTag,endTag);
        }
    }

    //是否开启了新年假模式
    private boolean isOenNewAnnualLeave(){
        if ("1".equals(is_annual)){
            return true;
        }
        return false;
    }

    //是否是编辑已有数据或草稿
    private boolean isDetailToThis(){
        if (getModifyDataOrDraft() != null ) {
            return true;
        }
        return false;
    }

    /**
     * Compares against the display name of the chosen type, not its id, so the name must match the
     * attendance_annual string exactly.
     */
    private boolean isSelectAnnualLeave(){
        return WUtils.getString(R.string.attendance_annual).equals(typeString);
    }

    /**
     * Storing the type before changing the layout matters. The change methods, and the tip and
     * filter checks they trigger, read typeString through isSelectAnnualLeave.
     */
    public void setTypeString(String type){
        typeString = type;
        if (isOenNewAnnualLeave()){
            if (WUtils.getString(R.string.attendance_annual).equals(type)){
                changeStyleToAnnualLeave();
            }else{
                changeStyleToNormal();
            }
        }else{
            changeStyleToNormal();
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        if (event.isEventCode("/vacation/manage/userInfo")){
            if (event.isSuccess()){
                JSONObject returnParam = event.findReturnParam(JSONObject.class);
                JSONObject infoObj = returnParam.optJSONObject("info");
                JSONObject settingObj = returnParam.optJSONObject("setting");
                annual_leave = infoObj.optString("annual_leave");
                is_annual = settingObj.optString("is_annual");
                GetVacationInfoPlugin.saveVacationInfo(returnParam);
            }
        }
    }

    /**
     * When start is true, the days are subtracted from the balance and the rest is rounded half-up
     * to one decimal. Example: "5" minus 2.5 shows 2.5 left. "1" minus 2 is below zero, so the
     * over-balance message is shown, and submit checks for that message.
     */
    private void updateTips(boolean start,float day){
        if (start){
            float left = Float.parseFloat(annual_leave);
            left = left - day;
            BigDecimal b = new BigDecimal(left);
            float rounded = b.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
            if (left >= 0){
                updateTip(WUtils.getString(R.string.attendance_format_askleave_two,day,rounded));
            }else{
                updateTip(WUtils.getString(R.string.attendance_format_askleave_three));
            }
        }else{
            updateTip(WUtils.getString(R.string.attendance_format_askleave_one,annual_leave));
        }
    }

    /**
     * The tip is blanked outside day mode, so the hour mode never shows a balance. It is kept as
     * the "tip" extra on "hours" for TimeHoursViewProvider to read.
     */
    private void updateTip(String text){
        if(!isOenNewAnnualLeave() || !isSelectAnnualLeave()){
            text = "";
        }
        findInfoItem("hours").setExtra("tip", text);
        notifyInfoItemChanged("hours");
    }

    @Override
    public List<CustomFields> getCustomFields() {
        List<CustomFields> list =  super.getCustomFields();
        if (isOenNewAnnualLeave()){
            List<CustomFields> newList = new ArrayList<>();
            for (CustomFields customFields:list){
                newList.add(customFields);
                if ("leave_time".equals(customFields.name)){
                    try {
                        CustomFields c = new CustomFields(customFields);
                        c.name = "temp_leave_time";
                        JSONObject jsonObject = customFields.getPropertys().getJSONObject();
                        jsonObject.put("name","temp_leave_time");
                        c.getPropertys().setValues(jsonObject);
                        newList.add(c);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return newList;
        }
        return list;
    }

    /**
     * 根据开始、结束的上下午类型计算请假天数
     */
    private float getCurrentDays(boolean start, boolean end, float day){
        if (start && end){
            return (float) (day + 0.5);
        }
        if (start && !end){
            return day + 1.0F;
        }
        if (!start && !end){
            return (float) (day + 0.5);
        }
        return day;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        try{
            checkNumberDecimalValid(s);
            double dble = Double.parseDouble(s.toString());
            // Values of 100000000 or more lose their last typed character, which caps the length
            // of the number.
            if (dble >= 100000000)
            {
                s.replace(s.length()-1,s.length(),"");
            }
            // Days are limited to one decimal place and hours to two.
            WUtils.checkNumberDecimalDigit(s , isOenNewAnnualLeave() && isSelectAnnualLeave() ? 1 : 2);
            updateTips(TextUtils.isEmpty(s.toString()) ? false : true,Float.parseFloat(s.toString()));
        }catch (Exception e){
            e.printStackTrace();
            updateTips(false,0);
        }
    }

    /**
     * Removes a leading '.' and a leading '0' that is followed by a character other than '.' or
     * the two unit characters listed, so that "05" becomes "5" while "0.5" stays as it is. Only
     * one character is removed on each call.
     */
    private static void checkNumberDecimalValid(Editable editable){
        if (TextUtils.isEmpty(editable)){
            return;
        }
        char first = editable.charAt(0);
        if (first == '.' || (first == '0' && editable.length()>1 &&
                editable.charAt(1) != '.' && editable.charAt(1) != '小' && editable.charAt(1) != '分')){
            editable.replace(0,1,"");
        }
    }

    @Override
    public boolean displayInfo(TextView textView, CharSequence value, InfoItemAdapter.InfoItem infoItem) {

        if (TextUtils.isEmpty(value)){
            if (infoItem.mShowArrow){
                if(!isOenNewAnnualLeave() || !isSelectAnnualLeave()){
                    textView.setText(WUtils.getString(R.string.ask_leave_input_hours));
                }else{
                    textView.setText(WUtils.getString(R.string.ask_leave_input_days));
                }
            }
            SystemUtils.setTextColorResId(textView , R.color.gray);
        }else{
            SystemUtils.setTextColorResId(textView , R.color.normal_black);
            textView.setText(formatHourShow(value));
        }
        return true;
    }

    /**
     * A number without a unit gets the hour unit in hour mode, or is shown as days plus hours in
     * day mode. A day-mode value that already carries the day unit is stripped of it and
     * reformatted. Any other text is shown unchanged.
     */
    public CharSequence formatHourShow(CharSequence value){
        if(TextUtils.isEmpty(value)){
            return "";
        }
        String curText = String.valueOf(value);
        if (!isContainsTimeUnit(curText)){
            try{
                if (isOenNewAnnualLeave() && isSelectAnnualLeave()){
                    return getHourShowString(WUtils.safeParseFloat(curText));
                }else{
                    return curText+WUtils.getString(R.string.hour);
                }
            }catch (Exception e){
                return curText;
            }
        }else{
            if (isOenNewAnnualLeave() && isSelectAnnualLeave() && value.toString().contains(WUtils.getString(R.string.day))){
                return getHourShowString(WUtils.safeParseFloat(curText.replace(WUtils.getString(R.string.day),"")));
            }else{
                return curText;
            }
        }
    }

    /**
     * Converts days to whole hours using annualHour, dropping any fraction. Example: 0.3 days at 8
     * hours gives 2.
     */
    private String getHourShowString(float hours){
        int parseHours = (int)(annualHour*hours);
        String hourString = WUtils.getString(R.string.attendance_format_show_time_,parseHours);
        return hours+WUtils.getString(R.string.day)+hourString;
    }

    /**
     * 是否包含有效的时间单元
     */
    public boolean isContainsTimeUnit(String text){
        if (text.contains(WUtils.getString(R.string.fen)) || text.contains(WUtils.getString(R.string.hour)) || text.contains(WUtils.getString(R.string.day))){
            return true;
        }
        return false;
    }

    /**
     * Shows the "tip" extra under the duration editor and handles focus on the editor field.
     */
    static class TimeHoursViewProvider extends CalculTimeViewProvider{

        @Override
        public View getView(int position, InfoItemAdapter.InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
            // The current info is captured before the view is bound so it can be put back later if
            // the user leaves the field empty.
            CharSequence lastChar = item.mInfo;
            View view = super.getView(position, item, convertView, parent, adapter);
            EditText et = (EditText)view.findViewById(R.id.etInfo);
            TextView tv = (TextView)view.findViewById(R.id.tvInfo);
            TextView tvTip = (TextView)view.findViewById(R.id.field_calcul_time_view_provider_tv_tip);
            if (item.getExtra("tip") instanceof String ){
               String tip = (String)item.getExtra("tip");
               tvTip.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
               tvTip.setText(tip);
            }else{
                tvTip.setVisibility(View.GONE);
            }
            // Gaining focus clears both the editor and the text view for fresh input. Losing focus
            // with nothing entered restores the value captured above, so a tap-in and tap-out does
            // not wipe the duration.
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        et.setText("");
                        tv.setText("");
                    }else{
                        String text = et.getText().toString();
                        if (text.isEmpty()){
                            et.setText(lastChar);
                        }
                    }
                }
            });


            return view;
        }

    }
}
