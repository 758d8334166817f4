// Stand-in for the GridWichterle debug tool (not on Maven Central): lays a plain 8dp grid over an
// activity's window.
package eu.inmite.android.gridwichterle.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public class GridOverlay extends View {
	private final Paint mPaint = new Paint();
	private final float mStep;

	private GridOverlay(Context context) {
		super(context);
		mPaint.setColor(0x40FF0000);
		mStep = 8 * context.getResources().getDisplayMetrics().density;
	}

	public static void show(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(new GridOverlay(activity), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (float x = 0; x < getWidth(); x += mStep) {
			canvas.drawLine(x, 0, x, getHeight(), mPaint);
		}
		for (float y = 0; y < getHeight(); y += mStep) {
			canvas.drawLine(0, y, getWidth(), y, mPaint);
		}
	}
}
