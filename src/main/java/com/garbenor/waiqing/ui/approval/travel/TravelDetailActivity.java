/*
 * Detail screen for one travel application. onCreate registers detail, delete and approve runners
 * under the codes the getter overrides return, and onAddFieldsItem lays out the rows. onUpdateUI
 * rewrites the type row and replaces the hours row with a day count, computed from the start and
 * end times and their half-day flags.
 */
package com.garbenor.waiqing.ui.approval.travel;

import android.os.Bundle;

import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleDeleteRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.AMPMStartAndEndTimeFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.TimeValuesDataContextCreator;
import com.garbenor.waiqing.ui.approval.ApplyItem;
import com.garbenor.waiqing.ui.approval.ApprovalDetailActivity;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsDetailActivityPlugin;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.utils.WUtils;

public class TravelDetailActivity extends ApprovalDetailActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each runner is registered under the code its getter returns, so getDetailEventCode and
		// the "/travel/detail" path in createGetDetailRunner must stay in step.
		mEventManager.registerEventRunner(getDetailEventCode(), createGetDetailRunner());
		mEventManager.registerEventRunner(getDeleteEventCode(), new SimpleDeleteRunner("/travel/del"));
		mEventManager.registerEventRunner(getApproveEventCode(), new ApprovalFieldsDetailActivityPlugin.AgreeRunner("/travel/approve"));
	}

    /**
     * Static, so the detail runner can be built without an activity instance; it parses the
     * response into Travel.
     */
    static XHttpRunner createGetDetailRunner(){
        return new SimpleGetDetailRunner("/travel/detail", Travel.class);
    }

    @Override
    public void onAddFieldsItem() {
        setUseCustomFields();
        new SimpleFieldsItem("type_id", R.string.travel_type).addToBuild(this);
        new AMPMStartAndEndTimeFieldsItem("tavel_time")
            .setDetailValuesDataContextCreator()
            .setName(R.string.travel_date)
            .addToBuild(this);
        new SimpleFieldsItem("hours", R.string.travel_days_length)
        .setSimpleValuesDataContextCreator()
        .addToBuild(this);
        new SimpleFieldsItem("time_create", R.string.travel_apply_time)
        	.setValuesDataContextCreator(new TimeValuesDataContextCreator("time_create")).addToBuild(this);
        new SimpleFieldsItem("explain", R.string.travel_explain).setSimpleValuesDataContextCreator().addToBuild(this);
        // The client row is built by ClientManageUtils for this screen's UI type. cli_id is then
        // added to the empty-check hide list, and the adapter is added only after every row
        // exists.
        ClientManageUtils.createClientDetailFieldsItem(getItemUIType(), "cli_name").addToBuild(this);
        this.addCheckEmptyHideId("cli_id");
        this.addCommonAdapter();
    }


    @Override
    public void onUpdateUI(ApplyItem item) {
        super.onUpdateUI(item);
        Travel travel = (Travel) item;
        InfoItemAdapter.updateInfoItem(mSectionAdapter, "type_id", travel.uname + "，" + travel.typename);
        // Both time-type strings must be set; a type of "1" turns the matching flag on.
        boolean isStartTimeAM = travel.start_time_type.equals("1");
        boolean isEndTimeAM = travel.end_time_type.equals("1");
        String newData = updataTime(travel.start_time, travel.end_time, isStartTimeAM, isEndTimeAM);
        InfoItemAdapter.updateInfoItem(mSectionAdapter, "hours", newData);
    }

    private String updataTime(long start_time, long end_time, boolean isStartTimeAM, boolean isEndTimeAM) {
        String reDays = "";
        // A zero timestamp on either side leaves the hours row blank.
        if (end_time != 0 && start_time != 0) {
            float currentDays;
            // whole days between the two timestamps (seconds)
            float days = (end_time - start_time) / 60 / 60 / 24;
            currentDays = getCurrentDays(isStartTimeAM, isEndTimeAM, days);
            // Float concatenation always prints at least one decimal, so 3 days become "3.0"
            // followed by the day string.
            reDays = currentDays + WUtils.getString(R.string.day);
        }
        return reDays;
    }



    /**
     * Adds a half-day adjustment to the whole-day count. Both flags on or both off add 0.5, start
     * on with end off adds 1, and start off with end on adds nothing. Example: timestamps 172800
     * seconds apart give 2 days, and start on with end off gives 3.0.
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
    @Override
	public String getDeleteEventCode() {
		return "/travel/del";
	}

	@Override
	public String getApproveEventCode() {
		return "/travel/approve";
	}

	@Override
	public String getDetailEventCode() {
		return "/travel/detail";
	}

	@Override
	public String getModifyEventCode() {
		return "/travel/update";
	}
}
