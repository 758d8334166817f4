/*
 * Keeps server-side validation errors for an order form in a hidden error_info item whose value is
 * a JSON object of messages keyed by field or group id. onHandleXException fills that item from
 * the msg of a failed HTTP response. In detail mode the item's updater copies the messages onto
 * the amount fields as an "error" extra; in fill mode getError and removeError read and prune the
 * same JSON. The raw JSON is sent as an HTTP parameter only when the form is built offline, and it
 * is dropped from the values when building a draft.
 */
package com.garbenor.waiqing.ui.report.order;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XException;
import com.garbenor.core.http.XHttpException;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportInfoItemGroupCreator;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderExceptionPlugin extends ActivityPlugin<FieldsBaseActivity> implements 
	BaseActivity.OnHandleXExceptionPlugin,HttpParamActivityPlugin{
	
	/**
	 * The activity must be a FillActivity when HTTP values are built, and a DetailActivity when
	 * isFill is false, because both callbacks cast to those types.
	 */
	public static void buildErrorInfoFieldsItem(final FieldsBaseActivity activity){
		new SimpleFieldsItem("error_info","")
		.setEmptyView(true)
		.setCanEmpty(true)
		.setHttpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider("error_info"){
			@Override
			public void onBuildFillHttpValue(String id, DataContext dc, Propertys outHttpValue) {
				// Drafts omit error_info; every other build takes the default value from the
				// error_info data context.
				if(((FillActivity)activity).isBuildingDraft()){
					outHttpValue.remove("error_info");
				}else{
					super.onBuildFillHttpValue(id, dc, outHttpValue);
				}
			}
		}).setInfoItemUpdater(new InfoItemAdapter.InfoItemUpdater() {
			@Override
			public boolean onUpdateInfoItem(InfoItemAdapter.InfoItem item, DataContext dc) {
				if(!activity.isFill()){
					JSONObject json_error  = WUtils.safeToJsonObject(dc.getId());
					BaseItem mItem = ((DetailActivity)activity).getItem();
					if(mItem != null){
						mItem.mPropertys.put("error_info", dc.getId());
					}
					//金额Key
					ReportInfoItemGroupCreator flib = FunctionManager.
							getFunctionConfiguration(WUtils.getFunId(activity)).getInterfaceHelper().getInterface(ReportInfoItemGroupCreator.class);
					// Amount fields are found by suffix: with no ReportInfoItemGroupCreator the
					// key is "amount", so any field id ending in "amount" matches. Its error is
					// looked up under the group id parsed from that field id.
					String k = flib == null ? "amount" : flib.getAmountHttpKeyName();
					for (FieldsItem temp : activity.getAllFieldsItem()) {
						if(temp.getId().endsWith(k)){
							String error = json_error.optString(InfoItemGroupAdapter.InfoItemGroup.parseGroupId(temp.getId()));
							InfoItemAdapter.InfoItem info= activity.findInfoItem(temp.getId());
							if(info != null){
								// Notifies only on a change: a new message sets the extra, and an
								// old one is cleared when the JSON no longer has an entry for that
								// group.
								if(!TextUtils.isEmpty(error)){
									info.setExtra("error", error);
									activity.notifyInfoItemChanged(temp.getId());
								}else if(info.getExtra("error") != null){
									info.setExtra("error", null);
									activity.notifyInfoItemChanged(temp.getId());
								}
							}
						}
					}
				}
				return false;
			}
		})
		.setValuesDataContextCreator(new SimpleValuesDataContextCreator("error_info"))
		.addToBuildBottom(activity);
	}
	
	
	/**
	 * Returns the message under key, or else under "bind_" plus key; for key "amount" with only
	 * "bind_amount" present, that value is returned. When neither exists or the JSON does not
	 * parse, the JSONException is caught and null is returned, as it is outside a FillActivity.
	 */
	public String getError(String key){
		if(mActivity instanceof FillActivity){
			DataContext dc = ((FillActivity)mActivity).getDataContext("error_info");
			if(dc != null){
				try {
					JSONObject json_error = new JSONObject(dc.getId());
					if(json_error.has(key)){
						return  json_error.getString(key);
					}else{
						return 	json_error.getString("bind_"+key);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	/**
	 * Removes only the exact key, not its "bind_" form, and writes the reduced JSON back as the
	 * error_info item so later reads see it.
	 */
	public void removeError(String key){
		if(mActivity instanceof FillActivity){
			DataContext dc = ((FillActivity)mActivity).getDataContext("error_info");
			if(dc != null){
				try {
					JSONObject json_error = new JSONObject(dc.getId());
					if(json_error.has(key)){
						 json_error.remove(key);
						 mActivity.updateItem("error_info", new DataContext(json_error.toString()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> outHttpParams) {
		if(mActivity instanceof FillActivity){
			// Offline builds carry the stored errors as a parameter; other builds add nothing
			// here.
			if( ((FillActivity)mActivity).isBuildingOffline()){
				DataContext dc = ((FillActivity)mActivity).getDataContext("error_info");
				if(dc != null){
					outHttpParams.put("error_info", dc.getId());
				}
			}
		}
	}
	
	@Override
	public boolean onHandleXException(Event pEvent, XException pException) {
		if(pException instanceof XHttpException){
			XHttpException exception = (XHttpException) pException;
			// The response's msg is expected to hold the error JSON as a string. A msg that is not
			// a JSON object throws, is caught, and the method returns false.
			String jsonString = exception.getJSONObjectWrapper().getJSONObject().optString("msg");
			if(!TextUtils.isEmpty(jsonString)){
				try {
					JSONObject json_error = new JSONObject(jsonString);
					mActivity.updateItem("error_info", new DataContext(jsonString));
					// The item is updated before this check, so an empty object clears earlier
					// errors yet still returns false, leaving the exception to other handling.
					boolean hasError = json_error.length() > 0;
					if(hasError){
						mActivity.showYesNoDialog(WUtils.getString(R.string.ok), null, exception.getMessage(), 0, WUtils.getString(R.string.report_order_dialog_short_title), new PositveButtonDialogClickListener() {
							@Override
							public void onPositiveButtonClicked(DialogInterface dialog) {
								// On OK only the confirmation screen goes back; other screens do
								// nothing further.
								if(mActivity instanceof OrderConfirmActivity){
									mActivity.onBackPressed();;
								}
							}
						});
						// Returning true marks the exception as handled here.
						return true;
					}
				} catch (Exception  e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
}
