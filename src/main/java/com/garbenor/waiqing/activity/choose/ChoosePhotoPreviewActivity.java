/*
 * Pages through pictures in a ViewPager. A numbered badge in the title bar adds the current
 * picture to the shared selection list or removes it. The picture list comes from the launch
 * extras built by buildLaunchBundle; if it is missing or empty, it is loaded from the system on a
 * background thread and the UI is built afterwards on the UI thread. The selection list is read
 * live by the bottom-bar plugin through SelectProvider, so each change is followed by
 * handleSelectChanged. Pressing back returns the selection.
 */
package com.garbenor.waiqing.activity.choose;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.choose.ChoosePhotoActivity.ChoosePhotoBottomBarActivityPlugin;
import com.garbenor.waiqing.activity.choose.ChoosePhotoActivity.Pic;
import com.garbenor.waiqing.activity.choose.ChoosePhotoActivity.SelectProvider;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ChoosePhotoPreviewActivity extends BaseActivity{

	private ViewPager mViewPager;
	private MyPagerAdapter mPagerAdapter;
	
	private List<Pic> mChoosePics;
	private TextView mViewCheck;
	private int mMaxChooseCount;
	
	private ChoosePhotoBottomBarActivityPlugin mBottomBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// -1 means no limit on how many pictures can be chosen.
		mMaxChooseCount = getIntent().getIntExtra("maxchoosecount", -1);
		mViewCheck = (TextView) SystemUtils.inflate(this, R.layout.xlibrary_textview_titleright);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = getBaseScreen().getTitleRightTextButtonRightMargin();
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Clears any minimum height set by the inflated layout so the badge can centre vertically
		// in the title bar at its own size.
		mViewCheck.setMinimumHeight(0);
		mViewCheck.setMinHeight(0);
		mRelativeLayoutTitle.addView(mViewCheck,lp);
		mViewCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = mViewPager.getCurrentItem();
				// Guards against a page index beyond the adapter's list before reading the
				// picture.
				if(index < mPagerAdapter.mPics.size()){
					Pic p = mPagerAdapter.mPics.get(index);
					// Membership uses Pic.equals, so an equal Pic from another list counts as
					// already chosen.
					if(mChoosePics.indexOf(p) >= 0){
						mChoosePics.remove(p);
						mBottomBar.handleSelectChanged();
					}else if(mMaxChooseCount != -1 && mChoosePics.size() >= mMaxChooseCount){
						mToastManager.show(getString(R.string.toast_choose_pic_max_count, mMaxChooseCount));
					}else{
						mChoosePics.add(p);
						mBottomBar.handleSelectChanged();
					}
					// Redraws the badge because its number is the picture's position in the
					// selection, which changes on add or remove.
					updateCheckView(index);
				}
			}
		});
		
		mViewPager = (ViewPager) findViewById(R.id.vp);
		
		mChoosePics = (List<Pic>) getIntent().getSerializableExtra("choose_pics");
		List<Pic> pics = (List<Pic>) getIntent().getSerializableExtra("pics");
		// buildLaunchBundle omits "pics" when its collection is empty, which leads here. The
		// progress dialog stays up until the background load has posted initUI back to the UI
		// thread.
		if(WUtils.isCollectionEmpty(pics)){
			showXProgressDialog();
			WQApplication.runOnBackground(new Runnable() {
				
				@Override
				public void run() {
					final List<Pic> pics = ChoosePhotoActivity.loadPicsFromSystem(ChoosePhotoPreviewActivity.this);
					WQApplication.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							dismissXProgressDialog();
							initUI(pics);
						}
					});
				}
			});
			
		}else{
			initUI(pics);
		}
		
		// buildLaunchBundle never sets "compress_size", so it is false unless the launcher adds it
		// separately.
		boolean compressSize = getIntent().getBooleanExtra("compress_size", false);
		registerPlugin(mBottomBar = new ChoosePhotoBottomBarActivityPlugin(new SelectProvider() {
			
			@Override
			public Collection<Pic> getAllSelectItem() {
				return mChoosePics;
			}
		}).setOriginal(getIntent().getBooleanExtra("original", false))
		.setCompressSize(compressSize));
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.choose_photo_preview_activity;
	}
	
	/**
	 * Builds the extras this activity reads. The collections are copied into ArrayLists so they
	 * can be stored as Serializable. "pics" is omitted when empty, so the activity loads the
	 * system pictures itself, and "init_select" is omitted when null, so paging starts at the
	 * first picture.
	 */
	static Bundle buildLaunchBundle(Collection<Pic> allpics, Collection<Pic> chooses,
			int maxChooseCount,Pic initSelect,boolean original){
		Bundle bundle = new Bundle();
		if(!WUtils.isCollectionEmpty(allpics)){
			bundle.putSerializable("pics", new ArrayList<>(allpics));
		}
		bundle.putInt("maxchoosecount", maxChooseCount);
		bundle.putBoolean("original", original);
		bundle.putSerializable("choose_pics", new ArrayList<>(chooses));
		if(initSelect != null){
			bundle.putSerializable("init_select", initSelect);
		}
		return bundle;
	}
	
	private void initUI(List<Pic> pics){
		ViewPager vp = mViewPager;
		Pic initSelect = (Pic) getIntent().getSerializableExtra("init_select");
		mPagerAdapter = new MyPagerAdapter(pics);
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				updateCheckView(position);
				updateTitle(position);
			}
		});
		vp.setAdapter(mPagerAdapter);
		int initIndex = 0;
		if(initSelect != null){
			// The initial picture is found by equality in the list; if it is not found, paging
			// starts at 0.
			initIndex = pics.indexOf(initSelect);
			if(initIndex < 0){
				initIndex = 0;
			}
		}
		// The title and badge are set directly for the starting page, and setCurrentItem is called
		// only for pages after the first. Without animation it moves straight there, and the page
		// listener refreshes them for that page.
		updateTitle(initIndex);
		updateCheckView(initIndex);
		if(initIndex > 0){
			mViewPager.setCurrentItem(initIndex,false);
		}
	}
	
	/**
	 * The badge shows the picture's 1-based place in the selection. For example, the third chosen
	 * picture shows "3"; an unchosen picture shows the empty check background.
	 */
	private void updateCheckView(int index){
		if(index < mPagerAdapter.mPics.size()){
			Pic p = mPagerAdapter.mPics.get(index);
			int chooseIndex = mChoosePics.indexOf(p);
			if(chooseIndex >= 0){
				mViewCheck.setText(String.valueOf(chooseIndex + 1));
				mViewCheck.setBackgroundResource(R.drawable.gen2_photo_check_s);
			}else{
				mViewCheck.setText(null);
				mViewCheck.setBackgroundResource(R.drawable.gen2_photo_check);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back always returns RESULT_OK with "is_select" and a copy of the current selection, so
		// leaving by back still delivers the changes made here.
		Intent data = new Intent();
		data.putExtra("is_select", true);
		data.putExtra("selects", new ArrayList<Pic>(mChoosePics));
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}

	private void updateTitle(int index){
		// Shows the 1-based position over the total, for example "3/10" on the third of ten pages.
		mTextViewTitle.setText((index + 1) + "/" + mPagerAdapter.getCount());
	}
	
	private class MyPagerAdapter extends CommonPagerAdapter{
		
		private List<Pic> mPics;
		
		public MyPagerAdapter(List<Pic> list){
			mPics = list;
		}
		
		@Override
		public int getCount() {
			return mPics.size();
		}

		@Override
		protected View getView(View convertView, int position, ViewGroup parent) {
			// Builds a new PhotoView for every page instead of reusing convertView, and loads the
			// image from the picture's path.
			PhotoView iv = new PhotoView(parent.getContext());
			XApplication.setBitmap(iv, mPics.get(position).path, 0);
			return iv;
		}
	}
}
