package com.garbenor.waiqing.ui.report.scan.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.garbenor.waiqing.ui.report.goods.ScanActivity;
import com.garbenor.waiqing.ui.report.scan.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan: a decode thread takes preview frames and decodes them (zxing, the given formats or
 * all, and the given character set); a decoded code goes to ScanActivity.handleDecode with its
 * frame, then scanning waits for ScanActivity's restart message (2); a frame without a code is
 * followed by the next one.
 */
public final class CaptureActivityHandler extends Handler{
	
	private static final int MSG_DECODE = 1;
	private static final int MSG_RESTART = 2;
	private static final int MSG_DECODE_SUCCEEDED = 5;
	private static final int MSG_DECODE_FAILED = 3;
	private static final int MSG_QUIT = 4;
	private static final long FRAME_DELAY = 500;
	
	private final ScanActivity mActivity;
	private final HandlerThread mDecodeThread;
	private final Handler mDecodeHandler;
	private final MultiFormatReader mReader = new MultiFormatReader();
	private boolean mRunning = true;
	
	public CaptureActivityHandler(ScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet){
		super(Looper.getMainLooper());
		mActivity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if(decodeFormats != null && !decodeFormats.isEmpty()){
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if(!TextUtils.isEmpty(characterSet)){
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		mReader.setHints(hints);
		mDecodeThread = new HandlerThread("scan-decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == MSG_DECODE){
					decode();
				}else if(msg.what == MSG_QUIT){
					Looper.myLooper().quit();
				}
			}
		};
		mActivity.drawViewfinder();
		mDecodeHandler.sendEmptyMessage(MSG_DECODE);
	}
	
	/**
	 * Decodes one frame on the decode thread.
	 */
	private void decode(){
		Bitmap frame = CameraManager.get().readPreviewFrame();
		Result result = frame == null ? null : decode(mReader, frame);
		if(result != null){
			Message.obtain(this, MSG_DECODE_SUCCEEDED, new Object[]{result, frame}).sendToTarget();
		}else{
			sendEmptyMessage(MSG_DECODE_FAILED);
		}
	}
	
	/**
	 * The code in a picture, null when none is found.
	 */
	public static Result decode(MultiFormatReader reader, Bitmap bitmap){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try{
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
		}catch(Exception e){
			return null;
		}finally{
			reader.reset();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if(!mRunning){
			return;
		}
		if(msg.what == MSG_DECODE_SUCCEEDED){
			Object[] objs = (Object[]) msg.obj;
			mActivity.handleDecode((Result) objs[0], (Bitmap) objs[1]);
		}else if(msg.what == MSG_DECODE_FAILED || msg.what == MSG_RESTART){
			mDecodeHandler.sendEmptyMessageDelayed(MSG_DECODE, FRAME_DELAY);
		}
	}
	
	/**
	 * Stops decoding and waits for the decode thread to end.
	 */
	public void quitSynchronously(){
		mRunning = false;
		mDecodeHandler.removeMessages(MSG_DECODE);
		mDecodeHandler.sendEmptyMessage(MSG_QUIT);
		try{
			mDecodeThread.join(500);
		}catch(InterruptedException e){
		}
		removeMessages(MSG_DECODE_SUCCEEDED);
		removeMessages(MSG_DECODE_FAILED);
	}
}
