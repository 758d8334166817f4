/*
 * Splash entry point that decides where the app goes on launch. It drops duplicate launcher starts
 * when the task already exists. It then shows the start layout, with an optional background from
 * Guidance, for RemainTime milliseconds, or skips straight on when IsLoadDexActivityLaunched is
 * set. Routing goes through launchGuideActivity, which shows a guide when its stored version is
 * older than the current one, records the version, and otherwise hands off to launchNext. Every
 * routing path finishes the calling activity.
 */
package com.garbenor.waiqing.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.jpush.JPushNotiClickHandler;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DBVersion;
import com.garbenor.waiqing.Guidance;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing_core.R;

public class StartActivity extends Activity {
	
	/**
	 * When true, the next onCreate skips the splash layout and delay and clears the flag, so it
	 * affects only one start.
	 */
	public static boolean IsLoadDexActivityLaunched;
	
	/**
	 * Splash display time in milliseconds before routing.
	 */
	public static final int RemainTime = 2000;
	
	private Runnable mLaunchRunnable;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		
		JPushNotiClickHandler.pushAckWithData(getIntent());
		
		// A launcher intent reaching an activity that is not the task root means the app's task
		// already exists, so finishing here returns to that task instead of starting over.
		if( !isTaskRoot() ){
			Intent intent = getIntent();
			String action = intent.getAction();
			
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
			    finish();
			    return;
			}
		}
		
		if (IsLoadDexActivityLaunched) {
			IsLoadDexActivityLaunched = false;
			getWindow().setBackgroundDrawable(null);
			launchGuideOrNext();
		} else {
			try{
				setContentView(R.layout.activity_start);
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				ToastManager.getInstance(this).show(R.string.toast_out_of_memory);
				finish();
				System.exit(0);
				return;
			}
			
			initStartUI(this);
			
			ImageView iv = (ImageView)findViewById(R.id.iv);
			iv.setBackgroundColor(getResources().getColor(R.color.start_bg_color));
			
			ImageView ivBg = (ImageView)findViewById(R.id.ivBg);
			Guidance guidance = Guidance.read();
			if(guidance!=null){
			    XApplication.setBitmap(ivBg, guidance.start, 0);
			}
			
			// The runnable is kept so onDestroy can cancel the pending launch if the splash is
			// closed before RemainTime elapses.
			XApplication.getApplication().getMainThreadHandler().postDelayed(mLaunchRunnable = new Runnable() {
				
				@Override
				public void run() {
					launchGuideOrNext();
				}
			}, RemainTime);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mLaunchRunnable != null) {
			XApplication.getApplication().getMainThreadHandler().removeCallbacks(mLaunchRunnable);
			mLaunchRunnable = null;
		}
		super.onDestroy();
	}
	
	public static void initStartUI(Activity act){}
	
	private void launchGuideOrNext() {
		launchGuideActivity(this);
	}
	
	
	/**
	 * Each guide key stores a version code; a stored code below the current GuideVersion shows
	 * that guide and saves the new code first, so the next start skips it. When login is not
	 * possible, guide3 or guide2 is shown with no version check. Example: stored "guide2" 1,
	 * Guide2Activity.GuideVersion 2, canLogin true leads to Guide2Activity and 2 being saved; the
	 * next start reads 2 and goes to launchNext.
	 */
	public static void launchGuideActivity(Activity activity){
		if(GuideActivity3.UseGuide){
			if(IMKernel.canLogin()){
				if(DBVersion.readPublicVersionCode("guide3") < GuideActivity3.GuideVersion){
					DBVersion.savePublicVersionCode("guide3", GuideActivity3.GuideVersion);
					
					SystemUtils.launchActivity(activity, GuideActivity3.class);
					activity.finish();
				}else{
					launchNext(activity);
				}
			}else{
				DBVersion.savePublicVersionCode("guide3", GuideActivity3.GuideVersion);
				
				SystemUtils.launchActivity(activity, GuideActivity3.class);
				activity.finish();
			}
		}else if (GuideActivity.UseGuide) {
			if (DBVersion.readPublicVersionCode("guide") < GuideActivity.GuideVersion) {
				DBVersion.savePublicVersionCode("guide", GuideActivity.GuideVersion);
				
				SystemUtils.launchActivity(activity, GuideActivity.class);
				activity.finish();
			} else {
				if (IMKernel.canLogin()) {
					if (DBVersion.readPublicVersionCode("guide2") < Guide2Activity.GuideVersion) {
						DBVersion.savePublicVersionCode("guide2", Guide2Activity.GuideVersion);

						SystemUtils.launchActivity(activity, Guide2Activity.class);
						activity.finish();
					} else {
						launchNext(activity);
					}
				} else {
					DBVersion.savePublicVersionCode("guide2", Guide2Activity.GuideVersion);

					SystemUtils.launchActivity(activity, Guide2Activity.class);
					activity.finish();
				}
			}
		} else {
			if (IMKernel.canLogin()) {
				if (DBVersion.readPublicVersionCode("guide2") < Guide2Activity.GuideVersion) {
					DBVersion.savePublicVersionCode("guide2", Guide2Activity.GuideVersion);

					SystemUtils.launchActivity(activity, Guide2Activity.class);
					activity.finish();
				} else {
					launchNext(activity);
				}
			} else {
				DBVersion.savePublicVersionCode("guide2", Guide2Activity.GuideVersion);

				SystemUtils.launchActivity(activity, Guide2Activity.class);
				activity.finish();
			}
		}
	}
	
	/**
	 * The caller is always finished after the launch, so the splash does not stay in the back
	 * stack.
	 */
	static void launchNext(Activity activity){
		if (IMKernel.canLogin()) {
			SystemUtils.launchActivity(activity, MainActivity.class);
		}else {
			SystemUtils.launchActivity(activity, WQApplication.getLoginClass());
		}
		
		activity.finish();
	}
}
