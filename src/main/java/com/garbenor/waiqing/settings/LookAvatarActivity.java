package com.garbenor.waiqing.settings;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;

/**
 * The local user's avatar filling the screen; a tap closes it.
 */
public class LookAvatarActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setBackgroundColor(Color.BLACK);
		setContentView(iv);
		VCardProvider.getInstance().setAvatar(iv, IMKernel.getLocalUser());
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
