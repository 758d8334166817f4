package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.ActivityScreen;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventCode;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.UserDetailActivity;

/**
 * The settings of a single chat (extras id, name): the user's card and clearing the chat's
 * messages.
 */
public class SingleChatInfoActivity extends BaseActivity implements View.OnClickListener{
	
	protected String	mId;
	private TextView	mViewDetail;
	private TextView	mViewClear;
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = getIntent().getStringExtra("name");
		ba.mAddBackButton = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		mViewDetail = addRow(ll, getIntent().getStringExtra("name"));
		mViewClear = addRow(ll, getString(com.garbenor.library.R.string.delete_record));
		((ActivityScreen) getBaseScreen()).getContentView().addView(ll);
	}
	
	TextView addRow(LinearLayout ll,String text){
		TextView tv = new TextView(this);
		int padding = SystemUtils.dipToPixel(this, 14);
		tv.setPadding(padding, padding, padding, padding);
		tv.setText(text);
		tv.setOnClickListener(this);
		ll.addView(tv);
		return tv;
	}

	@Override
	public void onClick(View v) {
		if(v == mViewDetail){
			SystemUtils.launchIDActivity(this, UserDetailActivity.class, mId);
		}else if(v == mViewClear){
			pushEvent(EventCode.DB_DeleteMessage, mId);
		}
	}
}
