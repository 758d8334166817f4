/*
 * A travel apply item: it adds the travel description, hours, type and start/end time-type fields
 * to ApplyItem, and drops the leading token of the description for the apply summary.
 */
package com.garbenor.waiqing.ui.approval.travel;

import android.text.TextUtils;

import com.garbenor.waiqing.ui.approval.ApplyItem;

public class Travel extends ApplyItem{

    private static final long serialVersionUID = 1L;

    public String travel_info;
    String hours;
    String type;
    String start_time_type,end_time_type;

    public String getShowDescribeStr(){
        return travel_info;
    }

    public Travel(String id) {
        super(id);
    }

    @Override
    public String getApplyInfo() {
        // Returns the text after the first space, so "A B C" becomes "B C". Text without a space
        // falls back to the base summary.
        if(!TextUtils.isEmpty(travel_info) && travel_info.contains(" ")){
            String timeAndweek[] = travel_info.split(" ");
            return travel_info.substring(timeAndweek[0].length() + 1);
        }
        return super.getApplyInfo();
    }
}
