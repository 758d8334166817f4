// Stand-in for the SlidingMenu library (not on Maven Central): the holder of the page content. While the
// menu opens it slides aside, unless setIsScroll(false) keeps it in place; the above transformer is
// applied to its canvas.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

public class CustomViewAbove extends FrameLayout {
	private boolean mIsScroll = true;
	SlidingMenu.CanvasTransformer mTransformer;
	float mPercentOpen;

	CustomViewAbove(Context context) {
		super(context);
	}

	public void setIsScroll(boolean isScroll) {
		mIsScroll = isScroll;
	}

	boolean isScroll() {
		return mIsScroll;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mTransformer == null) {
			super.dispatchDraw(canvas);
			return;
		}
		canvas.save();
		mTransformer.transformCanvas(canvas, mPercentOpen);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
