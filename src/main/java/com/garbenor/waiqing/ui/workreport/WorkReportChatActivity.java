package com.garbenor.waiqing.ui.workreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.simpleimpl.SingleChatActivity;

/**
 * The system reminder conversation of the work reports (WorkReportFunctionConfiguration.RecentChatId):
 * its messages only, opened as their message plugin says; there is nobody to answer, so no edit bar.
 */
public class WorkReportChatActivity extends SingleChatActivity{

	public static void launch(Activity activity, String id, String name){
		Intent intent = new Intent(activity, WorkReportChatActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("type", ActivityType.SingleChat);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditView.setVisibility(View.GONE);
	}
}
