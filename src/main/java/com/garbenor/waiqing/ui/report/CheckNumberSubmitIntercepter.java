/*
 * Blocks submission of a fill form when a row in its "data" JSON array has a zero or negative
 * amount and the configured report creator does not allow zero. onPreInterceptSubmit returns the
 * opposite of checkNumberOK, so a failed check intercepts the submit. checkNumberOK rebuilds the
 * form values, parses "data", and checks each row's amount field; the creator supplies that
 * field's key.
 */
package com.garbenor.waiqing.ui.report;

import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckNumberSubmitIntercepter implements FillActivity.SubmitPreIntercepter{

    private FillActivity mActivity;
    private String mGroupId;
    
    public CheckNumberSubmitIntercepter(FillActivity activity,String groupId) {
        mActivity = activity;
        mGroupId = groupId;
    }
    
    @Override
    public boolean onPreInterceptSubmit() {
        // true means "intercept", so submission goes ahead only when every amount is acceptable.
        return !checkNumberOK();
    }

    private boolean checkNumberOK(){
        try{
            // The values are rebuilt from the fill providers on each check, so the check sees what
            // the user has entered at that moment.
            JSONArray array = WUtils.safeToJsonArray(mActivity.buildHttpValuesByFillProvider().get("data"));
            if(array.length() == 0 && mActivity.isInfoItemCanEmpty(mGroupId)){
                return true;
            }
            
            for(int i = 0;i < array.length();++i){
                JSONObject jobj = array.getJSONObject(i);
                ReportInfoItemGroupCreator creator = 
                        mActivity.getFunctionConfiguration().getInterfaceHelper().getInterface(ReportInfoItemGroupCreator.class);
                // getString throws when a row lacks the amount key. The catch below turns that
                // into a blocked submit with no dialog.
                String numberString = jobj.getString(creator.getAmountHttpKeyName());
                if(!creator.isAmountCanZero()){
                    // With amount "0" or "-3" the check fails, shows the dialog and blocks; with
                    // "2.5" the row passes. The first bad row stops the loop.
                    if(WUtils.safeParseFloat(numberString) <= 0){
                        mActivity.showYesNoDialog(R.string.ok, 0, R.string.dialog_num_zero_msg,R.string.dialog_submit_fail, null);
                        return false;
                    }
                }
            }
        }catch (Exception e) {
            // Any JSON or lookup failure also blocks the submit, but only a stack trace is
            // printed.
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
