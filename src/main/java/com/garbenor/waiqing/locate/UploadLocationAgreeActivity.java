package com.garbenor.waiqing.locate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garbenor.core.Event;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.DialogActivity;
import com.garbenor.waiqing_core.R;

public class UploadLocationAgreeActivity extends DialogActivity{

	@Override
	public void onClick(DialogInterface arg0, int which) {
		// The dialog stays open until the agreement post succeeds. Any other button stops locating
		// and passes the original LocateInfo on through Notify_UploadLocation.
		if(which == DialogInterface.BUTTON_POSITIVE){
			pushEvent(URLUtils.AgreeLocus);
		}else{
			LocateManager.stopLocateService();
			mEventManager.runEvent(WQEventCode.Notify_UploadLocation, getIntent().getSerializableExtra("data"));
			finish();
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(URLUtils.AgreeLocus)){
			if(event.isSuccess()){
				finish();
			}
		}
	}
	
	public static void launch(Context context,LocateInfo locateinfo){
		Intent intent = new Intent(context,UploadLocationAgreeActivity.class);
		// NEW_TASK is needed because the context may be a service rather than an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("data", locateinfo);
		intent.putExtra("title", context.getString(R.string.home_common_dialog_agree_title));
		// The message shows the upload time, then the agreement text on a new line.
		String msg = locateinfo.getUploadTimeShow()+"\n"+context.getString(R.string.home_common_dialog_agree_msg);
		intent.putExtra("content", msg);
		intent.putExtra("yes", context.getString(R.string.approval_agree));
		intent.putExtra("no", context.getString(R.string.approval_disagree));
		context.startActivity(intent);
	}
	
}
