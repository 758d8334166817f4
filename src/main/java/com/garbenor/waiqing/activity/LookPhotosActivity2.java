package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.PicProtocol;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Pages through pictures, opening on the "pic" extra; a tap shows or hides the title, a long tap
 * offers to save the picture. The pictures come from the PicProvider (by default the "pics"
 * extra's urls).
 */
public class LookPhotosActivity2 extends BaseActivity implements ViewPager.OnPageChangeListener,ImageLoadingListener{
	
	private ViewPager mViewPager;
	private PicProvider mPicProvider;
	private PagerAdapter mAdapter;
	private boolean mUseLargeImage;
	private boolean mIsAutoHideTitle = true;
	private boolean mAddSaveBtn = true;
	
	/**
	 * The pictures shown.
	 */
	public static abstract class PicProvider{
		public abstract PicProtocol get(int position);
		
		public abstract int size();
		
		public abstract void replaceAll(Collection<?> items);
		
		public abstract boolean remove(String pic);
		
		public List<String> getAllPic(){
			List<String> pics = new ArrayList<String>();
			for(int i = 0;i < size();i++){
				pics.add(get(i).getPic());
			}
			return pics;
		}
	}
	
	/**
	 * Pictures given as a list of PicProtocols or urls.
	 */
	public static class SimpleProtocolProvider<T> extends PicProvider{
		private List<Object> mItems = new ArrayList<Object>();
		
		public SimpleProtocolProvider(Collection<T> items){
			replaceAll(items);
		}

		@Override
		public PicProtocol get(int position) {
			final Object item = mItems.get(position);
			if(item instanceof PicProtocol){
				return (PicProtocol)item;
			}
			return new UrlPic(String.valueOf(item));
		}

		@Override
		public int size() {
			return mItems.size();
		}

		@Override
		public void replaceAll(Collection<?> items) {
			mItems.clear();
			if(items != null){
				mItems.addAll(items);
			}
		}

		@Override
		public boolean remove(String pic) {
			for(int i = 0;i < size();i++){
				if(pic != null && pic.equals(get(i).getPic())){
					mItems.remove(i);
					return true;
				}
			}
			return false;
		}
	}
	
	private static class UrlPic implements PicProtocol,Serializable{
		private static final long serialVersionUID = 1L;
		
		private String mUrl;
		
		UrlPic(String url){
			mUrl = url;
		}
		
		@Override
		public String getPic() {
			return mUrl;
		}
	}
	
	public static void launch(Activity activity,String pic,ArrayList<String> pics){
		Intent intent = new Intent(activity, LookPhotosActivity2.class);
		intent.putExtra("pic", pic);
		intent.putExtra("pics", pics);
		activity.startActivity(intent);
	}
	
	public void setUseLargeImage(boolean use){
		mUseLargeImage = use;
	}
	
	public void setIsAutoHideTitle(boolean autoHide){
		mIsAutoHideTitle = autoHide;
	}
	
	public void setAddSaveBtn(boolean add){
		mAddSaveBtn = add;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPicProvider = onCreatePicProvider();
		mViewPager = new ViewPager(this);
		mViewPager.setId(R.id.vp);
		mViewPager.setBackgroundColor(Color.BLACK);
		addContentView(mViewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if(mRelativeLayoutTitle != null){
			((View) mRelativeLayoutTitle.getParent()).bringToFront(); // the screen holding the title bar, over the picture
		}
		mViewPager.setOnPageChangeListener(this);
		reload();
		if(mAddSaveBtn){
			addTextButtonInTitleRight(R.string.goods_picture_save_to_local);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
	}
	
	@SuppressWarnings("unchecked")
	protected PicProvider onCreatePicProvider(){
		ArrayList<String> pics = (ArrayList<String>)getIntent().getSerializableExtra("pics");
		return new SimpleProtocolProvider<String>(pics == null ? new ArrayList<String>() : pics);
	}
	
	public PicProvider getPicProvider(){
		return mPicProvider;
	}
	
	public ViewPager getViewPager(){
		return mViewPager;
	}
	
	/**
	 * Builds the pages again from the provider, staying on the current picture (or the "pic"
	 * extra the first time).
	 */
	public void reload(){
		int current = mAdapter == null ? -1 : mViewPager.getCurrentItem();
		mAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return mPicProvider.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(container.getContext());
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				String url = mPicProvider.get(position).getPic();
				onInitImageView(iv, position, url);
				container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return iv;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View)object);
			}
			
			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		};
		mViewPager.setAdapter(mAdapter);
		if(current < 0){
			String pic = getIntent().getStringExtra("pic");
			current = Math.max(0, mPicProvider.getAllPic().indexOf(pic));
		}
		if(current < mPicProvider.size()){
			mViewPager.setCurrentItem(current, false);
		}
		onPageSelected(mViewPager.getCurrentItem());
	}
	
	/**
	 * Whether the picture is loaded as it is rather than scaled by the image service.
	 */
	public boolean useOriginal(String url){
		return !mUseLargeImage;
	}
	
	/**
	 * The url the picture is loaded from.
	 */
	public String getLoadUrl(String url){
		if(useOriginal(url)){
			return url;
		}
		return WQApplication.getThumbUrl(url, XApplication.getScreenWidth(), XApplication.getScreenHeight());
	}
	
	public void onInitImageView(ImageView iv,int position,String url){
		XApplication.getImageLoader().displayImage(getLoadUrl(url), iv, this);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsAutoHideTitle && mRelativeLayoutTitle != null){
					mRelativeLayoutTitle.setVisibility(mRelativeLayoutTitle.getVisibility() == View.VISIBLE 
							? View.GONE : View.VISIBLE);
				}
			}
		});
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		int position = mViewPager.getCurrentItem();
		if(position < mPicProvider.size()){
			WUtils.savePictureToLocal(this, getLoadUrl(mPicProvider.get(position).getPic()));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * The title shows which picture of how many, e.g. "3/10".
	 */
	@Override
	public void onPageSelected(int position) {
		if(mTextViewTitle != null){
			mTextViewTitle.setText(mPicProvider.size() == 0 ? "" : (position + 1) + "/" + mPicProvider.size());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
