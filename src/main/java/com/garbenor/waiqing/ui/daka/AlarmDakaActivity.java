/*
 * Raises the attendance reminder prompt from a receiver's context. It brings the app's task
 * forward and shows a toast, then tries an overlay window dialog and starts this class as a dialog
 * activity only when the overlay is refused. The positive button on either form opens the function
 * with id "1": the overlay goes through launchFunctionActivity here, and the activity goes through
 * FunUtils. Closing the activity cancels both the up and down reminder notifications.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.garbenor.core.FileLogger;
import com.garbenor.core.ToastManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.DialogActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionInfo;
import com.garbenor.waiqing.ui.a.dialog.WindowDialog;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class AlarmDakaActivity extends DialogActivity{
	
	
	/**
	 * Scans up to 100 running tasks and moves the first one whose top activity belongs to this
	 * package to the front. The loop ends at that match even when the version check skips the
	 * move. Any throwable, such as a null top activity, is printed and swallowed so the prompt
	 * still goes ahead.
	 */
	private static void moveAppToFront(Context context){
		
		try {
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);   
	        List<ActivityManager.RunningTaskInfo>  list = am.getRunningTasks(100); 
	        for(ActivityManager.RunningTaskInfo info:list){  
	            if(info.topActivity.getPackageName().equals(context.getPackageName())){   
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                        am.moveTaskToFront(info.id, 0);  
                    }
                    break;
                } 
	        }
		}catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * resId is the message text for whichever form appears. The toast failing does not stop the
	 * prompt, and a true result from launchWindow ends the method before any activity is started.
	 */
	public static void launch(Context context,int resId){
		moveAppToFront(context);
		try {
			ToastManager.getInstance().show(R.string.daka_alarm_tip);
		}catch(Throwable e) {
			e.printStackTrace();
		}
		
		if(launchWindow(context, resId)) {
			//弹窗显示
			return;
		}
		
		Intent intent = buildLaunchIntent(context, AlarmDakaActivity.class);
		intent.putExtras(buildLaunchBundle(null, 
				WUtils.getString(resId),
				WUtils.getString(R.string.daka_alarm_dialog_go), 
				WUtils.getString(R.string.daka_alarm_dialog_cancel)));
		try {
			// Tries the PendingIntent send first (request code 0, no flags). If that throws, it
			// tries a direct startActivity. If that also throws, it tries the overlay once more.
			PendingIntent.getActivity(context, 0, intent, 0).send();
		}catch(Throwable e) {
			e.printStackTrace();
			try {
				context.startActivity(intent);
			}catch(Throwable e1) {
				e1.printStackTrace();
				try{
					launchWindow(context, resId);
				}catch(Throwable e2) {
					e2.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * Returns true whenever window permission is present, even when show() fails with
	 * BadTokenException, so launch does not fall back to the activity in that case. Returns false
	 * only after logging and toasting the missing permission.
	 */
	public static boolean launchWindow(final Context context,int resId){
		if(WUtils.isWindowEnable(context)){
			WindowDialog.SimpleDialogCreator c = new WindowDialog.SimpleDialogCreator(context);
			c.setYes(context.getString(R.string.daka_alarm_dialog_go));
			c.setNo(context.getString(R.string.daka_alarm_dialog_cancel));
			c.setMessage(WUtils.getString(resId));
			c.setClickListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Every button dismisses the dialog, but only the positive button opens a
					// function.
					dialog.dismiss();
					if(which == DialogInterface.BUTTON_POSITIVE){
						launchFunctionActivity(context, "1");
					}
				}
			});
			WindowDialog dialog = c.create();
			try{
				dialog.show();
			}catch(WindowManager.BadTokenException e){
				FileLogger.getInstance("info").log("BadTokenException");
				e.printStackTrace();
			}
			return true;
		}else{
			FileLogger.getInstance("info").log("window_permission_denied");
			ToastManager.getInstance().show(R.string.window_permission_denied);
			return false;
		}
	}
	
	public static void launchFunctionActivity(Context context,String id){
		// Maps the id to its FunctionInfo through the application's registry before delegating.
		launchFunctionActivity(context, WQApplication.getFunctionInfo(id));
	}
	
	/**
	 * Does nothing for a null info or one without a start activity class. Otherwise it starts that
	 * class in a new task with the function id under "fun_id".
	 */
	public static void launchFunctionActivity(Context c,FunctionInfo info){
		if(info != null){
			Class<?> cls = info.getStartActivityClass();
			if(cls != null){
				Bundle b = new Bundle();
				b.putString("fun_id", info.getId());
				SystemUtils.launchActivityNewTask(c, cls, b);
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE){
			FunUtils.launchFunctionActivity(this, "1");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Both notification ids are cleared, so closing the prompt removes the up and the down
		// reminder alike.
		DakaUtils.cancelUpDakaNotification();
		DakaUtils.cancelDownDakaNotification();
	}
	
}
