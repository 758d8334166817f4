/*
 * Shows a yes/no dialog as an activity of its own, with no title and no content view, built from
 * title, content and button-text extras. show posts the launch to the main-thread handler and
 * starts it from the application context, which is why buildLaunchIntent adds
 * FLAG_ACTIVITY_NEW_TASK. A button click is offered to each DialogButtonClickPlugin in turn. If
 * one claims it, dismissing the dialog no longer finishes the activity; otherwise the click
 * finishes the activity right away.
 */
package com.garbenor.waiqing.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;

import java.util.Iterator;

public class DialogActivity extends BaseActivity
		implements DialogInterface.OnDismissListener,DialogInterface.OnClickListener{
	
	/**
	 * Starts true in the constructor and is set false only when a plugin claims a button click,
	 * which keeps onDismiss from finishing.
	 */
	private boolean	mDismissFinish;
	
	public interface DialogButtonClickPlugin extends ActivityBasePlugin{
		/**
		 * 
		 * @param dialog
		 * @param which
		 * @return 是否拦截处理
		 */
		public boolean onDialogButtonClick(DialogInterface dialog,int which);
	}
	
	public DialogActivity(){
		mDismissFinish = true;
	}
	
	public static void launch(Context context,String title,String content,String yes,String no){
		// The four strings travel as extras under title, content, yes and no, which onCreate reads
		// back.
		Intent intent = buildLaunchIntent(context, DialogActivity.class);
		intent.putExtras(buildLaunchBundle(title, content, yes, no));
		context.startActivity(intent);
	}
	
	public static Bundle buildLaunchBundle(String title,String content,String yes,String no){
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("content", content);
		bundle.putString("yes", yes);
		bundle.putString("no", no);
		return bundle;
	}
	
	public static Intent buildLaunchIntent(Context context,Class<?> cls){
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	
	public static void show(final String title,final String content,final String yes,final String no){
		XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
			
			@Override
			public void run() {
				DialogActivity.launch(XApplication.getApplication(), title, content, yes, no);
			}
		});
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String title = getIntent().getStringExtra("title");
		final String content = getIntent().getStringExtra("content");
		final String yes = getIntent().getStringExtra("yes");
		final String no = getIntent().getStringExtra("no");
		Dialog dialog = showYesNoDialog(yes,no, content, 0,title , this);
		// Back presses and outside touches do not cancel the dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(this);
	}

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mHasTitle = false;
		// No layout is set, so the dialog is the activity's only visible UI.
		baseAttribute.mSetContentView = false;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(mDismissFinish){
			finish();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Iterator<DialogButtonClickPlugin> iterator = getPlugins(DialogButtonClickPlugin.class).iterator();
		while (iterator.hasNext()) {
			final DialogButtonClickPlugin plugin = iterator.next();
			// The first plugin that returns true wins, and later plugins are not asked.
			if(plugin.onDialogButtonClick(dialog, which)){
				mDismissFinish = false;
				return;
			}
		}
		finish();
	}
}
