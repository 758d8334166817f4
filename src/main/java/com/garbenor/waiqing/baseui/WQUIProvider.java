/*
 * Supplies app-wide UI hooks through one shared instance: plugin creators looked up by activity
 * class, cached wrappers around Resources, a custom layout inflater factory, and style and
 * tab-button creators that other code sets and reads. launchCameraPhoto clears the output file,
 * attaches a result-intercepting plugin to BaseActivity callers, and picks which camera app
 * receives the capture intent. That plugin bakes the EXIF rotation into the saved photo, then
 * either opens ChoosePhotoCameraActivity for a preview or recompresses the file in place. The
 * preview's result comes back to the plugin's onActivityResult, which compresses the chosen file
 * and calls the activity's handleCameraPhotoResult.
 */
package com.garbenor.waiqing.baseui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.core.XUIProvider;
import com.garbenor.im.IMConfigManager;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.FileUriPermissionCompat;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.choose.ChoosePhotoCameraActivity;
import com.garbenor.waiqing.activity.fun.FillActivityStyle;
import com.garbenor.waiqing.ui.a.customfields.LayoutInflateCustomTextFactory;
import com.garbenor.waiqing.ui.a.customfields.ResourcesWrapper;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapterImpl;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapterImplCreator;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapterImplVersion2;
import com.garbenor.waiqing.utils.WUtils;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class WQUIProvider extends XUIProvider{
	
	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way to reach it, so
	 * every registered creator and cached wrapper is shared across the app.
	 */
	private static WQUIProvider instance = new WQUIProvider();
	
	public static WQUIProvider getInstance(){
		return instance;
	}
	
	private WQUIProvider(){}
	
	/** Camera apps to skip when choosing which app handles the capture intent */
	private static String[] mOtherPaks = {"com.mt.mtxx.mtxx","com.vmt.lamppu","jp.naver.linecamera.android","com.devline.camviewer",
		"com.onemanwithcameralomochina","com.onemanwithcameralomo",
		"com.starvedia.mCamView",
		"com.nhn.android.ncamera",
		"cn.nubia.camera",
		"com.nuuo.platform.android","com.pipcameraqq.qqactivity",
		"com.wombatix.pxcam","my.beautyCamera",
		"cn.poco.BabyCamera",
		"my.PCamera",
		"com.qik.android",
		"com.tencent.qqpicshow",
		"com.csz.retricacameraplus",
		"com.seedonk.android.androidseedonk",
		"com.sonymobile.extras.liveware.extension.camera",
		"com.tencent.ibg.camera",
		"com.surem.sureeye",
		"com.alexvas.dvr",
		"com.tch.camera",
		"com.megapixel.jerry.trafficcam",
		"com.ucamera.ucamtablet",
		"com.covworks.uface",
		"com.androidillusion.videocamillusion",
		"com.gViewerX",
		"x.vije.cam",
		"object.xxcamera.client",
		"com.seedonk.android.androidisecurityplus",
		"me.airtake",
		"com.baidu.baiducamera",
		"info.eeebekej.ehejdlecebeked",
		"com.baidu.supercamera",
		"com.meitu.facefactory",
		"lightmeeter.com",
		"com.nemustech.ncam",
		"com.zihua.android.drivingRecords",
		"com.simpleton.android",
		"com.pipcamera.activity","com.by.butter.camera",
		"com.huotu.funnycamera",
		"com.netviewtech",
		"com.itoytoy.spycams",
		"com.linever.android.horrorcamera",
		"com.vee.beauty",
		"cenix.android.camerabooth",
		"Com.piviandco.agingbooth",
		"com.Elive",
		"com.tencent.zebra",
		"Com.seventeenmiles.sketch",
		"Com.ljezny.pencilcamera",
		"Com.joeware.android.gpulumera",
		"Com.ejnet.weathercamera",
		"Com.gypsii.activity",
		"Com.arcsoft.camera",
		"Com.cyberlink.youperfect",
		"Panorama.activity",
		"com.talunte.liveCamera",
		"Com.weico.plus",
		"Com.rcplatform.tattoo",
		"Com.km.utils.silentcamera",
		"Net.qtwn.android.camera",
		"Com.cvrt.cameralite",
		"Teaonly.droideye",
		"Com.yunmall.xigua",
		"Com.layar",
		"vStudio.Android.Camera360",
		"vStudio.Android.Camera360Olympics",
		"Com.gangyun.camerabox",
		"slide.cameraZoom.propspack",
		"com.NBT.camera.my",
		"com.solo.theme.camera360Font","Com.face.analysis.lpro",
		"Com.quvideo.xiaoying","Com.adroidzstrone.instantheartratehg","Com.ookapi.sencare",
		"Com.holiestar.newscamera","Com.almalence.night","Mobi.borken.android.nightvision",
		"Com.thundersoft.hz.selfportrait","Com.mhc.android","com.zecurisoft.mhc1109","Com.youku.paike",
		"com.insasofttech.GhostCam","Com.meitu.pomelo","Com.cfinc.decopic","obg1.FaceBlender",
		"Com.androidillusion.videocamillusionpro","Com.flavionet.android.camera.lite",
		"com.bh.android.ExpenseRecorder","kr.co.netcury","com.logitech.android","com.yeujfkflf.modke",
		"com.rongcai.show","com.meitu.meipaimv","com.meitu.meiyancamera","com.meitu.makeup",
		"com.arcnobi.opencam","com.tencent.qqcamera","com.meituzhushou.ui","com.allen.mpbase",
		"cn.menue.owncamera","com.um.youpai","com.softtiger.nicecamera","com.manboker.headportrait",
		"jp.gmo_media.decoproject","com.hs.app.screencam","com.vdcam.jtsst","com.gangyun.loverscamera",
		"com.renew.qukan","com.debaclesoftware.pano","HDcom.joyhd.procam","com.ucamera.ucam",
		"com.InstaDaily.Activity","com.arcsoft.arcnotezh","com.gmb.camarahd7",
		"com.forgottensystems.multicamerafree","com.gt.smartphone","com.ephemerald.cameraassistant",
		"com.zecurisoft.mhc","com.vtcreator.android360","com.yudo.sfera","vStudio.Android.Camera360Memento",
		"dennis.glowiszyn.dreid.picture.without.glasses","obg1.PhotafPro","com.siulun.Camera3D","com.aesalert",
		"com.moblynx.cameraics","photo.camera.appdolphin.artscamera","com.sambardeer.app.bananacamera",
		"com.commsource.beautyplus","com.tinypiece.android.cs","org.rgmhpjjt.hlkqju.prvrnv",
		"vStudio.Android.Fantasy","com.dama.camera2","com.dooblou.SECuRETLiveStreamBETA","com.perracolabs.cpd",
		"com.eyespyfx.acs","object.liou.client","com.cyworld.camera","com.mialte.deltacam",
		"com.dermandar.panorama","com.dermandar.panoramaf","com.easymobile.show","fr.xplod.focal",
		"ymst.android.fxcamera","com.turbo.ipcamera.client","com.moblynx.cameraicsplus",
		"com.july.hidecameratrial","com.instagram.android","si.modula.android.instantheartrate.tt",
		"com.ggxsoft.ipcamamlite","net.jbong.FFmpegBasic","com.dessoft.ipcamera","com.ivideon.client",
		"com.oss.goodcamera2","cn.com.vtion.www","com.tinypiece.android.mlc","com.pv610.photocomics",
		"eu.silentspycamera","com.snoweye.spycamera","com.ucamera.uspycam","com.almalence.opencam",
		"com.gocome.opencam","com.ventel.android.radardroid.lite","com.example.xiaoxianrou",
		"com.caiguda.hdwallpapersbeta"};
		
	
	/**
	 * Keyed by the wrapped Resources' hashCode; soft references let wrappers be reclaimed under
	 * memory pressure, after which createResources builds a new one.
	 */
	private SparseArray<SoftReference<ResourcesWrapper>> mMapIdToResource = new SparseArray<SoftReference<ResourcesWrapper>>();
	
	/**
	 * Filled by registerInterfaceCreator and read by the creator from getActivityInterfaceCreator;
	 * registering the same class twice replaces the earlier creator.
	 */
	private HashMap<Class<?>, Creator<ActivityBasePlugin,Class<?>>> mMapClsToInterfaceCreator = new HashMap<Class<?>, Creator<ActivityBasePlugin,Class<?>>>();
	
	public void registerInterfaceCreator(Class<?> cls,Creator<ActivityBasePlugin,Class<?>> creator){
		mMapClsToInterfaceCreator.put(cls, creator);
	}
	
	/**
	 * Stays null until setFindStyleCreator is called; no default is supplied here.
	 */
	private Creator<FindStyle, Void> mFindStyleCreator;
	
	public void setFindStyleCreator(Creator<FindStyle, Void> creator){
		mFindStyleCreator = creator;
	}
	
	public Creator<FindStyle, Void> getFindStyleCreator(){
		return mFindStyleCreator;
	}
	
	/**
	 * Stays null until setFillActivityStyleClass is called; no default is supplied here.
	 */
	private Class<? extends FillActivityStyle> mFillActivityStyleClass;
	
	public void setFillActivityStyleClass(Class<? extends FillActivityStyle> cls){
		mFillActivityStyleClass = cls;
	}
	
	public Class<? extends FillActivityStyle> getFillActivityStyleClass(){
		return mFillActivityStyleClass;
	}
	
	@Override
	public Creator<ActivityBasePlugin, Class<?>> getActivityInterfaceCreator() {
		// A new delegating creator is returned on each call, and it reads the map only when
		// createObject runs, so registrations made later still take effect; unregistered classes
		// yield null.
		return new Creator<ActivityBasePlugin, Class<?>>() {
			
			@Override
			public ActivityBasePlugin createObject(Class<?> data) {
				Creator<ActivityBasePlugin,Class<?>> creator = mMapClsToInterfaceCreator.get(data);
				if(creator != null){
					return creator.createObject(data);
				}
				return null;
			}
		};
	}
	
	@Override
	public Resources createResources(Resources res) {
		// Reuses one wrapper per Resources instance; a cleared soft reference is treated like a
		// miss, and the new wrapper overwrites the stale entry.
		int id = res.hashCode();
		SoftReference<ResourcesWrapper> sr = mMapIdToResource.get(id);
		ResourcesWrapper newres = sr == null ? null : sr.get();
		if(newres == null){
			newres = new ResourcesWrapper(res);
			mMapIdToResource.put(id, new SoftReference<ResourcesWrapper>(newres));
		}
		return newres;
	}
	
	@Override
	public LayoutInflater.Factory createLayoutInflateFactory(Activity activity) {
		return new LayoutInflateCustomTextFactory();
	}
	
	@Override
	public void launchCameraPhoto(final Activity activity,String savePath,int requestCode) {
		// Only a BaseActivity can host the result interceptor; the existing-plugin check keeps
		// repeated launches from registering it more than once.
		if(activity instanceof BaseActivity){
			BaseActivity ba = (BaseActivity)activity;
			if(WUtils.getSinglePlugin(ba, LaunchCameraPreviewActivityPlugin.class) == null){
				ba.registerPlugin(new LaunchCameraPreviewActivityPlugin());
			}
		}
		
		// Any earlier file at savePath is deleted and an empty one created so an old photo is not
		// taken for the new capture; failures are only logged and the launch goes on.
		File output = new File(savePath);
		if(output.exists()){
			if(!output.delete()){
				FileLogger.getInstance("error").log("delete temp camera file fail");
			}
		}
		if(!output.exists()){
			try {
				if(!output.createNewFile()){
					FileLogger.getInstance("error").log("create temp camera file fail");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The helper turns the file into a URI the camera app may write to, and the write-grant
		// flag is added to the intent for the same reason.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriPermissionCompat.adaptUriAndGrantPermission(activity,intent,new File(savePath)));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// Choice order: the first resolver whose package contains "com.android."; else the first
		// not in mOtherPaks; else the first resolver; with no resolvers, the superclass launcher.
		// Example: resolvers [com.tencent.qqcamera, a.b.cam] give no "com.android." match, the
		// first is in the skip list, so a.b.cam is started.
		List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
		if(list != null){
		
			boolean intent_system = false;//com.android.
			for (ResolveInfo resolve : list) {
				// A substring test, so a package containing "com.android." anywhere in its name
				// qualifies.
				if(resolve.activityInfo.packageName.contains("com.android.")){
					intent.setPackage(resolve.activityInfo.packageName);
					activity.startActivityForResult(intent, requestCode);
					intent_system = true;
					break;
				}
			}
			if(!intent_system){
				boolean sucess = false;
				for (ResolveInfo resolve : list) {
					boolean inPak = false;
					for(String pakName : mOtherPaks){
						if(pakName.equalsIgnoreCase(resolve.activityInfo.packageName)){
							inPak = true;
							break;
						}
					}
					if(!inPak){
						intent.setPackage(resolve.activityInfo.packageName);
						activity.startActivityForResult(intent, requestCode);
						sucess = true;
						break;
					}
				}
				// When every resolver is in the skip list, the first one is used anyway rather
				// than starting nothing.
				if(!sucess){
					if(list.size() > 0){
						intent.setPackage(list.get(0).activityInfo.packageName);
						activity.startActivityForResult(intent, requestCode);
					}else{
						super.launchCameraPhoto(activity, savePath, requestCode);
					}
				}
			}
		}else{
			super.launchCameraPhoto(activity, savePath, requestCode);
		}
	}
	
	/**
	 * Lets an activity turn off the preview screen (userPreview returning false) or take over
	 * compression of the chosen photo (onHandleCompress returning true skips the plugin's own
	 * compression).
	 */
	public interface LaunchCameraPreviewInterface{
		public boolean userPreview();
		public boolean onHandleCompress(String path,boolean original);
	}
	
	/**
	 * Attached by launchCameraPhoto. onInterceptCameraResult returns true only after it has
	 * launched the preview screen; in that case its onActivityResult later calls
	 * handleCameraPhotoResult. Every other path returns false.
	 */
	private static class LaunchCameraPreviewActivityPlugin extends ActivityPlugin<BaseActivity> 
			implements BaseActivity.CameraResultIntercepter{

		/**
		 * Request code for the preview activity, matched in onActivityResult to pick out its
		 * result.
		 */
		private int mPreviewRequestCode = 16000;
		
		@Override
		public boolean onInterceptCameraResult(int requestCode, int resultCode, Intent data) {
			// False is returned without touching the file for a non-OK result, crop mode, an
			// activity that declines preview, or a path that is not a bitmap file.
			if(resultCode == Activity.RESULT_OK){
				if(mActivity.isChoosePhotoCrop()){
					return false;
				}else{
					if(mActivity instanceof LaunchCameraPreviewInterface){
						if(!((LaunchCameraPreviewInterface)mActivity).userPreview()){
							return false;
						}
					}
					mActivity.setCompressPhoto(false);
					String path = mActivity.getCameraSaveFilePath();
					if(FileHelper.isBitmapFile(path)){
						// The full image is decoded, rotated by angle and written back to the same
						// path at quality 100. If decoding runs out of memory, handlePictureExif
						// with a 1200x1200 bound is used instead. If rotating runs out of memory,
						// the file is left as it was. In both cases the decoded bitmap is
						// recycled.
						int angle = SystemUtils.getPictureExifRotateAngle(path);
						if(angle != 0){
							 BitmapFactory.Options opts = new BitmapFactory.Options();
							 opts.inPurgeable = true;
							 try{
								 Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
								 if(bitmap != null){
									try{
										Bitmap newBitmap = SystemUtils.rotateBitmap(bitmap, angle);
										FileHelper.saveBitmapToFile(path, newBitmap, 100);
										newBitmap.recycle();
									}catch(OutOfMemoryError e){
										e.printStackTrace();
									}finally{
										bitmap.recycle();
									}
								 }else{
									 FileLogger.getInstance("error").log("WQUIProvider decodeFile Fail");
								 }
							 }catch(OutOfMemoryError e){
								 e.printStackTrace();
							 	 SystemUtils.handlePictureExif(path, path,1200 , 1200);
							 }
						}
						// The preview opens when the device is off Wi-Fi or the "camera_preview"
						// setting is on (default false), passing the file size and path. On Wi-Fi
						// with the setting off, the photo is recompressed here and false is
						// returned.
						if(!SystemUtils.isWifi(mActivity) || 
								IMConfigManager.getInstance().isNotify("camera_preview",false)){
							Bundle extras = new Bundle();
							File file = new File(path);
							extras.putLong("size", file.length());
							extras.putString("path", path);
							SystemUtils.launchActivityForResult(mActivity, ChoosePhotoCameraActivity.class, 
									extras, mPreviewRequestCode);
						}else{
							useOriginalPhoto(path);
							return false;
						}
						
						return true;
					}
					else{
						FileLogger.getInstance("error").log("WQUIProvider is not bmp");
					}
				}
			}
			return false;
		}
		
		/**
		 * Decodes a copy sampled toward 1200x1200 and writes it over the original path at quality
		 * 30. If decoding fails, the failure is only logged and the file stays as it was.
		 */
		private void useOriginalPhoto(String path){
			Bitmap compresBitmap = SystemUtils.decodeSampledBitmapFromFilePath(path, 1200, 1200);
			if(compresBitmap != null){
				FileHelper.saveBitmapToFile(path, compresBitmap, 30);
				compresBitmap.recycle();
			}else{
				FileLogger.getInstance("error").log("WQUIProvider decodeSampledBitmapFromFilePath Fail");
			}
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// "retry" relaunches the camera. Otherwise the returned path is compressed unless the
			// activity's onHandleCompress returns true: original uses useOriginalPhoto, and a
			// non-original photo is bounded by the screen width on both sides. An empty path skips
			// everything, including handleCameraPhotoResult.
			if(requestCode == mPreviewRequestCode && resultCode == Activity.RESULT_OK){
				if(data.getBooleanExtra("retry", false)){
					mActivity.launchCameraPhoto(false);
				}else{
					String path = data.getStringExtra("path");
					boolean original = data.getBooleanExtra("original", false);
					if(!TextUtils.isEmpty(path)){
						boolean handleCompress = true;
						if(mActivity instanceof LaunchCameraPreviewInterface){
							handleCompress = !((LaunchCameraPreviewInterface)mActivity).onHandleCompress(path,original);
						}
						if(handleCompress){
							if(original){
								useOriginalPhoto(path);
							}else{
								SystemUtils.compressBitmapFile(path, path, XApplication.getScreenWidth(), XApplication.getScreenWidth());
							}
						}
						mActivity.handleCameraPhotoResult(false);
					}
				}
			}
		}
	}
	

	private TabButtonAdapterImplCreator mTabButtonAdapterImplCreator;
	public void setTabButtonAdapterImplCreator(TabButtonAdapterImplCreator creator){
		mTabButtonAdapterImplCreator = creator;
	}
	public TabButtonAdapterImplCreator getTabButtonAdapterImplCreator(){
		// A default is created on first use: TabButtonAdapterImplVersion2 adapters with a 3dp
		// shadow. A creator set earlier through the setter takes precedence, and a later set
		// replaces the default.
		if(mTabButtonAdapterImplCreator == null){
			mTabButtonAdapterImplCreator = new TabButtonAdapterImplCreator() {
				
				@Override
				public TabButtonAdapterImpl onCreateTabButtonAdapter(Activity activity,
						HListView hlvTabs) {
					return new TabButtonAdapterImplVersion2(activity, hlvTabs);
				}

				@Override
				public int getTabButtonBgShadowHeight() {
					return WUtils.dipToPixel(3);
				}
			};
		}
		return mTabButtonAdapterImplCreator;
	}
}
