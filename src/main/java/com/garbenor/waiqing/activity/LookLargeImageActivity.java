/*
 * Shows one image file, whose path comes from the "filePath" extra, in a zoomable LargeImageView.
 * launch() builds the intent that carries the path. onCreate opens the file as a stream for the
 * view's decoder and sets an initial scale of 0.5. The scale hook limits zoom to between 1 and 4
 * for every image, whatever its size. The tap listener does nothing, and the long-press listener
 * consumes each long press.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.shizhefei.view.largeimage.LargeImageView;
import com.shizhefei.view.largeimage.factory.InputStreamBitmapDecoderFactory;
import com.garbenor.waiqing_core.R;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 显示大图的Activity
 *
 */
public class LookLargeImageActivity extends FragmentActivity {
	private LargeImageView largeImageView;
	private String mFilePath;

	/**
	 * Empty handler: single taps on the image do nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Returning true consumes every long press, so no further long-press handling runs.
	 */
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View arg0) {
			return true;
		}
	};

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			largeImageView.setEnabled(!isChecked);
		}
	};

	/**
	 * Fixed limits of 1x to 4x whatever the image size or view ratio.
	 */
	private LargeImageView.CriticalScaleValueHook criticalScaleValueHook = new LargeImageView.CriticalScaleValueHook() {
		@Override
		public float getMaxScale(LargeImageView largeImageView,
				int originalImageWidth, int originalImageHeight, float imageAndViewRatio) {
			return 4;
		}

		@Override
		public float getMinScale(LargeImageView largeImageView,
				int originalImageWidth, int originalImageHeight, float imageAndViewRatio) {
			return 1f;
		}
	};

	private LargeImageView.OnDoubleClickListener onDoubleClickListener = new LargeImageView.OnDoubleClickListener() {

		@Override
		public boolean onDoubleClick(LargeImageView v, MotionEvent event) {
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFilePath = getIntent().getStringExtra("filePath");

		setContentView(R.layout.activity_looklargeimage);

		largeImageView = (LargeImageView) findViewById(R.id.largeImageView);
		largeImageView.setOnClickListener(onClickListener);
		largeImageView.setOnLongClickListener(onLongClickListener);
		largeImageView.setOnDoubleClickListener(onDoubleClickListener);

		try {

			// An IOException, including a missing file, is printed and the view stays without an
			// image.
			FileInputStream fileInputStream = new FileInputStream(mFilePath);
			largeImageView.setImage(new InputStreamBitmapDecoderFactory(fileInputStream));
			//把初始显示的图片设置为原来的0.5
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					largeImageView.setScale(0.5f);
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 帮助启动此Activity
	 * 
	 * @param act
	 * @param filePath
	 *            大图的文件路径
	 */
	public static void launch(Activity act, String filePath) {
		Intent intent = new Intent(act, LookLargeImageActivity.class);
		intent.putExtra("filePath", filePath);
		act.startActivity(intent);
	}
}
