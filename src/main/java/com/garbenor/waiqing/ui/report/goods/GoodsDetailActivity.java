/*
 * Shows one goods record as a pull-to-refresh list, topped by a swipeable picture header whose
 * background is a blurred, cross-faded copy of the current picture. A pull loads both
 * "/report/goodsinfo" and a settings request; the goods info handler fills the list sections and
 * mOrignalPics, and shows the picture header only if mIsShowPic is already true when goods info
 * arrives. Adding pictures runs launchChoosePhoto, then the chooser result, then the upload
 * plugin, then onUploadFinish, which pushes "/report/goods/edit" with the new URLs; the merged
 * list stashed under the "pics" tag is adopted when that edit succeeds. Tapping a picture opens
 * the photo viewer, and its result replaces mOrignalPics and rebuilds the header.
 */
package com.garbenor.waiqing.ui.report.goods;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.NameObject;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.bmp.XBitmapProvider;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PageIndicator;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.UploadFileHandler;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.choose.ChoosePhotoActivity;
import com.garbenor.waiqing.baseui.WQScreen;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.XUploadFileActivityPlugin;
import com.garbenor.waiqing.ui.a.common_modules.CommonUtils;
import com.garbenor.waiqing.ui.a.pulltorefresh.ParallaxPullDownActivityPlugin;
import com.garbenor.waiqing.ui.a.pulltorefresh.ParallaxXScreenViewParentProvider;
import com.garbenor.waiqing.ui.a.pulltorefresh.ParallaxXScreenViewTitleScrollPlugin;
import com.garbenor.waiqing.ui.a.pulltorefresh.SimplePullDownToRefreshPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.FastBlurHelper;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsDetailActivity extends PullToRefreshActivity
							implements UploadFileHandler.OnUploadListener,ParallaxPullDownActivityPlugin.ParallaxUIProvider,ViewPager.OnPageChangeListener{
	
	/**
	 * Id from the launching intent's "id" extra, sent as "id" in the add-pictures edit request.
	 */
	private String goodsId;
	//是否可以操作修改拍照
	private boolean is_can_edit;
	
	/**
	 * Upload plugin: isUploading blocks a new pick, and getUrl maps each local path to its
	 * uploaded URL in onUploadFinish.
	 */
	private XUploadFileActivityPlugin mUploadHelper ;
	private View mHeadView;
	private View mHeadAddPicView;
	private PageIndicator mPageIndicator;
	private ViewPager mViewPager;
	/**
	 * Holds its own copy of the picture list, so it sees changes only through setChoosePic.
	 */
	private GoodsImageInfoPagerAdapter mPicPagerAdapter;
	
	/**
	 * Request code for the photo chooser; onActivityResult uses it to tell the chooser's result
	 * from the viewer's.
	 */
	private final int REQUEST_CHOOSE_PHOTOS = 30000;
	
	/**
	 * Request code for the photo viewer, whose result carries the possibly changed picture list.
	 */
	private final int REQUEST_LOAD_PICS = 30001;

	/**
	 * Cap on pictures per goods; a pick may add at most this minus the current count.
	 */
	private final int PICTURE_TOTAL_NUM = 10;
	
	/**
	 * Current picture URLs: cleared and refilled on each goods info load, and replaced outright by
	 * the viewer result or a successful edit.
	 */
	private List<String> mOrignalPics = new ArrayList<String>();

	/**
	 * Distinct local paths from the latest pick, in pick order; onUploadFinish turns them into
	 * URLs.
	 */
	private List<String> mToUploadFilePath = new ArrayList<String>();
	
	private GoodsDetailAdapter mAdapter;
	private ParallaxPullDownActivityPlugin mParallaxPullDownPlugin;
	private BlankAdapter mHeadBackgroundAdapter;
	/**
	 * Set from the settings response; without it the picture header and edit controls stay hidden.
	 */
	private boolean mIsShowPic;
	/**
	 * Keeps the title "add pictures" button from being added again on each refresh.
	 */
	private boolean mIsTitleAddPicAdded;
	
	/**
	 * Blurred backgrounds keyed by picture URL; soft references let memory pressure drop them, and
	 * updateBg then builds them again.
	 */
	private Map<String, SoftReference<Bitmap>> mBlurBitmaps = new HashMap<String, SoftReference<Bitmap>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		goodsId = getIntent().getStringExtra("id");
		// Runners are registered here so the plugins below can push these event codes.
		mEventManager.registerEventRunner("/report/goodsinfo", 
				new SimpleGetListRunner("/report/goodsinfo",GoodsInfo.class));
		mEventManager.registerEventRunner("/report/goods/edit", 
				new SimpleRunner("/report/goods/edit"));
		
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin,mAdapter)
				.setLoadEventCode("/report/goodsinfo")
				.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)));
		// Every request built through the param plugin carries the goods id and the client-mode
		// flag.
		registerPlugin(new HttpParamActivityPlugin(){
			@Override
			public void onAddHttpParam(HashMap<String, String> param) {
				param.put("id", getIntent().getStringExtra("id"));
				param.put("is_client_mode", WUtils.booleanToHttpValue(GoodsActivity.isClientMode()));
			}
		});
		registerPlugin(mUploadHelper = new XUploadFileActivityPlugin(this));
		registerPlugin(new ParallaxXScreenViewTitleScrollPlugin(getViewTitle()));
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		// A non-empty "title" extra replaces the default goods detail title.
		String title = getIntent().getStringExtra("title");
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		if(TextUtils.isEmpty(title)){
			ba.mTitleTextStringId = R.string.goods_detail;
		}else{
			ba.mTitleText = title;
		}
	}
	
	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		// The parallax header starts hidden; updateHeadView shows it once pictures exist and the
		// setting allows them.
		registerPlugin(mParallaxPullDownPlugin = new ParallaxPullDownActivityPlugin(mPullToRefreshPlugin, this)
				.setParallaxViewParentProvider(new ParallaxXScreenViewParentProvider()));
		mParallaxPullDownPlugin.setShow(false);
		
		mEventManager.registerEventRunner( "/more/setting/get", new SimpleRunner("/more/setting/get"));
		// The settings request runs on each pull-down, next to the goods info load.
		registerPlugin(new SimplePullDownToRefreshPlugin("/more/setting/get", new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				if(event.isSuccess()){
					// Reads setting "4" from the response; goods info results handled afterwards
					// use this value.
					mIsShowPic = CommonUtils.getComSetting(event.findReturnParam(JSONObject.class), "4");
				}
			}
		}).setParamProvider(new SimplePullToRefreshPlugin.LoadEventParamProvider() {
			
			public Object buildLoadEventParam(SimplePullToRefreshPlugin from) {
				return CommonUtils.buildGoodsPicComSettingParams();
			}
		}));
	}
	
	public ListAdapter onCreateAdapter() {
		// Three sections: a 10dp spacer shown only while there is no picture header, the goods
		// info rows, and a 150dp footer.
		SectionAdapter secAdapter = new SectionAdapter();
		
		mHeadBackgroundAdapter = new BlankAdapter(WUtils.dipToPixel(10));
		mHeadBackgroundAdapter.setBackgroundColor(WUtils.getColor(R.color.statistic_bg));
		secAdapter.addSection(mHeadBackgroundAdapter);
		mHeadBackgroundAdapter.setIsShow(true);
		
		secAdapter.addSection(mAdapter = new GoodsDetailAdapter());
		BlankAdapter footAdapter = new BlankAdapter(WUtils.dipToPixel(150));
		footAdapter.setBackgroundColor(WUtils.getColor(R.color.statistic_bg));
		secAdapter.addSection(footAdapter);
		footAdapter.setIsShow(true);
		
		return secAdapter;
	}
	
	@Override
	public View onCreateView() {
		// Header view used by the parallax plugin: pager, page dots, back button and the in-header
		// add button.
		mHeadView = SystemUtils.inflate(this, R.layout.goods_detail_image_show);
		
		mViewPager = (ViewPager) mHeadView.findViewById(R.id.vp);
		mPageIndicator = (PageIndicator) mHeadView.findViewById(R.id.pi);
		mPageIndicator.setSelectColor(0xFF3988D7);
		mPageIndicator.setNormalColor(0xFFC4BDB3);
		mPageIndicator.setIndicatorSize(WUtils.dipToPixel(8));
		mPageIndicator.setIndicatorSpacing(WUtils.dipToPixel(4));
		
		// Built from the list as it is now, usually empty; setChoosePics refills it later.
		mPicPagerAdapter = new GoodsImageInfoPagerAdapter(mOrignalPics,this);
        mViewPager.setAdapter(mPicPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(1);
        
        mHeadView.findViewById(R.id.ivBackT).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
        mHeadAddPicView = mHeadView.findViewById(R.id.tvAddPic);
        // Stays hidden until a goods info load reports the goods as editable with pictures shown.
        mHeadAddPicView.setVisibility(View.GONE);
        mHeadAddPicView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchChoosePhoto();
			}
		});
		return mHeadView;
	}
	
	/**
	 * Moves the dots to the current picture and fades in its blurred background, either from the
	 * cache or from a background load; e.g. with 3 pictures and pager item 7, picture 1 is used.
	 */
	public void updateBg(){
		int pos = getCurrentItem();
		mPageIndicator.setPageCurrent(pos);
		
		final String pic = mOrignalPics.get(pos);
		SoftReference<Bitmap> bmpref = mBlurBitmaps.get(pic);
		
		Bitmap bmp = bmpref == null ? null : bmpref.get();
		if(bmp != null){
			setHeadViewBg(bmp);
		}else{
			// Decoding and blurring run off the UI thread; only the result is posted back.
			WQApplication.runOnBackground(new Runnable() {
				
				@SuppressLint("NewApi")
				@Override
				public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options();
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			            options.inMutable = true;
			        }
			        options.inPurgeable = true;
			        options.inInputShareable = true;
					// Memory and disk caching are turned off for this one-off load, and RGB_565
					// halves the memory per pixel compared with ARGB_8888.
					DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.cacheInMemory(false).cacheOnDisk(false)
					.decodingOptions(options)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
					
					// Loads the thumbnail at about half the screen width; the background only
					// needs to be blurred, not sharp.
					Bitmap bmp = XBitmapProvider.getImageLoader().loadImageSync(getThumbUrl(pic), 
							new ImageSize(XApplication.getScreenWidth() / 2, XApplication.getScreenWidth() / 2),
							displayOptions);
					
					// A failed load leaves the current background as it is.
					if(bmp == null){
						return;
					}
					// The blur gets a mutable copy of the decoded bitmap, with radius 16.
					final Bitmap blurBmp = FastBlurHelper.doBlur(bmp.copy(bmp.getConfig(), true), 16 ,false);
					
					WQApplication.runOnUIThread(new Runnable() {
						
						@Override
						public void run() {
							// The cache map is written only here on the UI thread, where updateBg
							// also reads it.
							mBlurBitmaps.put(pic, new SoftReference<Bitmap>(blurBmp));
							// The user may have swiped while this loaded, so the background is set
							// only if this picture is still current.
							if(TextUtils.equals(pic, mOrignalPics.get(getCurrentItem()))){
								setHeadViewBg(blurBmp);
							}
						}
					});
				}
			});
		}
	}
	
	/**
	 * Cross-fades over 800 ms from the old background to the new bitmap. When the old one is
	 * itself a transition, only its second layer is kept, so layers never nest. When there is no
	 * old background, it starts from a translucent gray.
	 */
	private void setHeadViewBg(Bitmap bmp){
		Drawable old = mHeadView.getBackground();
		if(old == null){
			old = new ColorDrawable(0x7F313131);
		}else if(old instanceof TransitionDrawable){
			old = ((TransitionDrawable)old).getDrawable(1);
		}
		TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
				old,new BitmapDrawable(getResources(), bmp)});
		WUtils.setViewBackground(mHeadView, transitionDrawable);
		transitionDrawable.startTransition(800);
	}
	
	@Override
	public void onPageSelected(int position) {
		updateBg();
	}
	
	@SuppressWarnings("unchecked")
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_CHOOSE_PHOTOS){
				// Each chosen item's id is a local file path.
				List<NameObject> namePath = (ArrayList<NameObject>)data.getSerializableExtra("pics");
				if(namePath.size() > 0){
					// Marks the pending edit as an addition of pictures.
					setIdTag("pic_type", "1");
					Collection<UploadFileHandler.FileInfo> fileInfos = new ArrayList<UploadFileHandler.FileInfo>();
					// Cleared so onUploadFinish handles only this pick's files.
					mToUploadFilePath.clear();
					for(NameObject no : namePath){
						String path = no.getId();
						// Duplicate paths are kept out of the path list; empty paths are also left
						// out of the upload set.
						if(!mToUploadFilePath.contains(path)){
							mToUploadFilePath.add(path);
						}
						if(!TextUtils.isEmpty(path)){
							fileInfos.add(new UploadFileHandler.FileInfo(path, "3"));
						}
					}
					mUploadHelper.setFileInfo(fileInfos);
					mUploadHelper.requestUpload();
				}
			}else if(requestCode == REQUEST_LOAD_PICS){
				// The viewer may have deleted pictures, so its list replaces the current one.
				mOrignalPics = (List<String>)data.getSerializableExtra("pics");
				updateHeadView();
			}
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		launchChoosePhoto();
	}
	
	private void launchChoosePhoto(){
		// A new pick is ignored while an upload is running.
		if(mUploadHelper.isUploading()){
			return;
		}
		
		// E.g. 7 existing pictures allow 3 more; at 10 or more, a toast is shown instead.
		int maxchoosecount = PICTURE_TOTAL_NUM - mOrignalPics.size();
		if(maxchoosecount <= 0){
			mToastManager.show(R.string.goods_info_a_good_can_upload_pics);
			return;
		}
		
		mToastManager.show(WUtils.getString(R.string.goods_add_max_photos_tips) + maxchoosecount + WUtils.getString(R.string.zhang));
		Bundle b = new Bundle();
		b.putInt("maxchoosecount", maxchoosecount);
		SystemUtils.launchActivityForResult(this, ChoosePhotoActivity.class, b, REQUEST_CHOOSE_PHOTOS);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode("/report/goodsinfo")){
			if(event.isSuccess()){
				// The list is rebuilt from the response's "pics" array; the rows themselves reach
				// mAdapter through the pull-to-refresh plugin.
				mOrignalPics.clear();
				JSONObject jsonObject = event.findReturnParam(JSONObject.class);
				JsonParseUtils.parseArrays(jsonObject, mOrignalPics, "pics", String.class);
				
				// Edit controls appear only when pictures are shown and the response's
				// "is_can_edit" is true.
				if(mIsShowPic){
					is_can_edit = WUtils.safeGetBoolean(jsonObject, "is_can_edit");
					if(is_can_edit){
						if(!mIsTitleAddPicAdded){
							mIsTitleAddPicAdded = true;
							WQScreen.setTitleRightTextButtonBg(addTextButtonInTitleRight(R.string.goods_add_pics), 
									getBaseScreen(), R.drawable.selector_btn2_h60_gray);
						}
						mHeadAddPicView.setVisibility(View.VISIBLE);
					}
				}
				updateHeadView();
			}
		}else if(event.isEventCode("/report/goods/edit")){
			if(event.isSuccess()){
				// The toast depends on the event's string param: "1" for added pictures, "2" for
				// deleted ones.
				String pic_type = event.findParam(String.class);
				if("1".equals(pic_type)){
					ToastManager.getInstance(this).show(R.string.goods_add_photos_success);
				}else if("2".equals(pic_type)){
					ToastManager.getInstance(this).show(R.string.goods_delete_photos_success);
				}
				// Takes the merged list stored by onUploadFinish and clears the tag; when there is
				// none, the current list stays.
				List<String> listTag = (List<String>)setIdTag("pics", null);
				if(listTag != null){
					mOrignalPics = listTag;
				}
				updateHeadView();
			}
		}
	}
	@SuppressWarnings("unchecked")
	private void updateHeadView(){
		// With no pictures, or pictures turned off, the parallax header hides and the 10dp spacer
		// shows instead.
		if(mOrignalPics.size() > 0 && mIsShowPic){
			mParallaxPullDownPlugin.setShow(true);
			mHeadBackgroundAdapter.setIsShow(false);
			setChoosePics(mOrignalPics);
		}else{
			mParallaxPullDownPlugin.setShow(false);
			mHeadBackgroundAdapter.setIsShow(true);
		}
	}
	
	/**
	 * Resetting the pager adapter to null and back makes the pager rebuild its pages from the new
	 * list. onPageSelected is then called by hand so the dots and background follow the current
	 * item, because no listener call is made for it. The dots show only for two or more pictures.
	 */
	public void setChoosePics(List<String> pics) { 
        mPageIndicator.setPageCount(pics.size());
        if(pics.size() > 1){
        	mPageIndicator.setVisibility(View.VISIBLE);
        }else{
        	mPageIndicator.setVisibility(View.GONE);
        }
        mPicPagerAdapter.setChoosePic(pics);
        mViewPager.setAdapter(null);
        mViewPager.setAdapter(mPicPagerAdapter);
        onPageSelected(mViewPager.getCurrentItem());
	}
	
	public int getCurrentItem(){
		// Maps the pager's virtual position onto the real list, e.g. item 7 of 3 pictures gives 7
		// % 3 = 1.
		return mViewPager.getCurrentItem() % mPicPagerAdapter.getRealCount();
	}
	
	@Override
	public void onUploadFinish() {
		//刷新新添加的图片
		JSONArray jsonArra = new JSONArray();
		Propertys propertys = new Propertys();
		List<String> pics = new ArrayList<String>(mOrignalPics);
		for(String path: mToUploadFilePath){
			// Each URL is taken from the helper and then removed from it, so paths from the next
			// upload start fresh.
			final String url = mUploadHelper.getUrl(path);
			pics.add(url);
			mUploadHelper.removeUrl(path);
			jsonArra.put(url);
		}
		
		propertys.put("id", goodsId);
		propertys.put("add_pics", jsonArra);
		HashMap<String, String> mapU = propertys.toMap();
		
		setIdTag("pics", pics);
		// The return value of this setIdTag call is passed as the edit event's param.
		pushEvent("/report/goods/edit", 
				  mapU ,setIdTag("pic_type", "0"));
	}
	
	@Override
	public View getChangeHeightView() {
		return null;
	}
	
	/**
	 * Thumbnails are requested square at full screen width.
	 */
	private String getThumbUrl(String url){
		return  WQApplication.getThumbUrl(url,
				  XApplication.getScreenWidth(), XApplication.getScreenWidth());
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}
	
	@SuppressLint("NewApi") 
	private class GoodsImageInfoPagerAdapter extends PagerAdapter{
		
		private BaseActivity mContext;
		private ArrayList<String> mChoosePics;
		
		public GoodsImageInfoPagerAdapter(List<String> choosePics,BaseActivity context){
			// The list is copied, so later changes to the caller's list do not reach the pager.
			mChoosePics = new ArrayList<String>(choosePics);
			mContext = context;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Virtual positions wrap onto the real list by modulo.
			View v = getView(position % getRealCount(), container);
			container.addView(v);
			return v;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		public int getRealCount(){
			return mChoosePics.size();
		}
		
		@Override
		public int getCount() {
			int count = getRealCount();
			// One picture gives one page, so it cannot be swiped; no pictures give no pages.
			return count > 1 ? 1000 : count;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		public void setChoosePic(List<String> choosePics) {
			mChoosePics.clear();
			mChoosePics.addAll(choosePics);
		}
		
		protected View getView(int position, ViewGroup parent){
			ImageView iv = new ImageView(mContext);
			final String picUrl = mChoosePics.get(position);
			XApplication.setBitmap(iv, getThumbUrl(picUrl), 0);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the viewer with this picture and the whole list; its result arrives
					// under REQUEST_LOAD_PICS.
					GoodsDetailLookPhotosActivity.lauch(mContext,goodsId,picUrl,mChoosePics,
							is_can_edit,REQUEST_LOAD_PICS);
				}
			});
			return iv;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page when its data changes.
			return PagerAdapter.POSITION_NONE;
		}
	}
	
	/**
	 * Row adapter for the goods info sections. The section titled with the goods_info string is
	 * laid out specially: its goods-name item becomes a large subtitle, and its explanation item
	 * is skipped when empty or else shown after a separator. Every other section gets a plain
	 * subtitle followed by its name and value rows.
	 */
	private static class GoodsDetailAdapter extends SetBaseAdapter<GoodsInfo>{
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.goods_detail_adapter);
			}
			
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			LinearLayout llPrices = (LinearLayout)holder.findView(R.id.llPrices);
			TextView subTitle = (TextView)holder.findView(R.id.subTitle);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)subTitle.getLayoutParams();
			GoodsInfo goodsInfo = (GoodsInfo)getItem(position);
			// Sections are matched by their localized title text, so the server's titles and names
			// must equal these string resources.
			if(goodsInfo.title.equals(WUtils.getString(R.string.goods_info))){
				llPrices.removeAllViews();
				for(Item item: goodsInfo.items){
					// The goods name is not added as a row; it fills the 75dp subtitle instead.
					if(item.name.equals(WUtils.getString(R.string.goods_name))){
						layoutParams.height = WUtils.dipToPixel(75);
						subTitle.setBackgroundResource(R.drawable.gen_list_withe);
						subTitle.setTextSize(18f);
						subTitle.setText(item.val);
						continue;
					}else if(item.name.equals(WUtils.getString(R.string.goods_explain))){
						//产品详情，为空不显示该条目
						if(TextUtils.isEmpty(item.val)){
							continue;
						}
						// Puts a separator above the explanation row.
						WUtils.inflate(parent.getContext(), R.layout.seperator_list_gray, llPrices);
					}
					RelativeLayout relativeLayout = (RelativeLayout)SystemUtils.inflate(parent.getContext(),
							R.layout.goods_adapter_price_item);
					TextView tvName = (TextView)relativeLayout.findViewById(R.id.tvName);
					TextView tvInfo = (TextView)relativeLayout.findViewById(R.id.tvInfo);
					tvName.setText(item.name);
					tvInfo.setText(item.val);
					// Items with flag 1 are shown in blue.
					if(item.flag == 1){
						SystemUtils.setTextColorResId(tvName, R.color.blue);
						SystemUtils.setTextColorResId(tvInfo, R.color.blue);
					}
					llPrices.addView(relativeLayout);
				}
			}else{
				// Other sections reset the subtitle's style, since a reused row may still have the
				// goods-info look.
				subTitle.setBackgroundColor(subTitle.getResources().getColor(R.color.statistic_bg));
				subTitle.setText(goodsInfo.title);
				layoutParams.height = WUtils.dipToPixel(60);
				subTitle.setLayoutParams(layoutParams);
				subTitle.setTextSize(16f);
				LinearLayout llPrice = (LinearLayout)holder.findView(R.id.llPrices);
				updatePrices(llPrice, goodsInfo.items);
			}
			return convertView;
		}
		
		/**
		 * Clears and rebuilds the name and value rows, so a reused row view keeps no old rows.
		 */
		public void updatePrices(LinearLayout llPrices,List<Item> prices){
			llPrices.removeAllViews();
			for(Item item: prices){
				RelativeLayout relativeLayout = (RelativeLayout)SystemUtils.inflate(llPrices.getContext(),
						R.layout.goods_adapter_price_item);
				TextView tvName = (TextView)relativeLayout.findViewById(R.id.tvName);
				TextView tvInfo = (TextView)relativeLayout.findViewById(R.id.tvInfo);
				tvName.setText(item.name);
				tvInfo.setText(item.val);
				if(item.flag == 1){
					SystemUtils.setTextColorResId(tvName, R.color.blue);
					SystemUtils.setTextColorResId(tvInfo, R.color.blue);
				}
				llPrices.addView(relativeLayout);
			}
		}
	}
	
	/**
	 * One list section parsed from the goods info response. Items default to an empty list, so a
	 * section without items draws no rows.
	 */
	private static class GoodsInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		String title;
		@JsonAnnotation(listItem=Item.class)
		List<Item> items = Collections.emptyList();
	}
	
	/**
	 * One name and value row; flag 1 highlights it in blue.
	 */
	private static class Item implements Serializable{
		private static final long serialVersionUID = 1L;
		int flag;
		String name;
		String val;
	}
}
