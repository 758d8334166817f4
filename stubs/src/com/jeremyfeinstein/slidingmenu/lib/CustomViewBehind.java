// Stand-in for the SlidingMenu library (not on Maven Central): the holder of the menu, shown only while
// the menu is open; the behind transformer is applied to its canvas.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

public class CustomViewBehind extends FrameLayout {
	SlidingMenu.CanvasTransformer mTransformer;
	float mPercentOpen;

	CustomViewBehind(Context context) {
		super(context);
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
