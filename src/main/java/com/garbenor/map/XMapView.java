// Stand-in for the AMap map view (no map SDK here): keeps camera and overlays, draws no tiles.
package com.garbenor.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap map view (no map SDK here): it loads and draws no tiles. It keeps the camera
 * (centre and zoom, starting over Beijing at zoom 10 like the AMap view) and the markers, circles,
 * areas and lines added through XMap, places them by Web Mercator (256 dp tiles), draws them on a
 * plain ground, hands taps to the marker and map click listeners, and tells what it holds in its
 * content description.
 */
public class XMapView extends View {
	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 19;
	private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private XCameraPosition mCamera = new XCameraPosition(new XLatLng(39.90923, 116.397428), 10);
	/** Overlays in adding order; the last marker lies on top. */
	private final ArrayList<Object> mOverlays = new ArrayList<Object>();
	OnMarkerClickListener mMarkerClickListener;
	OnMapClickListener mMapClickListener;
	OnCameraChangeListener mCameraChangeListener;
	private boolean mCameraChangePosted;

	public XMapView(Context context) {
		super(context);
	}

	public XMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// ---- camera and projection

	XCameraPosition getCamera(){
		return mCamera;
	}

	void setCamera(XCameraPosition camera){
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom));
		mCamera = new XCameraPosition(camera.target, zoom);
		onOverlayChanged();
		// The listener hears of the move once, after the caller's code has run, as with a real map.
		if(mCameraChangeListener != null && !mCameraChangePosted){
			mCameraChangePosted = true;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mCameraChangePosted = false;
					if(mCameraChangeListener != null){
						mCameraChangeListener.onCameraChange(mCamera);
						mCameraChangeListener.onCameraChangeFinish(mCamera);
					}
				}
			});
		}
	}

	private DisplayMetrics metrics(){
		return getResources().getDisplayMetrics();
	}

	/** The laid-out width, or the screen's before layout. */
	int getViewWidth(){
		return getWidth() > 0 ? getWidth() : metrics().widthPixels;
	}

	int getViewHeight(){
		return getHeight() > 0 ? getHeight() : metrics().heightPixels;
	}

	double worldSize(float zoom){
		return 256 * metrics().density * Math.pow(2, zoom);
	}

	static double mercX(double lng){
		return (lng + 180) / 360;
	}

	static double mercY(double lat){
		double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	static double lngOf(double x){
		return x * 360 - 180;
	}

	static double latOf(double y){
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	Point toScreenLocation(XLatLng ll){
		double ws = worldSize(mCamera.zoom);
		double x = (mercX(ll.longitude) - mercX(mCamera.target.longitude)) * ws + getViewWidth() / 2.0;
		double y = (mercY(ll.latitude) - mercY(mCamera.target.latitude)) * ws + getViewHeight() / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	XLatLng fromScreenLocation(Point p){
		double ws = worldSize(mCamera.zoom);
		double x = mercX(mCamera.target.longitude) + (p.x - getViewWidth() / 2.0) / ws;
		double y = mercY(mCamera.target.latitude) + (p.y - getViewHeight() / 2.0) / ws;
		return new XLatLng(latOf(y), lngOf(x));
	}

	/** Metres on the ground that one pixel covers at the camera's centre. */
	float getScalePerPixel(){
		return (float) (EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(mCamera.target.latitude)) / worldSize(mCamera.zoom));
	}

	// ---- overlays

	void addOverlay(Object o){
		mOverlays.add(o);
		onOverlayChanged();
	}

	void removeOverlay(Object o){
		if(mOverlays.remove(o)){
			onOverlayChanged();
		}
	}

	void toTop(Object o){
		if(mOverlays.remove(o)){
			mOverlays.add(o);
			onOverlayChanged();
		}
	}

	void clearOverlays(){
		mOverlays.clear();
		onOverlayChanged();
	}

	void onOverlayChanged(){
		int markers = 0, circles = 0, polygons = 0, lines = 0;
		for(Object o : mOverlays){
			if(o instanceof XMarker){
				markers++;
			}else if(o instanceof XCircle){
				circles++;
			}else if(o instanceof XPolygon){
				polygons++;
			}else{
				lines++;
			}
		}
		setContentDescription("map " + mCamera + ": " + markers + " markers, " + lines + " lines, "
				+ polygons + " areas, " + circles + " circles");
		invalidate();
	}

	// ---- drawing

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xfff2efe9);
		ArrayList<Object> overlays = new ArrayList<Object>(mOverlays);
		for(Object o : overlays){
			if(o instanceof XCircle){
				XCircleOptions c = ((XCircle) o).mOptions;
				if(c.mCenter == null){
					continue;
				}
				Point p = toScreenLocation(c.mCenter);
				float r = (float) (c.mRadius / getScalePerPixel());
				fill(c.mFillColor);
				canvas.drawCircle(p.x, p.y, r, mPaint);
				stroke(c.mStrokeColor, c.mStrokeWidth, false);
				canvas.drawCircle(p.x, p.y, r, mPaint);
			}else if(o instanceof XPolygon){
				XPolygonOptions g = ((XPolygon) o).mOptions;
				Path path = path(g.mPoints, true);
				fill(g.mFillColor);
				canvas.drawPath(path, mPaint);
				stroke(g.mStrokeColor, g.mStrokeWidth, false);
				canvas.drawPath(path, mPaint);
			}else if(o instanceof XPolyline){
				XPolylineOptions l = ((XPolyline) o).mOptions;
				stroke(l.mColor, l.mWidth, l.mDotted);
				if(l.mUseTexture && l.mTexture != null && l.mTexture.getBitmap() != null){
					mPaint.setShader(new BitmapShader(l.mTexture.getBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
				}
				canvas.drawPath(path(l.mPoints, false), mPaint);
			}
		}
		// Markers lie above the shapes, as on a real map.
		for(Object o : overlays){
			if(o instanceof XMarker){
				drawMarker(canvas, (XMarker) o);
			}
		}
	}

	private void fill(int color){
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(color);
	}

	private void stroke(int color,float width,boolean dotted){
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(color);
		mPaint.setStrokeWidth(width);
		if(dotted){
			mPaint.setPathEffect(new DashPathEffect(new float[]{width * 2, width * 2}, 0));
		}
	}

	private Path path(List<XLatLng> points,boolean close){
		Path path = new Path();
		for(int i = 0; i < points.size(); i++){
			Point p = toScreenLocation(points.get(i));
			if(i == 0){
				path.moveTo(p.x, p.y);
			}else{
				path.lineTo(p.x, p.y);
			}
		}
		if(close){
			path.close();
		}
		return path;
	}

	private void drawMarker(Canvas canvas,XMarker m){
		if(m.mPosition == null || !m.mVisible){
			return;
		}
		Point p = toScreenLocation(m.mPosition);
		Bitmap bmp = m.mIcons.isEmpty() ? null : m.mIcons.get(0).getBitmap();
		if(bmp == null){
			fill(0xff3385ff);
			canvas.drawCircle(p.x, p.y, 8 * metrics().density, mPaint);
		}else{
			mPaint.reset();
			canvas.drawBitmap(bmp, p.x - m.mAnchorU * bmp.getWidth(), p.y - m.mAnchorV * bmp.getHeight(), mPaint);
		}
	}

	// ---- taps

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP){
			performClick();
			onTap((int) event.getX(), (int) event.getY());
		}
		return true;
	}

	/**
	 * The topmost marker whose icon (at least 24 dp square) holds the tap goes to the marker listener;
	 * a tap on no marker is a map click.
	 */
	private void onTap(int x,int y){
		for(int i = mOverlays.size() - 1; i >= 0; i--){
			Object o = mOverlays.get(i);
			if(!(o instanceof XMarker) || ((XMarker) o).mPosition == null || !((XMarker) o).mVisible){
				continue;
			}
			XMarker m = (XMarker) o;
			Point p = toScreenLocation(m.mPosition);
			int w = m.mIcons.isEmpty() ? 0 : m.mIcons.get(0).getWidth();
			int h = m.mIcons.isEmpty() ? 0 : m.mIcons.get(0).getHeight();
			float cx = p.x + (0.5f - m.mAnchorU) * w;
			float cy = p.y + (0.5f - m.mAnchorV) * h;
			float half = 12 * metrics().density;
			if(Math.abs(x - cx) <= Math.max(w / 2f, half) && Math.abs(y - cy) <= Math.max(h / 2f, half)){
				if(mMarkerClickListener != null){
					mMarkerClickListener.onMarkerClick(m);
				}
				return;
			}
		}
		if(mMapClickListener != null){
			mMapClickListener.onMapClick(fromScreenLocation(new Point(x, y)));
		}
	}
}
