/*
 * Shows a full-screen pager of four intro videos with an enter button below it and a dot indicator
 * laid over the page. Each page is a MyVideoView whose VideoInterface plays through a MediaPlayer
 * on a TextureView on API 14 and up, or through a VideoView on older devices. Each VideoInfo holds
 * two clips: res1 plays once, then the completion handler switches to res2 and loops it.
 * mLastVideoView is the shared state: onPageSelected stops it, then plays the newly selected page.
 * Pages built while another page is already playing are only prepared, so they show a still frame
 * before being swiped to.
 */
package com.garbenor.waiqing.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.view.PageIndicator;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

public class Guide2Activity extends BaseActivity implements OnPageChangeListener{

	public static boolean UseGuide = true;
	
	public static int GuideVersion = 1;
	
	/**
	 * One entry per page; the adapter count and the indicator page count both read its size, so
	 * adding an entry adds a page.
	 */
	private List<VideoInfo> mVideoInfos = new ArrayList<Guide2Activity.VideoInfo>();
	
	private CommonPagerAdapter mAdapter;
	private PageIndicator mPageIndicator;
	/**
	 * View last told to play, which onPageSelected stops before starting the next; null means
	 * nothing has played yet, and getView uses that to autoplay the first page it builds.
	 */
	private MyVideoView mLastVideoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mVideoInfos.add(new VideoInfo(R.raw.launch_video1_1, R.raw.launch_video1_2));
		mVideoInfos.add(new VideoInfo(R.raw.launch_video2_1, R.raw.launch_video2_2));
		mVideoInfos.add(new VideoInfo(R.raw.launch_video3_1, R.raw.launch_video3_2));
		mVideoInfos.add(new VideoInfo(R.raw.launch_video4_1, R.raw.launch_video4_2));
		
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		final ViewPager pager = new ViewPager(this);
		// Height 0 with weight 1 lets the pager take all vertical space left after the button.
		ll.addView(pager,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,1));
		TextView tv = new TextView(this);
		tv.setText(R.string.login_enter_app);
		tv.setMinimumHeight(WUtils.dipToPixel(50));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundResource(R.drawable.guide_btn);
		tv.setPadding(0, WUtils.dipToPixel(6), 0, 0);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(WUtils.dipToPixel(10), 0, 0, 0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The negative top margin pulls the button 2dp up over the bottom edge of the pager.
		lp.topMargin = -WUtils.dipToPixel(2);
		ll.addView(tv,lp);
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StartActivity.launchNext(Guide2Activity.this);
			}
		});
		
		pager.setOnPageChangeListener(this);
		pager.setBackgroundColor(0xfff5f5f5);
		pager.setAdapter(mAdapter = new CommonPagerAdapter() {
			
			@Override
			public int getCount() {
				return mVideoInfos.size();
			}
			
			@Override
			protected View getView(View convertView, int position, ViewGroup parent) {
				// convertView is ignored, so every page gets its own view and its own player.
				MyVideoView view = new MyVideoView(parent.getContext());
				if(mLastVideoView == null){
					requestPlay(view, position);
				}else{
					// The current page is skipped here and left for onPageSelected to play;
					// off-screen neighbours are only prepared.
					if(position != pager.getCurrentItem()){
						requestPrepare(view, position);
					}
				}
				return view;
			}
		});
		setContentView(ll);
		PageIndicator pi = new PageIndicator(this);
		pi.setPageCount(mVideoInfos.size());
		pi.setPageCurrent(0);
		pi.setSelectColor(0xff3f8dd9);
		pi.setNormalColor(0xffbcb8bb);
		pi.setIndicatorSize(WUtils.dipToPixel(7));
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		lp1.bottomMargin = WUtils.dipToPixel(60);
		mPageIndicator = pi;
		// addContentView places the indicator over ll in the window content frame; the 60dp bottom
		// margin lifts it above the 50dp-minimum button.
		addContentView(pi, lp1);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		if(mLastVideoView != null){
			mLastVideoView.mVi.stop();
		}
		mPageIndicator.setPageCurrent(position);
		// The lookup can return null for a page the adapter has not built yet, and then nothing
		// starts playing.
		View v = mAdapter.findViewFromPos(position);
		if(v != null && v instanceof MyVideoView){
			requestPlay((MyVideoView)v, position);
		}
	}
	
	private void requestPrepare(MyVideoView view,int pos){
		view.mVi.preare(mVideoInfos.get(pos));
	}
	
	private void requestPlay(MyVideoView view,int pos){
		view.mVi.play(mVideoInfos.get(pos));
		mLastVideoView = view;
	}
	
	/**
	 * Builds an android.resource URI from the package name and raw resource id, a form both
	 * MediaPlayer.setDataSource and VideoView accept.
	 */
	private static Uri buildRawUri(int res){
		return Uri.parse("android.resource://" + XApplication.getApplication().getPackageName() + "/" + res);
	}
	
	private static class MyVideoView extends FrameLayout{
		
		private VideoInterface mVi;

		@SuppressLint("NewApi")
		public MyVideoView(Context context) {
			super(context);
			// TextureView needs API 14, so older devices fall back to VideoView.
			if(Build.VERSION.SDK_INT >= 14){
				TextureView tv = new TextureView(context);
				addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
				mVi = new TextureViewVideoInterface(tv);
			}else{
				VideoView vv = new VideoView(context);
				addView(vv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
				mVi = new VideoViewVideoInterface(vv);
			}
		}
		
		
	}
	
	/**
	 * preare and play reset mCycle and store the VideoInfo before calling the hook. On the first
	 * completion (mCycle false) it sets mCycle and plays res2; later completions restart the same
	 * player, so res2 loops. Example: res1 ends, res2 starts; res2 ends, mp.start() replays res2.
	 */
	private static abstract class VideoInterface implements OnCompletionListener{
		
		VideoInfo mVi;
		boolean mCycle;
		
		public final void preare(VideoInfo vi){
			mCycle = false;
			mVi = vi;
			onPrepare(vi.res1);
		}
		
		public final void play(VideoInfo vi){
			mCycle = false;
			mVi = vi;
			onPlay(vi.res1);
		}
		
		public abstract void stop();
		
		protected abstract void onPrepare(int resID);
		
		protected abstract void onPlay(int resID);
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			if(mCycle){
				mp.start();
			}else{
				mCycle = true;
				onPlay(mVi.res2);
			}
		}
	}
	
	@SuppressLint("NewApi")
	private static class TextureViewVideoInterface extends VideoInterface implements SurfaceTextureListener{
		
		/**
		 * Records a prepare or play request made before the surface existed, so
		 * onSurfaceTextureAvailable can repeat it.
		 */
		boolean mAvailablePrepare,mAvailablePlay;
		
		Surface mSurface;
		
		TextureView mTextureView;

		/**
		 * Resource id already prepared in mMediaPlayer, set only once onPrepared fires; 0 means
		 * none, and onPlay starts the player directly when the id matches.
		 */
		int mPreparedResId;
		
		MediaPlayer mMediaPlayer;
		
		public TextureViewVideoInterface(TextureView tv){
			mTextureView = tv;
			mTextureView.setSurfaceTextureListener(this);
		}
		
		@Override
		protected void onPrepare(int resID) {
			if(mSurface != null){
				// Releases any earlier player before a new one is made, so each interface holds at
				// most one MediaPlayer.
				stop();
				
				mMediaPlayer = new MediaPlayer();
				doPrepare(resID);
			}else{
				mAvailablePrepare = true;
			}
		}
		
		private void doPrepare(final int res){
			try {
				mMediaPlayer.setDataSource(XApplication.getApplication(), buildRawUri(res));
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setSurface(mSurface);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Prepared but not started: the player is sized and its resource recorded,
						// and playback waits for onPlay.
						updateLayoutParams(mp);
						mPreparedResId = res;
						try{
							mp.seekTo(1);//for show first frame
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
				mMediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void doPlay(int res){
			try {
				mMediaPlayer.setDataSource(XApplication.getApplication(), buildRawUri(res));
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setSurface(mSurface);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						updateLayoutParams(mp);
						// Here preparation leads straight to playback, unlike doPrepare.
						mMediaPlayer.start();
					}
				});
				mMediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Sizes the TextureView to fit inside its parent with the video aspect ratio kept, using
		 * the smaller of the two scales. Example: parent 1080x1600, video 720x1280: 1600/1280=1.25
		 * < 1080/720=1.5, so w=1600*720/1280=900, h=1600. Zero video sizes leave the layout
		 * unchanged.
		 */
		private void updateLayoutParams(MediaPlayer mp){
			int vw = mp.getVideoWidth();
			int vh = mp.getVideoHeight();
			if(vw > 0 && vh > 0){
				View vg = (View)mTextureView.getParent();
				int width = vg.getMeasuredWidth();
				int height = vg.getMeasuredHeight();
				int w,h;
				if(height / (float)vh < width / (float)vw){
					w = height * vw / vh;
					h = height;
				}else{
					w = width;
					h = width * vh / vw;
				}
				ViewGroup.LayoutParams lp = mTextureView.getLayoutParams();
				lp.width = w;
				lp.height = h;
				mTextureView.setLayoutParams(lp);
			}
		}
		
		@Override
		protected void onPlay(int resID) {
			if(mSurface != null){
				// A page prepared in advance starts here without reloading; if its prepare has not
				// finished, mPreparedResId is still 0 and a fresh player is built.
				if(mPreparedResId == resID && mMediaPlayer != null){
					try {
						mMediaPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					stop();
					
					mMediaPlayer = new MediaPlayer();
					doPlay(resID);
				}
			}else{
				mAvailablePlay = true;
			}
		}

		@Override
		public void stop() {
			// Clearing the id makes the next onPlay build a new player rather than call start on a
			// released one.
			mPreparedResId = 0;
			if(mMediaPlayer != null){
				try{
					mMediaPlayer.stop();
					mMediaPlayer.release();
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					mMediaPlayer = null;
				}
			}
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
				int height) {
			// Repeats any request deferred while no surface existed, with play taking priority
			// over prepare.
			mSurface = new Surface(surface);
			if(mAvailablePlay && mVi != null){
				play(mVi);
			}else if(mAvailablePrepare && mVi != null){
				preare(mVi);
			}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
			stop();
			if(mSurface != null){
				mSurface.release();
				mSurface = null;
			}
			// Returning true tells TextureView it may release the SurfaceTexture now that the
			// player and Surface are gone.
			return true;
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Clearing the id first makes onPlay(res2) build a new player even if res2 equals
			// res1.
			mPreparedResId = 0;
			super.onCompletion(mp);
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1,
				int arg2) {
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
	}
	
	private static class VideoViewVideoInterface extends VideoInterface{
		
		VideoView mVideoView;
		
		public VideoViewVideoInterface(VideoView vv) {
			mVideoView = vv;
		}
		
		@Override
		protected void onPlay(int resID) {
			// Registering this interface routes VideoView completions into the base loop logic.
			mVideoView.setOnCompletionListener(this);
			mVideoView.setVideoURI(buildRawUri(resID));
			mVideoView.start();
		}

		@Override
		public void stop() {
			mVideoView.stopPlayback();
		}

		/**
		 * Nothing is preloaded on this path, so off-screen pages stay blank until played.
		 */
		@Override
		protected void onPrepare(int resID) {
		}
		
	}

	/**
	 * res1 is played once, then res2 is looped.
	 */
	private static class VideoInfo{
		int res1,res2;

		public VideoInfo(int res1, int res2) {
			super();
			this.res1 = res1;
			this.res2 = res2;
		}
	}
}
