package com.garbenor.waiqing.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityScreen;
import com.garbenor.core.BaseActivity;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

/**
 * Finds the user's location (with its address) and returns it (lat, lng, location) when the
 * user sends it.
 */
public class SendMyLocationActivity extends BaseActivity implements XLocationManager.OnGetLocationListener{
	
	private TextView	mTextView;
	private XLocation	mLocation;
	
	public static void launchForResult(Activity activity,int requestCode){
		SystemUtils.launchActivityForResult(activity, SendMyLocationActivity.class, requestCode);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.my_location;
		ba.mAddBackButton = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextView = new TextView(this);
		int padding = SystemUtils.dipToPixel(this, 16);
		mTextView.setPadding(padding, padding, padding, padding);
		((ActivityScreen) getBaseScreen()).getContentView().addView(mTextView);
		addTextButtonInTitleRight(com.garbenor.library.R.string.send);
		showXProgressDialog();
		XLocationManager.requestGetLocation(this, new XLocationManager.LocateParamBuilder().setAutoClear(true).setNeedDesc(true));
	}
	
	@Override
	protected void onDestroy() {
		XLocationManager.cancelLocationListener(this);
		super.onDestroy();
	}

	@Override
	public void onGetLocationFinished(XLocation location, boolean success) {
		dismissXProgressDialog();
		if(success && location != null){
			mLocation = location;
			mTextView.setText(location.getAddress());
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if(mLocation != null){
			Intent data = new Intent();
			data.putExtra("lat", mLocation.getLatitude());
			data.putExtra("lng", mLocation.getLongitude());
			data.putExtra("location", mLocation.getAddress());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
