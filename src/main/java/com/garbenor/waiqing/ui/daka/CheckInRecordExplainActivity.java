/*
 * Collects an explanation for a CheckInRecord and posts it to /attendance/explain. launch packs
 * the target id, default text, the record itself and the isTuneOff flag into the Intent. onCreate
 * reads them back and registers FillRunner for that path. The title submit button pushes an event
 * whose parameters FillRunner reads by position and type. It posts the request, writes the new
 * explanation onto the record and returns that record as the event result. Backing out with
 * unsaved text asks for confirmation first.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.EditActivity;
import com.garbenor.waiqing.ui.ViewEnableTextWatcher;

public class CheckInRecordExplainActivity extends EditActivity{

	private String mId;
	private boolean mIsTuneOff;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		View v = addTextButtonInTitleRight(R.string.submit);
		// The watcher is attached before the default text is set, so the submit button state also
		// reacts to the prefilled explanation.
		mEditText.addTextChangedListener(new ViewEnableTextWatcher(v));
		mEditText.setText(getIntent().getStringExtra("def"));
		mEventManager.registerEventRunner("/attendance/explain", new FillRunner());
		mIsTuneOff = getIntent().getBooleanExtra("isTuneOff", false);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = null;
		ba.mTitleTextStringId = R.string.explain;
	}
	
	public static void launch(Activity activity,CheckInRecord checkInRecord,boolean isTuneOff){
		Intent it = new Intent(activity, CheckInRecordExplainActivity.class);
		if(isTuneOff){ // 销假说明
			// A tune-off explanation targets the first vacation entry's id rather than the
			// record's own id.
			it.putExtra("id", checkInRecord.vacation.get(0).id);
		}else{ // 补卡说明
			it.putExtra("id", checkInRecord.getId());
		}
		it.putExtra("def", checkInRecord.explain);
		// The whole record travels in the Intent, read back with getSerializableExtra, so
		// FillRunner can update and return it.
		it.putExtra("record", checkInRecord);
		it.putExtra("isTuneOff", isTuneOff);
		activity.startActivity(it);
	}
	
	@Override
	public void onBackPressed() {
		// Empty text leaves at once; otherwise only the positive dialog button finishes, and the
		// negative one keeps the screen open.
		if(TextUtils.isEmpty(mEditText.getText().toString())){
			super.onBackPressed();
		}else{
			showYesNoDialog(R.string.yes, R.string.no, R.string.dialog_cancel_fill_msg, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						finish();
					}
				}
			});
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The argument order must match FillRunner: index 0 id, 1 trimmed text, 2 flag, with the
		// record located by its type.
		pushEventSuccessFinish("/attendance/explain", R.string.toast_fill_success, mId,SystemUtils.getTrimText(mEditText),mIsTuneOff,getIntent().getSerializableExtra("record"));
	}
	
	private static class FillRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = event.getParamAtIndex(0);
			String explain = event.getParamAtIndex(1);
			boolean isTuneOff = event.getParamAtIndex(2);
			CheckInRecord checkInRecord = event.findParam(CheckInRecord.class);
			RequestParams params = new RequestParams();
			params.add("id", id);
			params.add("explain", explain);
			if(isTuneOff){
				// The flag is sent only when true and is omitted entirely otherwise.
				params.add("isTuneOff", "1");
			}
			doPost(event, "/attendance/explain", params);
			
			// If doPost throws, these lines are skipped, so the record keeps its old explanation
			// and the event is not marked successful.
			checkInRecord.explain = explain;
			event.addReturnParam(checkInRecord);
			event.setSuccess(true);
		}
		
	}
	
}
