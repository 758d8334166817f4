package com.garbenor.waiqing.ui.a.fieldsitem.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityScreen;
import com.garbenor.core.BaseActivity;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * Chooses a location: starts from the given location ("data"), then moves to the current one once found; OK returns the description and coordinates as "result"
 */
public class ChooseLocationActivity extends BaseActivity implements XLocationManager.OnGetLocationListener{
	
	private DataContext mResult;
	private TextView mTextView;

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.location;
		ba.mAddBackButton = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextView = new TextView(this);
		int padding = WUtils.dipToPixel(14);
		mTextView.setPadding(padding, padding, padding, padding);
		((ActivityScreen) getBaseScreen()).getContentView().addView(mTextView);
		addTextButtonInTitleRight(R.string.ok);
		mResult = (DataContext) getIntent().getSerializableExtra("data");
		if(mResult == null || mResult.getItem(SerializableLatLng.class) == null){
			mTextView.setText(R.string.info_item_locating);
		}else{
			mTextView.setText(mResult.getId());
		}
		XLocationManager.requestGetLocation(this, new XLocationManager.LocateParamBuilder().setNeedDesc(true));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		XLocationManager.cancelLocationListener(this);
	}

	@Override
	public void onGetLocationFinished(XLocation location, boolean success) {
		if(success){
			String desc = XLocationManager.getLocationDesc(location);
			mResult = new DataContext(desc, desc);
			mResult.setItem(new SerializableLatLng(location.getLatitude(), location.getLongitude(), desc));
			mTextView.setText(desc);
		}else{
			mTextView.setText(R.string.location_get_fail);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if(mResult != null){
			Intent data = new Intent();
			data.putExtra("result", mResult);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
