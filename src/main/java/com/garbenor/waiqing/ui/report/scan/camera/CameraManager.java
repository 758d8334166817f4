package com.garbenor.waiqing.ui.report.scan.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the scan camera, a device that is not rebuilt here: "opening" it opens nothing, and
 * each preview frame is the picture file named by the system property "waiqing.camera.image" (no
 * frame when it is unset or unreadable). The framing rect is the square in the middle of the screen
 * where a code is aimed.
 */
public final class CameraManager {
	
	public static final String Property_Image = "waiqing.camera.image";
	
	private static CameraManager sCameraManager;
	
	public static void init(Context context){
		if(sCameraManager == null){
			sCameraManager = new CameraManager(context);
		}
	}
	
	public static CameraManager get(){
		return sCameraManager;
	}
	
	private final Context mContext;
	private boolean mOpen;
	private Rect mFramingRect;
	
	private CameraManager(Context context){
		mContext = context;
	}
	
	public void openDriver(SurfaceHolder holder) throws IOException{
		mOpen = true;
	}
	
	public void closeDriver(){
		mOpen = false;
	}
	
	/**
	 * Three quarters of the screen's shorter side, centred.
	 */
	public Rect getFramingRect(){
		if(mFramingRect == null){
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			Point screen = new Point(dm.widthPixels, dm.heightPixels);
			int size = Math.min(screen.x, screen.y) * 3 / 4;
			int left = (screen.x - size) / 2;
			int top = (screen.y - size) / 2;
			mFramingRect = new Rect(left, top, left + size, top + size);
		}
		return mFramingRect;
	}
	
	/**
	 * The current preview frame, null when the camera is closed or has no picture.
	 */
	public Bitmap readPreviewFrame(){
		String path = System.getProperty(Property_Image);
		if(!mOpen || TextUtils.isEmpty(path) || !new File(path).isFile()){
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}
