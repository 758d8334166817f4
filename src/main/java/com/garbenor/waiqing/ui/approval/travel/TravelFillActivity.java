/*
 * Fill screen for a travel application. onAddFieldsItem builds the type, time range, days,
 * explanation, client, photo and approver fields, and submitting pushes "/travel/add" or
 * "/travel/update" to the ApprovalAddRunner instances registered in onCreate. Whenever the start
 * or end of "tavel_time" is set, onSetDataContext posts one coalesced CalculateATravelRunnable on
 * the main thread. That runnable turns the two timestamps and their half-day flags into a day
 * count, shown in the read-only "hours" row, which onBuildHttpValues drops before values are sent.
 */
package com.garbenor.waiqing.ui.approval.travel;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.ChooseItemActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.EditNumberDecimalTextWatcher;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SubmitInfoDialogSubmitInterpter;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.TwoParamValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.AMPMStartAndEndTimeFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2InfoItemViewProvider;
import com.garbenor.waiqing.ui.approval.ApprovalAddRunner;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsItem;
import com.garbenor.waiqing.ui.approval.ApprovalFillActivity;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.ui.clientmanage.ClientFieldsItem;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class TravelFillActivity extends ApprovalFillActivity {
    /**
     * A single shared instance, so calculateTravel can cancel a pending post of this same runnable
     * before posting it again.
     */
    private CalculateATravelRunnable mCalculateATravelRunnable = new CalculateATravelRunnable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReadDraft=false;
        mEventManager.registerEventRunner("/travel/add", new ApprovalAddRunner("/travel/add", Travel.class));
        mEventManager.registerEventRunner("/travel/update", new ApprovalAddRunner("/travel/update", Travel.class));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Added in onPostCreate, after the base setup, at the head of the plugin list. The items
        // built with isSubmitInfoDialogItems(true) are the ones this submit plugin is paired with.
        registerPluginAtHead(new SubmitInfoDialogSubmitInterpter());
    }

    @Override
    protected void onAddFieldsItem() {
        setUseCustomFields();

        // Type choices come from "/travel/gettype" through ChooseItemActivity, and the pick is
        // stored as the "type" id with its "typename" label.
        new SimpleFieldsItem("type_id", R.string.travel_type)
        	.setValuesDataContextCreator(new TwoParamValuesDataContextCreator("type", "typename"))
        	.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
    		.launchProvider(ChooseItemActivity.buildChooseItemLaunchProvider("/travel/gettype"))
    		.isSubmitInfoDialogItems(true)
    		)
        .addToBuild(this);
        

        new AMPMStartAndEndTimeFieldsItem("tavel_time")
                .setFillValuesDataContextCreator()
                .setFillInfoBuilder(new FillActivity.FillInfoBuilder()
                .isSubmitInfoDialogItems(true)
                )
        .addToBuild(this);
        
        // The user cannot fill this row: the calculation writes its value. It uses a
        // decimal-number keyboard, shows through daysInfoItemDisplayer and TimeHoursViewProvider,
        // and is removed before submit.
        new SimpleFieldsItem("hours", R.string.travel_days_length)
        .setSimpleValuesDataContextCreator()
        .setUseEdit()
        .setCanFill(false)
        .setInfoItemBuilder(new FieldsItem.InfoItemBuilder()
    	.editInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
    	.infoItemDisplayer(new daysInfoItemDisplayer())
        .addEditTextWatcher(new EditNumberDecimalTextWatcher()))
        .setFillInfoBuilder(new FillActivity.FillInfoBuilder().isSubmitInfoDialogItems(true))
        .setInfoItemViewProvider(new TimeHoursViewProvider())
        
        .addToBuild(this);

        // Explanation and client may be left empty. Photos go under "pics" and the approver under
        // "approval_id".
        new SimpleFieldsItem("explain", R.string.travel_explain)
        	.setSimpleValuesDataContextCreator()
        	.setUseEdit()
        	.setCanEmpty(true)
        	.addToBuild(this);
        new ClientFieldsItem().setCanEmpty(true).addToBuild(this);
        new PhotoFieldsItem("pics").setSimplePhotoValuesDataContextCreator().setUIParam(false).addToBuild(this);
        new ApprovalFieldsItem("approval_id").addToBuild(this);
    }

    /**
     * Wraps the version-2 row view so that focusing its edit box clears both the edit box and the
     * info text.
     */
    static class TimeHoursViewProvider extends Version2InfoItemViewProvider {

		@Override
		public View getView(int position, InfoItemAdapter.InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
			View view = super.getView(position, item, convertView, parent, adapter);
			EditText et = (EditText) view.findViewById(R.id.etInfo);
        	TextView tv = (TextView) view.findViewById(R.id.tvInfo);
			// The listener is set again on every getView call, so a recycled view always clears
			// the edit and text views it currently holds.
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						et.setText("");
						tv.setText("");
					}
				}
			});
			return view;
		}
    	
    }

    static class daysInfoItemDisplayer implements InfoItemAdapter.InfoItemDisplayer{

		@Override
		public boolean displayInfo(TextView infoTextView, CharSequence charSequence, InfoItemAdapter.InfoItem item) {
			// Empty text leaves the view untouched, yet true is returned for every input.
			if(!TextUtils.isEmpty(charSequence)){
				SystemUtils.setTextColorResId(infoTextView, R.color.normal_black);
				infoTextView.setText(formatHourShow(charSequence));
			}
            return true;
		}
        /**
         * Null or empty input gives ""; anything else is returned unchanged as its string form.
         */
        public static CharSequence formatHourShow(CharSequence time){
        	if(TextUtils.isEmpty(time)){
        		return "";
        	}
        	return String.valueOf(time);
        }
	}

    @Override
    protected void pushAddEvent() {
        // The event code matches the ApprovalAddRunner registered in onCreate, and the single
        // argument is the map of values built from the fill providers.
        pushEventSuccessFinish("/travel/add", R.string.sumbit_success, new Object[]{buildHttpValuesByFillProvider()});
    }

    @Override
    protected void pushModifyEvent() {
        pushEventSuccessFinish("/travel/update", R.string.toast_modify_success, new Object[]{buildHttpValuesByFillProvider()});
    }

    @Override
    public void onSetDataContext(String key, DataContext dataContext) {
        super.onSetDataContext(key, dataContext);
        // Only the two ends of the travel time trigger a recount; other keys just get the base
        // handling.
        if("tavel_time-start".equals(key)||"tavel_time-end".equals(key)){
            calculateTravel();
        }
    }

    @Override
    protected void onBuildHttpValues(HashMap<String, String> sb) {
        super.onBuildHttpValues(sb);
        // The day count is only displayed on the client, so it never goes into the request.
        if (sb.containsKey("hours")) {
            sb.remove("hours");
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // If showing the confirm-cancel dialog throws, the default back behaviour runs
            // instead, so the back press is never lost.
            showSureCancelFillDialog();
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    /**
     * Same half-day rule as the detail screen. Both flags on or both off add 0.5, start on with
     * end off adds 1, and start off with end on adds nothing.
     */
    private float getCurrentDays(boolean isStartTimeAM, boolean isEndTimeAM, float days) {
        float currentDays;
        if (isStartTimeAM && isEndTimeAM) {
            currentDays = (float) (days + 0.5);
        } else if (isStartTimeAM && !isEndTimeAM) {
            currentDays = days + 1;
        } else if (!isStartTimeAM && !isEndTimeAM) {
            currentDays = (float) (days + 0.5);
        } else {
            currentDays = days;
        }
        return currentDays;
    }

    private void calculateTravel(){
        // Removing before posting collapses several changes in one main-thread pass into a single
        // run. Setting start and end back to back recounts once, after both are set.
        XApplication.getApplication().getMainThreadHandler().removeCallbacks(mCalculateATravelRunnable);
        XApplication.getApplication().getMainThreadHandler().post(mCalculateATravelRunnable);
    }

    private class CalculateATravelRunnable implements Runnable{

        @Override
        public void run() {
            String endTime  = getDataContextId("tavel_time-end");
            String startTime = getDataContextId("tavel_time-start");
            // Both ends must be chosen before counting; until then the hours row keeps its current
            // value.
            if(getDataContext("tavel_time-end") == null || getDataContext("tavel_time-start") == null){
                return;
            }
            DataContext end = getDataContext("tavel_time-end");
            DataContext start = getDataContext("tavel_time-start");
            // The "time_type" values are unboxed as booleans, so each end must store a Boolean
            // there.
            boolean endTimeType = (boolean) end.getValue("time_type");
            boolean startTimeType = (boolean) start.getValue("time_type");
            updataTime(startTime, endTime, startTimeType, endTimeType);
        }

        private void updataTime(String start_time, String end_time, boolean isStartTimeAM, boolean isEndTimeAM) {
            try {
                // Blank ids return early. A non-numeric id makes parseLong throw; the exception is
                // caught and printed, and hours stays unchanged.
                if (end_time == null || end_time.equals("") || start_time==null||start_time.equals("")) {
                    return;
                }
                long start = Long.parseLong(start_time);
                long end = Long.parseLong(end_time);
                // whole days between the two timestamps (seconds)
                float days = (end - start) / 60 / 60 / 24;
                float currentDays;
                currentDays = getCurrentDays(isStartTimeAM, isEndTimeAM, days);
                String reDays = currentDays + WUtils.getString(R.string.day);
                // The result goes into the "hours" row as a DataContext under "days", and the UI
                // is refreshed.
                setDataContextUpdateUI("hours", new DataContext("days", reDays));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
