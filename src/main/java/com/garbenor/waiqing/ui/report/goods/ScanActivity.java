/*
 * Scans barcodes through the camera preview, looks each code up with a server post, and builds a
 * list of chosen goods with quantities that goes back to the caller. The camera opens once a
 * preview surface exists, either in onResume or in surfaceCreated, and CaptureActivityHandler then
 * calls handleDecode, which pushes a "/report/scan" event that GetBarCodeGoodsDetail runs.
 * onEventRunEnd handles the result: a quantity dialog for one new match, or a pick list for
 * several, then a delayed message to resume scanning. Three maps shared by these paths hold the
 * chosen goods, their quantities and the ids chosen in this session; the Ensure button returns
 * goods and counts through setResult.
 */
package com.garbenor.waiqing.ui.report.goods;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.FillGoodsNumDialog;
import com.garbenor.waiqing.ui.report.scan.camera.CameraManager;
import com.garbenor.waiqing.ui.report.scan.decoding.CaptureActivityHandler;
import com.garbenor.waiqing.ui.report.scan.decoding.InactivityTimer;
import com.garbenor.waiqing.ui.report.scan.view.ViewfinderView;
import com.garbenor.waiqing.utils.WUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback,View.OnClickListener,AdapterView.OnItemClickListener{
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The runner registered under "/report/scan" is what handleDecode's pushEvent sets off,
		// and the listener added next lets onEventRunEnd receive the finished event.
		mEventManager.registerEventRunner("/report/scan", new GetBarCodeGoodsDetail());
        addAndManageEventListener("/report/scan", false);

		FinalActivity.initInjectedView(this);
		CameraManager.init(getApplication());
        btEnsure.setText(getString(R.string.btn_ensure, 0));
        tvAddTip.setText(getString(R.string.scan_add, 0));
        btCancle.setOnClickListener(this);
        btEnsure.setOnClickListener(this);
        
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        DataContext data = (DataContext) getIntent().getSerializableExtra("data");
        // Any exception while reading the preselected goods is printed and the activity goes on
        // with whatever was copied so far.
        try {
			for(Goods goods:data.getItems(Goods.class)){
				mMapChooseIds.put(goods.getId(), goods);
			}
			updateGoodsCountUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Quantities from the caller are merged by goods id, with quantities kept as strings.
        HashMap<String, String> hashGoodsNum = (HashMap<String, String>) getIntent().getSerializableExtra("counts");
        if(hashGoodsNum != null){
        	mMapGoodsNum.putAll(hashGoodsNum);
        }
	}
	
	/**
	 * Defaults to true when the extra is absent; buildResultAndFinish does nothing when this is
	 * false.
	 */
	public boolean isMultiChoose(){
		return getIntent().getBooleanExtra("multichoose", true);
	}
	
	/**
	 * Non-null only from initCamera until onPause clears it; the resume runnable checks it before
	 * sending.
	 */
	private CaptureActivityHandler handler;
	@ViewInject(idString="viewfinder_view")
	ViewfinderView viewfinderView;
	/**
	 * Tells onResume whether the surface already exists, so the camera opens at once, or must wait
	 * for surfaceCreated.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	
	@ViewInject(idString="tvTipF")
	TextView tvTipF;
	@ViewInject(idString="tvTipT")
	TextView tvTipT;
	@ViewInject(idString="tvAddTip")
	TextView tvAddTip;
	@ViewInject(idString="btCancle")
	Button btCancle;
	@ViewInject(idString="btEnsure")
	TextView btEnsure;
	/**
	 * The pending resume task, kept so onDestroy can remove it from the view's queue.
	 */
	private Runnable temprunnable = null;
	
	
	private static final long VIBRATE_DURATION = 200L;
	/**
	 * Applied to both the left and right channels of the beep player.
	 */
	private final float BEEP_VOLUME = 0.10f;
	
	private boolean playBeep = true;
	private boolean vibrate = true;
	
	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            try {
                initCamera(surfaceHolder);
            } catch (IOException e) {
            	mToastManager.show(R.string.toast_no_camera);
            	finish();
            	return;
            }
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep is turned off when the ringer is silent or on vibrate; nothing in this class
        // sets playBeep back to true.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
          playBeep = false;
        }
        initBeepSound();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Decoding is stopped before the camera driver closes, and the handler is dropped so the
		// next initCamera builds a fresh one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
        }
        CameraManager.get().closeDriver();
	}
	
	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Removing the pending task keeps it from posting to the handler after the activity is
		// gone.
		if(temprunnable != null){
			viewfinderView.removeCallbacks(temprunnable);
		}
		super.onDestroy();
	}
	
	private void initCamera(SurfaceHolder surfaceHolder) throws IOException {
		// A RuntimeException from openDriver is passed on as an IOException. An IOException
		// reaches the caller, which shows a toast and finishes.
		try {
			CameraManager.get().openDriver(surfaceHolder);
        } catch (RuntimeException e) {
        	throw new IOException(e.toString());
        }
        // An existing handler is reused, so a second call does not start a second decode handler.
        if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
        }
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}
	
	/**
	 * Places tvTipF 25dp below the framing rectangle and tvTipT 25dp below that; if 25dp converts
	 * to 50px and frame.bottom is 600, the top margins become 650 and 700.
	 */
	private void setTipTextViewPosition(){
		Rect frame = CameraManager.get().getFramingRect();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tvTipF.getLayoutParams();
        if(params != null){
        	params.topMargin = frame.bottom + SystemUtils.dipToPixel(this, 25);
        	tvTipF.setLayoutParams(params);
        }
        
        FrameLayout.LayoutParams paramsT = (FrameLayout.LayoutParams) tvTipT.getLayoutParams();
        if(paramsT != null){
        	// tvTipT's margin is built from tvTipF's, so the two tips stay one step apart.
        	paramsT.topMargin = params.topMargin + SystemUtils.dipToPixel(this, 25);
        	tvTipT.setLayoutParams(paramsT);
        }
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard makes sure the camera opens only once for each surface.
		if (!hasSurface) {
            hasSurface = true;
            try {
                initCamera(holder);
            } catch (IOException e) {
            	mToastManager.show(R.string.toast_no_camera);
            	finish();
            }
        }
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After this, the next onResume registers the callback again and waits for a new surface.
		hasSurface = false;
	}
	
	/**
	 * Goods chosen so far, keyed by id; its size is the count shown on the button and tip, and its
	 * values form the result.
	 */
	private HashMap<String, Goods> mMapChooseIds = new HashMap<String, Goods>();
	/**
	 * Quantity for each goods id, as a string; new picks from the pick list start at "0".
	 */
	private HashMap<String, String> mMapGoodsNum = new HashMap<String, String>();
	/**
	 * Ids chosen or toggled on during this visit, used to pick which goods go to
	 * GoodsActivity.updateGoodsDB.
	 */
	private HashMap<String, String> mCurrentChooseIds = new HashMap<String, String>();
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btCancle) {
			finish();
		} else if (id == R.id.btEnsure) {
			// Ensure is ignored while nothing is chosen.
			if(mMapChooseIds.size() > 0){
				buildResultAndFinish();
			}
		} else if (id == R.id.btnOK) {
			// The dialog was stored as btnOK's tag and the adapter as the list's tag when the pick
			// list was built.
			Dialog dialog = (Dialog) v.getTag();
			ListView lv = (ListView) dialog.findViewById(R.id.lv);
			GoodsAdapter adapter = (GoodsAdapter) lv.getTag();
			// A listed goods left unchecked is no longer chosen, even if it was chosen before.
			for(Goods goods:adapter.getAllItem()){
				if(!adapter.isSelected(goods)){
					mMapChooseIds.remove(goods.getId());
				}
			}
			// Checked goods become chosen, and a quantity already on record is kept rather than
			// reset to "0".
			for(Goods goods:adapter.getAllSelectItem()){
				mMapChooseIds.put(goods.getId(), goods);
				if(!mMapGoodsNum.containsKey(goods.getId())){
					mMapGoodsNum.put(goods.getId(), "0");
				}
			}
			dialog.cancel();
			updateGoodsCountUI();
		}
		
	}

	public void buildResultAndFinish() {
		if (isMultiChoose()) {
			List<Goods> list = new ArrayList<Goods>();
			// Only ids from this session that are still chosen are written through updateGoodsDB,
			// while the returned list holds every chosen goods, preselected ones included.
			for (String s : mCurrentChooseIds.keySet()) {
				Goods g = mMapChooseIds.get(s);
				if (g != null) {
					list.add(g);
				}
			}
			GoodsActivity.updateGoodsDB(list);

			ArrayList<Goods> resultlist = new ArrayList<Goods>();
			resultlist.addAll(mMapChooseIds.values());
			Intent intent = new Intent();
			intent.putExtra("result", resultlist);
			intent.putExtra("counts", mMapGoodsNum);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
	
	public void handleDecode(Result result, Bitmap barcode) {
		// Scan activity resets the inactivity timer, and the decoded text and the caller's
		// "cli_id" become event params 0 and 1, read in that order by the runner.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		pushEvent("/report/scan", result.getText(),getIntent().getStringExtra("cli_id"));
	}
	
	/**
	 * Being a static nested class, it holds no reference to the activity; it posts the barcode and
	 * client id, parses the "list" array into Goods, and returns that list as the event's return
	 * param.
	 */
	private static class GetBarCodeGoodsDetail extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			String code = (String) event.getParamAtIndex(0);
			String cliid = (String) event.getParamAtIndex(1);
			
			RequestParams params = new RequestParams();
			params.add("cli_id", cliid);
			params.add("barcode", code);
			
			String response = doPost(event, "/report/scan", params);
			List<?> responses = (List<?>) JsonParseUtils.parseArrays(response, "list", Goods.class);
			event.addReturnParam(responses);
			event.setSuccess(true);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.isEventCode("/report/scan")) {
			// The tips are placed on each result, after the camera has opened and the framing
			// rectangle exists.
			setTipTextViewPosition();
			if(event.isSuccess()){
				List<?> list = event.findReturnParam(List.class);
				if(list != null && list.size() > 0){
					if(list.size() == 1){
						final Goods g;
						g = (Goods) list.get(0);
						// A single match that is already chosen only updates the tips; otherwise
						// the quantity dialog decides whether it is added.
						if(mMapChooseIds.containsKey(g.getId())){
							tvTipF.setText(g.getDeclaredName());
	                    	tvTipT.setText(R.string.scan_hasadded);
						}else{
							updateGoodsCountUI();
							FillGoodsNumDialog fillgoods = new FillGoodsNumDialog(this, getIntent().getStringExtra("min_count"), 99999, 0, getString(R.string.dialog_scan_fill_num), String.valueOf(g.price), g.getDeclaredName());
							fillgoods.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                            @Override
	                            public void onCancel(DialogInterface dialog) {
	                                FillGoodsNumDialog fDialog = (FillGoodsNumDialog) dialog;
	                                // Only a positive dialog result chooses the goods and records
	                                // its quantity; any other cancel leaves all three maps
	                                // unchanged.
	                                if(fDialog.getResult()){
		                                tvTipF.setText(g.getDeclaredName());
		                            	tvTipT.setText(R.string.scan_success);
		                            	mCurrentChooseIds.put(g.getId(), g.getId());
		                            	mMapChooseIds.put(g.getId(), g);
		                            	mMapGoodsNum.put(g.getId(), fDialog.getNum());
		                            	updateGoodsCountUI();
	                                }
	                            }
	                        });
	                        fillgoods.show();
						}
                    }else{
                    	// Several matches open a multi-select list; OK is handled by onClick's
                    	// btnOK branch, while the close icon just cancels and discards the
                    	// changes.
                    	final Dialog d = new Dialog(this, R.style.dialog);
                    	d.setContentView(R.layout.goods_scan_dialog);
                    	d.setCanceledOnTouchOutside(false);
                    	ListView lv = (ListView) d.findViewById(R.id.lv);
                    	
                    	d.findViewById(R.id.btnOK).setOnClickListener(this);
                    	d.findViewById(R.id.btnOK).setTag(d);
                    	d.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								d.cancel();
							}
						});

                    	// The list shows at most five 50dp rows: 3 matches give 150dp, while 8
                    	// matches give 250dp and scroll.
                    	int height = Math.min(list.size(), 5) * SystemUtils.dipToPixel(this, 50);
                    	WUtils.setViewLayoutParamsHeight(lv, height);
                    	GoodsAdapter adapter = new GoodsAdapter();
                    	adapter.setMultiSelectMode();
                    	adapter.replaceAll((List<Goods>) list);
                    	// Goods already chosen start checked, so leaving one checked on OK keeps
                    	// it chosen.
                    	adapter.addAllSelectItem(mMapChooseIds.values());
                    	WUtils.initListView(lv);
                    	lv.setTag(adapter);
                    	lv.setOnItemClickListener(this);
                    	lv.setAdapter(adapter);
                    	d.show();
                    }
				}else{
					tvTipF.setText(R.string.scan_fail);
	            	tvTipT.setText(R.string.scan_failtip);
				}
			}else{
				tvTipF.setText(R.string.scan_fail);
            	tvTipT.setText(R.string.scan_failtip);
			}
        
			// resume scanning after a short pause
			temprunnable = new Runnable() {
                @Override
                public void run() {
                    temprunnable = null;
                    if (handler != null) {
                        Message message = Message.obtain(handler, 2);
                        message.sendToTarget();
                    }
                }
            };
            viewfinderView.postDelayed(temprunnable, 5000);
		}
	}

	/**
	 * The Ensure button and the add tip both show the number of chosen goods.
	 */
	protected void updateGoodsCountUI() {
		btEnsure.setText(getString(R.string.btn_ensure,mMapChooseIds.size()));
        tvAddTip.setText(getString(R.string.scan_add, mMapChooseIds.size()));
	}
	
	/**
	 * Each row's check icon mirrors the adapter's selection state, and recycled row views are
	 * reused.
	 */
	private static class GoodsAdapter extends SetBaseAdapter<Goods>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.goods_scan_adapter);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.ivCheck);
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			Goods item = (Goods) getItem(position);
			iv.setSelected(isSelected(item));
			tvName.setText(item.getDeclaredName());
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof Goods){
			Goods goods = (Goods) obj;
			GoodsAdapter adapter = (GoodsAdapter) parent.getTag();
			// toggleSelectItem's return value tells whether the goods is now selected; the
			// adapter's selection reaches mMapChooseIds only when OK is pressed.
			if(adapter.toggleSelectItem(goods)){
				mCurrentChooseIds.put(goods.getId(), goods.getId());
			}else{
				mCurrentChooseIds.remove(goods.getId());
			}
		}
	}
	
	
	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.scan_title;
		attribute.mActivityLayoutId = R.layout.goods_activity_scan;
	}

	private void initBeepSound() {
		// The player is built only once; if loading the beep fails, mediaPlayer stays null and
		// playBeepSoundAndVibrate skips the sound.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor can be closed once setDataSource has been given its offset and
				// length.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}
	
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding after each play lets the next start() play the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};
	
}
