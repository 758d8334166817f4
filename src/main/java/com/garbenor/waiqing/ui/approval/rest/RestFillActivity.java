/*
 * Runs the fill-in form for a rest request with a half-day start/end range, a length in days, an
 * explanation, photos and an approver, and sends both add and modify to the same edit endpoint.
 * The leave balance, the hours per day and the on/off flag start from shared preferences; for a
 * new request they are then replaced by the user-info event pushed once the fields load. A change
 * to either end of the range posts one main-thread runnable that turns the range into days, writes
 * them into the length field and refreshes the balance tip. Typing into the length field refreshes
 * the tip directly. When the flag is on, submit is refused while the tip shows the message used
 * when the request uses up the whole balance.
 */
package com.garbenor.waiqing.ui.approval.rest;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleBaseRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SubmitInfoDialogSubmitInterpter;
import com.garbenor.waiqing.ui.a.fieldsitem.TimeSimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.AMPMStartAndEndTimeFieldsItem;
import com.garbenor.waiqing.ui.approval.ApprovalAddRunner;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsItem;
import com.garbenor.waiqing.ui.approval.ApprovalFillActivity;
import com.garbenor.waiqing.ui.approval.CalculTimeViewProvider;
import com.garbenor.waiqing.ui.approval.GetVacationInfoPlugin;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class RestFillActivity extends ApprovalFillActivity implements TextWatcher{
	/**
	 * The request being modified or the draft; it is set only when getModifyDataOrDraft returns
	 * non-null, and it is read later for its stored length.
	 */
	private Rest mRest;
	
	/**
	 * "1" turns on the balance tip, the submit check and the hour display (see isOpenOtleave); the
	 * default is "0".
	 */
	private String is_otleave;
	
	private int Otleave;// 休假时长（单位：秒）
	/**
	 * Hours that count as one day; every conversion between days and hours or seconds multiplies
	 * by it.
	 */
	private int HourOfDay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The stored values act as the starting balance until onEventRunEnd replaces them with
		// server values.
		Otleave = SharedPreferenceDefine.getIntValue("ot_leave", 0);
		HourOfDay = SharedPreferenceDefine.getIntValue("hour", 0);
		is_otleave = SharedPreferenceDefine.getStringValue("is_otleave", "0");
		super.onCreate(savedInstanceState);
		mReadDraft = false;
		// Both codes use the same endpoint and response type; add and modify differ only in event
		// code and success toast.
		mEventManager.registerEventRunner("rest_add", new ApprovalAddRunner("/approve/otleave/edit", Rest.class));
		mEventManager.registerEventRunner("rest_modify", new ApprovalAddRunner("/approve/otleave/edit", Rest.class));
		if (getModifyDataOrDraft() != null) {
			mRest = (Rest) getModifyDataOrDraft();
			try {
				// In modify mode the request's own length is added back to the balance, so the tip
				// shows what this request may use; for example, hours_val "1.5" with HourOfDay 8
				// adds 1.5*8*3600 = 43200 seconds.
				if(isOpenOtleave() && !"3".equals(mRest.status)){
					Otleave += (int) (Float.parseFloat(mRest.hours_val)*HourOfDay*60*60);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}else{
			// Only new requests fetch user info; the event itself is pushed from
			// loadFieldsDataEnd.
			AndroidEventManager.getInstance().registerEventRunner("/vacation/manage/userInfo", new GetRunner("/vacation/manage/userInfo"));
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		registerPluginAtHead(new SubmitInfoDialogSubmitInterpter());
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.isEventCode("/vacation/manage/userInfo")) {
			if (event.isSuccess()) {
				JSONObject data = event.findReturnParam(JSONObject.class);
				JSONObject info = data.optJSONObject("info");
				JSONObject setting = data.optJSONObject("setting");
				JSONObject otleave_info = setting.optJSONObject("otleave_info");
				// The server values replace the cached ones; the tip then falls back to the
				// balance-only form and the length row is redrawn.
				Otleave = Integer.parseInt(info.optString("ot_leave"));
				HourOfDay = otleave_info.optInt("hour");
				is_otleave = setting.optString("is_otleave");
				GetVacationInfoPlugin.saveVacationInfo(data);
				updateTips(false, 0);
				notifyInfoItemChanged(REST_TIME);
			}
		}
	}

	@Override
	protected void onAddFieldsItem() {
		super.onAddFieldsItem();
		setUseCustomFields();
		// This item yields the two ids "start_time-start" and "start_time-end", each with a
		// boolean "time_type" that the runnable reads.
		new AMPMStartAndEndTimeFieldsItem("start_time").setFillValuesDataContextCreator()
		.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
				.isSubmitInfoDialogItems(true))
		.addToBuild(this);
		// The value stored under REST_TIME is a day count: it accepts decimal input, is shown by
		// daysInfoItemDisplayer, and TimeHoursViewProvider draws the tip under it.
		new TimeSimpleFieldsItem(
				REST_TIME, 
				R.string.attendance_rest_days_length)
			.setSimpleValuesDataContextCreator()
			.setUseEdit()
			.setInfoItemBuilder(new FieldsItem.InfoItemBuilder()
					.editInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
					.infoItemDisplayer(new daysInfoItemDisplayer())
					.addEditTextWatcher(RestFillActivity.this))
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
					.isSubmitInfoDialogItems(true))
			.setInfoItemViewProvider(new TimeHoursViewProvider())
			.addToBuild(this);
	    new SimpleFieldsItem(
	            "explain",
	            R.string.travel_explain)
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
	
	@Override
	public void loadFieldsDataEnd(FieldsItem item) {
		super.loadFieldsDataEnd(item);
		// A new request pulls the server balance without a progress dialog once field data has
		// loaded.
		if (getModifyDataOrDraft() == null) {
			pushEventNoProgress("/vacation/manage/userInfo");
		}
	}
	
	private class CalculateATravelRunnable implements Runnable{

		@Override
		public void run() {
			String endTime = getDataContextId("start_time"+"-"+"end");
			String startTime = getDataContextId("start_time"+"-"+"start");
			// The calculation runs only when both ends of the range exist.
			if(getDataContext("start_time"+"-"+"end") != null && getDataContext("start_time"+"-"+"start") != null){
				DataContext endDataContext = getDataContext("start_time"+"-"+"end");
				DataContext startDataContext = getDataContext("start_time"+"-"+"start");
				boolean isAMend = (boolean) endDataContext.getValue("time_type");
				boolean isAMstart = (boolean) startDataContext.getValue("time_type");
				updataTime(startTime, endTime,isAMstart,isAMend);
			}
		}

		/**
		 * Moves a stamp at 23:59:59 or 12:00:00 back to that day's midnight so that whole days can
		 * be counted; for example, 23:59:59 plus 1 gives the next midnight, and minus 86400 gives
		 * the same day's midnight.
		 */
		private long dealWithTime(long systemTime){
			String time = DateFormatUtils.format(systemTime, DateFormatUtils.getHms());

			if("23:59:59".equals(time)){
				return (systemTime + 1) - 24*60*60; //当天0点
			} else if("12:00:00".equals(time)){
				return (systemTime - 12*60*60);// 当天0点 
			} else {
				return systemTime;
			}
		}

		private void updataTime(String startTime, String endTime, boolean isAMstart, boolean isAMend) {
			try {
				if(TextUtils.isEmpty(endTime) || TextUtils.isEmpty(startTime)){
			    	updateTips(false, 0);
			    } else {
			    	long endTimes=Long.parseLong(endTime);
					long startTimes=Long.parseLong(startTime);
					endTimes = dealWithTime(endTimes);
					startTimes = dealWithTime(startTimes);
					// Integer division counts whole days between the two midnights; start Monday
					// and end Wednesday give 2, before getCurrentDays adds the half-day flags.
					long days = (endTimes-startTimes)/60/60/24;
					// On the first calculation in modify mode, the stored length is shown instead
					// of the one recomputed from the range, so opening a request does not
					// overwrite it; later range edits recalculate. If parsing fails, the stored
					// length shows as 0.
					if(isModify() && isModifyFirstLoad) {
						isModifyFirstLoad = false;
						//编辑时，第一次加载，渲染
						float originHours = 0;
						try {
							originHours = Float.parseFloat(mRest.hours_val);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						updateTips(true, originHours);
						setDataContextUpdateUI(REST_TIME, new DataContext(""+originHours,""+originHours));
					} else {
						updateTips(true, getCurrentDays(isAMstart, isAMend, days));
						setDataContextUpdateUI(REST_TIME, new DataContext(""+getCurrentDays(isAMstart, isAMend, days),""+getCurrentDays(isAMstart, isAMend, days)));
					}
			    }
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * The flags are the AM markers of each end. With days = 2: AM to AM gives 2.5, AM to PM gives
	 * 3, PM to PM gives 2.5, PM to AM gives 2.
	 */
	private float getCurrentDays(boolean isAMstart, boolean isAMend, float days) {
		if(isAMstart && isAMend) {
			return (float) (days + 0.5);
		} else if(isAMstart && !isAMend) {
			return days + 1;
		} else if(!isAMstart && !isAMend) {
			return (float) (days + 0.5);
		} else {
			return days;
		}
	}
	
	@Override
	public void onSetDataContext(String id, DataContext dataContext) {
		super.onSetDataContext(id, dataContext);
		// Only the two ends of the range trigger a recalculation.
		if(("start_time"+"-"+"start").equals(id) || ("start_time"+"-"+"end").equals(id)) {
			calculateTravel();
		}
	}
	
	@Override
	protected void pushAddEvent() {
		pushEventSuccessFinish("rest_add", R.string.sumbit_success, buildHttpValuesByFillProvider());
	}

	@Override
	protected void pushModifyEvent() {
		pushEventSuccessFinish("rest_modify", R.string.toast_modify_success, buildHttpValuesByFillProvider());
	}

	@Override
	protected void submit() {
		// The tip is compared with the exact text updateTips sets when the remaining balance is
		// zero or negative; on a match it is toasted and nothing is submitted.
		if(isOpenOtleave()) {
			Object extraDay = findInfoItem(REST_TIME).getExtra("tip");
			if(extraDay instanceof String){
				String sday = (String) extraDay;
				if(WUtils.getString(R.string.attendance_format_rest_three).equals(sday)) {
					ToastManager.getInstance().show(sday);
					return;
				}
			}
		}
		super.submit();
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String, String> pairs) {
		super.onBuildHttpValues(pairs);
		// The entry stored under REST_TIME (key "hours") holds days. It is copied to "day", then
		// replaced with seconds: "1.5" with HourOfDay 8 sends day "1.5" and hours "43200.0". If
		// parsing fails, both keys are left as they were.
		if(pairs.containsKey(REST_TIME)){
			String sday = pairs.get(REST_TIME);  //请假天数
			try {
				float days = Float.parseFloat(sday);
				pairs.put("day", ""+days);
				pairs.put("hours", ""+(days*HourOfDay*60*60));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * With the flag off, the tip is blanked, and TimeHoursViewProvider hides an empty tip.
	 */
	private void updateTip(String tip){
		if(!isOpenOtleave()) {
			tip = "";
		}
		findInfoItem(REST_TIME).setExtra("tip",tip);
		notifyInfoItemChanged(REST_TIME);
	}
	
	private CalculateATravelRunnable mCalculateATravelRunnable = new CalculateATravelRunnable();
	
	/**
	 * Removing before posting leaves at most one pending calculation, so setting both ends in one
	 * pass computes once, after both are stored.
	 */
	private void calculateTravel(){
		XApplication.getApplication().getMainThreadHandler().removeCallbacks(mCalculateATravelRunnable);
		XApplication.getApplication().getMainThreadHandler().post(mCalculateATravelRunnable);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	/**
	 * Edits made to s here call this watcher again. Text that cannot be parsed, including empty
	 * text, lands in the catch and shows the balance-only tip. Values of 100000000 or more lose
	 * their last character; decimals are checked against 1 digit when the flag is on, 2 otherwise.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		try {
			checkNumberDecimalValid(s);
			if (Double.parseDouble(s.toString()) >= 100000000) {
				s.replace(s.length() - 1, s.length(), "");
			}
			WUtils.checkNumberDecimalDigit(s, isOpenOtleave()?1:2);
			updateTips(TextUtils.isEmpty(s.toString())?false:true,Float.parseFloat(s.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			updateTips(false, 0);
		}
	}
	
	/**
	 * isFull false shows only the balance, e.g. 30600 s gives 8 h 30 min. Otherwise l is the hours
	 * left after the request: a balance of 36000 s with days 1 and HourOfDay 8 leaves 2 h, while
	 * days 1.5 gives -2 and selects the "three" message, as does exactly 0.
	 */
	private void updateTips(boolean isFull, float days){
		if(isFull){
			float l = ((float)Otleave/60/60) - days * HourOfDay;
			if(l > 0){
				int hour = (int) (l / 1);
				int min = floatToInt(((l - hour) * (float)60));
				String format_show_time_hour = getHourShowString(days);
				String tip = WUtils.getString(R.string.attendance_format_rest_two, format_show_time_hour, hour , min);
				updateTip(tip);
			}else{
				String tip = WUtils.getString(R.string.attendance_format_rest_three);
				updateTip(tip);
			}
		}else{
			int OtleaveHour = Otleave/60/60;
			int OtLeaveMin = floatToInt((((float)Otleave/3600) - OtleaveHour)*(float)60);
			String tip = WUtils.getString(R.string.attendance_format_rest_one, OtleaveHour, OtLeaveMin);
			updateTip(tip);
		}
	}
	
	/**
	 * Rounds half away from zero by shifting one decimal place: 29.6 gives (296+5)/10 = 30, 29.4
	 * gives 29, and -2.5 gives -3.
	 */
	public int floatToInt(float number){ 
		if(number > 0){
			return (int)(number * 10 + 5)/10;
		}
		if(number < 0){
			return (int)(number * 10 - 5)/10;
		}
		return 0; 
	}
	
	/**
	 * Numeric info shows in black through getHourShowString; empty or non-numeric info turns gray
	 * and shows the input prompt only on rows with an arrow. Always returns true.
	 */
	class daysInfoItemDisplayer implements InfoItemAdapter.InfoItemDisplayer{

		@Override
		public boolean displayInfo(TextView tv, CharSequence info,
				InfoItemAdapter.InfoItem infoItem) {
			if(!TextUtils.isEmpty(info)) {
				SystemUtils.setTextColorResId(tv, R.color.normal_black);
				try {
					float days = Float.parseFloat(info.toString());
					tv.setText(getHourShowString(days));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					SystemUtils.setTextColorResId(tv, R.color.gray_535353);
					if(infoItem.mShowArrow) {
						tv.setText(WUtils.getString(R.string.attendance_rest_input_days));
					}
				}
			} else {
				SystemUtils.setTextColorResId(tv, R.color.gray_535353);
				if(infoItem.mShowArrow) {
					tv.setText(WUtils.getString(R.string.attendance_rest_input_days));
				}
			}
			return true;
		}
		
	}
	
	/**
	 * Cleared by the runnable's first calculation, so only that one uses mRest's stored length.
	 */
	private boolean isModifyFirstLoad = true;
	private static final String REST_TIME = "hours";
	
	static class TimeHoursViewProvider extends CalculTimeViewProvider{
		@Override
		public View getView(int position, final InfoItemAdapter.InfoItem infoItem,
				View convertView, ViewGroup parent, InfoItemAdapter adapter) {
			// The current info is captured before the view is rebuilt; it is restored if focus
			// leaves with the box empty.
			final CharSequence lastChar = infoItem.mInfo;
			View root = super.getView(position, infoItem, convertView, parent, adapter);
			final EditText et = (EditText) root.findViewById(R.id.etInfo);
			final TextView tv = (TextView) root.findViewById(R.id.tvInfo);
			TextView tvTip =  (TextView) root.findViewById(R.id.field_calcul_time_view_provider_tv_tip);
			if(infoItem.getExtra("tip") instanceof String){
				String tip = (String) infoItem.getExtra("tip");
				tvTip.setText(tip);
				tvTip.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
			}else{
				tvTip.setVisibility(View.GONE);
			}
			// Gaining focus clears both the edit box and the label so a fresh number can be typed.
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						et.setText("");
						tv.setText("");
					}else{
						if(et.getText().toString().isEmpty()){
							et.setText(lastChar);
						}
					}
				}
			});
			return root;
		}
	}

	/**
	 * Drops one leading character per call: ".5" becomes "5" and "05" becomes "5", while "0.5" and
	 * "0" stay. Because the edit calls the watcher again, "005" shrinks to "5".
	 */
	private static void checkNumberDecimalValid(Editable s) {
		if(!TextUtils.isEmpty(s) && (s.charAt(0) == '.' || (s.charAt(0) == '0' && (s.length() > 1 && s.charAt(1) != '.' && s.charAt(1) != '小' && s.charAt(1) != '分')))){
			s.replace(0, 1, "");
		}
	}
	
	private boolean isOpenOtleave(){
		return "1".equals(is_otleave);
	}
	
	/**
	 * With the flag on, the day count is followed by its hour and minute length from HourOfDay;
	 * otherwise only the days and the day unit are shown.
	 */
	private String getHourShowString(float days){
		if(isOpenOtleave()){
			// Minutes are rounded, so 1.3 days × 8 = 10.4 hours shows 10 h 24 min.
			int totalMin = Math.round(HourOfDay * days * 60);
			int hour = totalMin / 60;
			String showTime =  WUtils.getString(R.string.attendance_format_show_time, hour, totalMin % 60);
			return days + WUtils.getString(R.string.day) + showTime;
		}else{
			return days + WUtils.getString(R.string.day);
		}
	}

	public static class GetRunner extends SimpleBaseRunner {

		public GetRunner(String eventCode) {
			super(eventCode);
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			@SuppressWarnings("unchecked")
			RequestParams params = new RequestParams((HashMap<String, String>) event.findParam(HashMap.class));
			JSONObject result = doGet(event, mUrl, params);
			// Only the "data" object is returned; onEventRunEnd reads its "info" and "setting"
			// parts.
			event.addReturnParam(result.getJSONObject("data"));
			event.setSuccess(true);
		}
	}
	
}
