package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garbenor.core.ActivityScreen;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing_core.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * One bulletin (extra id, /message/getnotice): its title, time and content.
 */
public class NoticeBulletinDetailActivity extends BaseActivity{
	
	private TextView mTextViewTitle;
	private TextView mTextViewTime;
	private TextView mTextViewContent;
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.notice_bulletin;
		ba.mAddBackButton = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrollView sv = new ScrollView(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		int padding = SystemUtils.dipToPixel(this, 12);
		ll.setPadding(padding, padding, padding, padding);
		ll.addView(mTextViewTitle = new TextView(this));
		ll.addView(mTextViewTime = new TextView(this));
		ll.addView(mTextViewContent = new TextView(this));
		sv.addView(ll);
		((ActivityScreen) getBaseScreen()).getContentView().addView(sv);
		
		mEventManager.registerEventRunner(URLUtils.NoticeBulletinDetail, new SimpleRunner(URLUtils.NoticeBulletinDetail));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", getIntent().getStringExtra("id"));
		pushEvent(URLUtils.NoticeBulletinDetail, params);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(URLUtils.NoticeBulletinDetail) && event.isSuccess()){
			JSONObject json = event.findReturnParam(JSONObject.class);
			mTextViewTitle.setText(json.optString("title"));
			long time = json.optLong("time");
			mTextViewTime.setText(time == 0 ? "" : DateFormatUtils.formatBarsYMdHm(time));
			mTextViewContent.setText(json.optString("content"));
		}
	}
}
