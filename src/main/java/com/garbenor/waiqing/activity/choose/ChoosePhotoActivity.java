package com.garbenor.waiqing.activity.choose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Chooses pictures of the phone: a grid of its pictures, newest first; a tap selects one (up to
 * "maxchoosecount", -1 no limit), a long tap previews it. OK returns the chosen paths as the
 * NameObjects of the "pics" extra (id and name the path), and "original" whether the originals
 * are wanted.
 */
public class ChoosePhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener{
	
	private static final int RequestCode_Preview = 1;
	
	private List<Pic> mPics = new ArrayList<Pic>();
	private ArrayList<Pic> mChoosePics = new ArrayList<Pic>();
	private int mMaxChooseCount;
	private PicAdapter mAdapter;
	private ChoosePhotoBottomBarActivityPlugin mBottomBar;
	
	/**
	 * A picture of the phone; equal by path.
	 */
	public static class Pic implements Serializable{
		private static final long serialVersionUID = 1L;
		
		public String path;
		public long size;
		
		public Pic(String path,long size){
			this.path = path;
			this.size = size;
		}
		
		@Override
		public boolean equals(Object o) {
			return o instanceof Pic && path != null && path.equals(((Pic)o).path);
		}
		
		@Override
		public int hashCode() {
			return path == null ? 0 : path.hashCode();
		}
	}
	
	public interface SelectProvider{
		public Collection<Pic> getAllSelectItem();
	}
	
	/**
	 * The bar under the pictures: the original-size switch, the number chosen and OK, which ends
	 * the choosing.
	 */
	public static class ChoosePhotoBottomBarActivityPlugin extends ActivityPlugin<BaseActivity>{
		
		private SelectProvider mSelectProvider;
		private boolean mOriginal;
		private boolean mCompressSize;
		private TextView mTextViewOriginal;
		private TextView mTextViewOK;
		
		public ChoosePhotoBottomBarActivityPlugin(SelectProvider provider){
			mSelectProvider = provider;
		}
		
		public ChoosePhotoBottomBarActivityPlugin setOriginal(boolean original){
			mOriginal = original;
			return this;
		}
		
		public ChoosePhotoBottomBarActivityPlugin setCompressSize(boolean compressSize){
			mCompressSize = compressSize;
			return this;
		}
		
		public boolean isOriginal(){
			return mOriginal;
		}
		
		@Override
		protected void onAttachActivity(BaseActivity activity) {
			super.onAttachActivity(activity);
			LinearLayout bar = new LinearLayout(activity);
			bar.setBackgroundColor(0xee222222);
			bar.setGravity(Gravity.CENTER_VERTICAL);
			int padding = SystemUtils.dipToPixel(activity, 12);
			bar.setPadding(padding, padding, padding, padding);
			mTextViewOriginal = new TextView(activity);
			mTextViewOriginal.setTextColor(Color.WHITE);
			mTextViewOriginal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOriginal = !mOriginal;
					handleSelectChanged();
				}
			});
			bar.addView(mTextViewOriginal, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			mTextViewOK = new TextView(activity);
			mTextViewOK.setTextColor(Color.WHITE);
			mTextViewOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishChoose();
				}
			});
			bar.addView(mTextViewOK);
			activity.addContentView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			handleSelectChanged();
		}
		
		public void handleSelectChanged(){
			Collection<Pic> pics = mSelectProvider.getAllSelectItem();
			int count = pics == null ? 0 : pics.size();
			long size = 0;
			if(pics != null){
				for(Pic p : pics){
					size += p.size;
				}
			}
			mTextViewOriginal.setText((mOriginal ? "\u25cf " : "\u25cb ") + mActivity.getString(R.string.original_photo) 
					+ (mOriginal && count > 0 ? " (" + formatSize(size) + ")" : ""));
			mTextViewOK.setText(mActivity.getString(R.string.ok) + (count > 0 ? "(" + count + ")" : ""));
			mTextViewOK.setEnabled(count > 0);
		}
		
		private void finishChoose(){
			ArrayList<NameObject> result = new ArrayList<NameObject>();
			Collection<Pic> pics = mSelectProvider.getAllSelectItem();
			if(pics != null){
				for(Pic p : pics){
					result.add(new NameObject(p.path, p.path));
				}
			}
			Intent data = new Intent();
			data.putExtra("pics", result);
			data.putExtra("original", mOriginal);
			data.putExtra("compress_size", mCompressSize);
			mActivity.setResult(Activity.RESULT_OK, data);
			mActivity.finish();
		}
	}
	
	/**
	 * The phone's pictures, newest first. Blocks: run off the main thread.
	 */
	public static List<Pic> loadPicsFromSystem(Context context){
		List<Pic> pics = new ArrayList<Pic>();
		Cursor cursor = null;
		try{
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE}, 
					null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			if(cursor != null){
				while(cursor.moveToNext()){
					pics.add(new Pic(cursor.getString(0), cursor.getLong(1)));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return pics;
	}
	
	/**
	 * A file size for people: "512B", "12.5K", "1.2M".
	 */
	public static String formatSize(long size){
		DecimalFormat df = new DecimalFormat("#.#");
		if(size < 1024){
			return size + "B";
		}else if(size < 1024 * 1024){
			return df.format(size / 1024.0) + "K";
		}
		return df.format(size / (1024.0 * 1024.0)) + "M";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMaxChooseCount = getIntent().getIntExtra("maxchoosecount", -1);
		
		GridView gv = new GridView(this);
		gv.setNumColumns(3);
		int space = SystemUtils.dipToPixel(this, 2);
		gv.setHorizontalSpacing(space);
		gv.setVerticalSpacing(space);
		gv.setPadding(0, 0, 0, SystemUtils.dipToPixel(this, 50));
		gv.setClipToPadding(false);
		gv.setAdapter(mAdapter = new PicAdapter());
		gv.setOnItemClickListener(this);
		gv.setOnItemLongClickListener(this);
		addContentView(gv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		registerPlugin(mBottomBar = new ChoosePhotoBottomBarActivityPlugin(new SelectProvider() {
			@Override
			public Collection<Pic> getAllSelectItem() {
				return mChoosePics;
			}
		}).setOriginal(getIntent().getBooleanExtra("original", false))
		.setCompressSize(getIntent().getBooleanExtra("compress_size", false)));
		
		showXProgressDialog();
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				final List<Pic> pics = loadPicsFromSystem(ChoosePhotoActivity.this);
				XApplication.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						dismissXProgressDialog();
						mPics = pics;
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.photo;
		ba.mAddBackButton = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Pic p = mPics.get(position);
		if(mChoosePics.contains(p)){
			mChoosePics.remove(p);
		}else if(mMaxChooseCount != -1 && mChoosePics.size() >= mMaxChooseCount){
			mToastManager.show(getString(R.string.toast_choose_pic_max_count, mMaxChooseCount));
			return;
		}else{
			mChoosePics.add(p);
		}
		mAdapter.notifyDataSetChanged();
		mBottomBar.handleSelectChanged();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ChoosePhotoPreviewActivity.class);
		intent.putExtras(ChoosePhotoPreviewActivity.buildLaunchBundle(null, mChoosePics, mMaxChooseCount, 
				mPics.get(position), mBottomBar.isOriginal()));
		startActivityForResult(intent, RequestCode_Preview);
		return true;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == RequestCode_Preview && resultCode == RESULT_OK && data != null){
			if(data.getBooleanExtra("is_select", false)){
				ArrayList<Pic> selects = (ArrayList<Pic>)data.getSerializableExtra("selects");
				if(selects != null){
					mChoosePics.clear();
					mChoosePics.addAll(selects);
					mAdapter.notifyDataSetChanged();
					mBottomBar.handleSelectChanged();
				}
			}else{
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
	
	private class PicAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mPics.size();
		}

		@Override
		public Object getItem(int position) {
			return mPics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout root = (FrameLayout)convertView;
			int size = XApplication.getScreenWidth() / 3;
			if(root == null){
				root = new FrameLayout(parent.getContext());
				ImageView iv = new ImageView(parent.getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				root.addView(iv, new FrameLayout.LayoutParams(size, size));
				ImageView ivCheck = new ImageView(parent.getContext());
				root.addView(ivCheck, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			}
			Pic p = mPics.get(position);
			XApplication.setBitmapFromFile((ImageView)root.getChildAt(0), p.path);
			((ImageView)root.getChildAt(1)).setImageResource(mChoosePics.contains(p) 
					? R.drawable.gen2_photo_check_s : R.drawable.gen2_photo_check);
			return root;
		}
	}
}
