/*
 * Detail and approval screen for one Rest record. onCreate registers the runner that loads the
 * record, the approve runner and a vacation info plugin. It also reloads the screen when a modify
 * event arrives. onAddFieldsItem declares the form fields. onUpdateUI then swaps in the server's
 * display text for the hours field. The nested runner fetches the record by id and returns the
 * parsed item, any extra results and the raw JSON, in that order.
 */
package com.garbenor.waiqing.ui.approval.rest;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.EditNumberDecimalTextWatcher;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.AMPMStartAndEndTimeFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2InfoItemViewProvider;
import com.garbenor.waiqing.ui.approval.ApplyItem;
import com.garbenor.waiqing.ui.approval.ApprovalDetailActivity;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsDetailActivityPlugin;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsItem;
import com.garbenor.waiqing.ui.approval.GetVacationInfoPlugin;
import com.garbenor.waiqing.ui.attendance.R;

import java.util.HashMap;

import org.json.JSONObject;

public class RestDetailActivity extends ApprovalDetailActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(getDetailEventCode(), createGetDetailRunner());
		mEventManager.registerEventRunner(getApproveEventCode(), 
				new ApprovalFieldsDetailActivityPlugin.AgreeRunner("/approve/otleave/approve"));
		registerPlugin(new GetVacationInfoPlugin());
		registerActivityEventHandlerEx(getModifyEventCode(), new RefreshActivityEventHandler(mPullToRefreshPlugin));
	}
	
	@Override
	public void onPullDownToRefresh() {
		// Vacation user info is requested without a progress indicator before the superclass
		// refresh runs.
		pushEventNoProgress("/vacation/manage/userInfo");
		super.onPullDownToRefresh();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
	}
	
	@Override
	protected void onAddFieldsItem() {
		// Turns on custom fields before the fields below are built with addToBuild.
		setUseCustomFields();
		// The start/end time field is included among the submit dialog items.
		new AMPMStartAndEndTimeFieldsItem("start_time").setFillValuesDataContextCreator()
				.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
						.isSubmitInfoDialogItems(true))
				.addToBuild(this);

		//休息时长
		new SimpleFieldsItem("hours",R.string.attendance_rest_days_length)
			.setSimpleValuesDataContextCreator()
			.setUseEdit()
			.setCanFill(false)
			.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().editInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
					.infoItemDisplayer(new daysInfoItemDisplayer())
					.addEditTextWatcher(new EditNumberDecimalTextWatcher()))
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
								.isSubmitInfoDialogItems(true))
			.setInfoItemViewProvider(new TimeHoursViewProvider())
			.addToBuild(this);
		
		//休息理由
		new SimpleFieldsItem("explain",R.string.travel_explain)
		.setSimpleValuesDataContextCreator().setUseEdit().setCanEmpty(true).addToBuild(this);
		
		//图片
		new PhotoFieldsItem("pics").setSimplePhotoValuesDataContextCreator()
				.setUIParam(false).addToBuild(this);
		
		new ApprovalFieldsItem("approval_id")
		.addToBuild(this);
		
		// Called after every field has been added.
		addCommonAdapter();
	}

	@Override
	public String getApproveEventCode() {
		return "/approve/otleave/approve";
	}

	@Override
	public String getDetailEventCode() {
		return "/approve/otleave/edit";
	}
	
	@Override
	public String getModifyEventCode() {
		return "rest_modify";
	}
	
	@Override
	public String getDeleteEventCode() {
		return null;
	}
	
	@Override
	public void onUpdateUI(ApplyItem item) {
		super.onUpdateUI(item);
		Rest r = (Rest)item;
		// Replaces the hours value with hours_text, the preformatted text from the server.
		InfoItemAdapter.updateInfoItem(mSectionAdapter, "hours", r.hours_text);
	}

	static XHttpRunner createGetDetailRunner(){
		return new RestDetailRunner("/approve/otleave/edit", Rest.class);
	}

	static class daysInfoItemDisplayer implements InfoItemAdapter.InfoItemDisplayer{

		@Override
		public boolean displayInfo(TextView textView, CharSequence text, InfoItemAdapter.InfoItem item) {
			if(!TextUtils.isEmpty(text)){
				SystemUtils.setTextColorResId(textView, R.color.normal_black);
				textView.setText(formatHourShow(text));
			}
			return true;
		}
		
		/**
		 * Null or empty input gives "". Any other input is returned unchanged as a String, so
		 * "1.5" stays "1.5".
		 */
		public static CharSequence formatHourShow(CharSequence v){
			if(TextUtils.isEmpty(v)){
				return "";
			}
			
			return String.valueOf(v);
		}
	}
	
	static class TimeHoursViewProvider extends Version2InfoItemViewProvider {

		@Override
		public View getView(int position, InfoItemAdapter.InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
			// The info value is captured when the view is built, so the focus listener restores
			// that value rather than later edits.
			final CharSequence info = item.mInfo;
			View v = super.getView(position, item, convertView, parent, adapter);
			final EditText etInfo = (EditText)v.findViewById(R.id.etInfo);
			final TextView tvInfo = (TextView)v.findViewById(R.id.tvInfo);
			etInfo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Gaining focus clears both the edit box and the text view so the user starts
					// typing from blank.
					if (hasFocus) {
						etInfo.setText("");
						tvInfo.setText("");
					} else if (etInfo.getText().toString().isEmpty()) {
						etInfo.setText(info);
					}
				}
			});
			return v;
		}

	}

	private static class RestDetailRunner extends SimpleGetDetailRunner{

		public RestDetailRunner(String url, Class<?> itemClass) {
			super(url, itemClass);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onEventRun(Event event) throws Exception {
			String id = null;
			RequestParams params = null;
			JSONObject jObject;
			Object obj = event.getParamAtIndex(0);
			// A String first parameter is treated as the record id and sent under mIdHttpKey with
			// the event's map parameters. Any other first parameter sends the map alone.
			if(obj instanceof String){
				id = (String)obj;
				params = new RequestParams(event.findParam(HashMap.class));
				params.add(mIdHttpKey, id);
				jObject = doGet(event, mUrl, params);
			}else{
				params = new RequestParams(event.findParam(HashMap.class));
				jObject = doGet(event, mUrl, params);
			}
			JSONObject jitem = getItemJSONObject(jObject,params);
			// If the item object has no "data" key, getJSONObject throws, onEventRun exits with
			// the exception and success is never set.
			JSONObject jdata = jitem.getJSONObject("data");
			// The parsed item is added as the first return parameter, ahead of the extra items and
			// the raw JSON.
			event.addReturnParam(JsonParseUtils.buildObject(mItemClass, jdata));
			handleExtendItems(event, jObject);
			event.addReturnParam(jObject);
			event.setSuccess(true);
		}
		
	}
}
