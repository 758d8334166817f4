package com.garbenor.waiqing.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.XApplication;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatEditCallback;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.waiqing.activity.SingleLineEditActivity;
import com.garbenor.waiqing.im.RemarkInfo;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing_core.R;

/**
 * Edits the remark of a recent chat (extras id, name, remark); the sync sends it to the server.
 */
public class RemarkActivity extends SingleLineEditActivity{
	
	public static void launch(Activity activity,String id,String name,String remark){
		Intent intent = new Intent(activity, RemarkActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("remark", remark);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String id = getIntent().getStringExtra("id");
		mEditText.setText(getIntent().getStringExtra("remark"));
		getTabButtonAdapter().addItem(new TabButtonAdapter.TabButtonInfo(getString(R.string.submit), R.drawable.tab_btn_done)
			.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String remark = mEditText.getText().toString().trim();
					RecentChatManager.getInstance().editRecentChat(id, new RecentChatEditCallback() {
						@Override
						public boolean onEditRecentChat(RecentChat rc) {
							RemarkInfo info = new RemarkInfo();
							info.mInfo = remark;
							info.mRemarkTime = XApplication.getFixSystemTime() / 1000;
							rc.setExtraObj(info);
							return true;
						}
					});
					finish();
				}
			}));
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = getIntent().getStringExtra("name");
	}
}
