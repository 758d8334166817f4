/*
 * Shows a just-taken photo full-screen so the user can confirm or retake it, with a toggle for
 * sending the original file labelled with its size. OK returns the "original" flag plus the path
 * and size it was launched with. Retry returns only "retry" = true. Both finish with RESULT_OK, so
 * the caller must check the "retry" extra to tell them apart.
 */
package com.garbenor.waiqing.activity.choose;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import uk.co.senab.photoview.PhotoView;

public class ChoosePhotoCameraActivity extends BaseActivity{

	private TextView mTextViewOriginal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextViewOriginal = (TextView) findViewById(R.id.tvOriginal);
		// Defaults to 0 when the launcher gave no size; the value is only shown in the label and
		// passed back unchanged on OK.
		final long size = getIntent().getLongExtra("size", 0);
		final String path = getIntent().getStringExtra("path");
		
		mTextViewOriginal.setCompoundDrawablePadding(WUtils.dipToPixel(3));
		// StateListDrawable uses the first state set that matches, and the empty set matches every
		// state, so the selected entry must be added before it or the filled circle would never
		// show.
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[]{android.R.attr.state_selected}, new CircleDrawable(true));
		sld.addState(new int[]{}, new CircleDrawable(false));
		mTextViewOriginal.setCompoundDrawablesWithIntrinsicBounds(sld, null, null, null);
		mTextViewOriginal.setText(getString(R.string.original_photo)+" ("+ChoosePhotoActivity.formatSize(size)+")");
		
		// Toggling the selected state swaps the circle between filled and outlined, and it is also
		// the value returned as "original".
		mTextViewOriginal.setOnClickListener(v -> mTextViewOriginal.setSelected(!mTextViewOriginal.isSelected()));
		
		PhotoView photoView = (PhotoView) findViewById(R.id.ivPhoto);
		// Decodes the image bounded by the screen width in both dimensions rather than at full
		// resolution.
		SystemUtils.safeSetImageBitmap(photoView, path, XApplication.getScreenWidth(), XApplication.getScreenWidth());
		
		findViewById(R.id.btnOK).setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("original", mTextViewOriginal.isSelected());
            data.putExtra("path", path);
            data.putExtra("size", size);
            setResult(RESULT_OK, data);
            finish();
        });
		
		findViewById(R.id.tvRetry).setOnClickListener(v -> {
            Intent data = new Intent();
            // This result carries no path or size, only the retry flag.
            data.putExtra("retry", true);
            setResult(RESULT_OK, data);
            finish(); 
        });
	}

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.choose_photo_camera_activity;
	}
	
	/**
	 * A 12dp grey circle used as the toggle's indicator: filled when constructed with true,
	 * otherwise a 1dp outline.
	 */
	private static class CircleDrawable extends Drawable{

		private Paint paint;
		private int color = 0xffadadad;
		
		public CircleDrawable(boolean fill){
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(color);
			paint.setStrokeWidth(WUtils.dipToPixel(1));
			if(fill){
				paint.setStyle(Paint.Style.FILL);
			}else{
				paint.setStyle(Paint.Style.STROKE);
			}
		}
		
		@Override
		public int getIntrinsicWidth() {
			return WUtils.dipToPixel(12);
		}

		@Override
		public int getIntrinsicHeight() {
			return WUtils.dipToPixel(12);
		}
		
		@Override
		public void draw(Canvas canvas) {
			// The radius is half the bounds width minus the stroke width, so the stroke, which is
			// centred on the circle's edge, stays inside the bounds. For example, with 36px bounds
			// and a 3px stroke the circle is centred at (18, 18) with radius 15. Only the width is
			// used, so this assumes square bounds.
			canvas.drawCircle(getBounds().width()/2, 
					getBounds().height()/2, 
					getBounds().width()/2 - paint.getStrokeWidth(), paint);
		}

		/**
		 * Alpha and colour filters are ignored, so the circle always draws in its fixed grey.
		 */
		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return 0;
		}
		
	}
}
