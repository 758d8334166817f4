/*
 * Intercepts activity launches so that opening a registered screen for a function with templates
 * first shows a template picker. A launch matches a registered class or any subclass of it. The
 * function id comes from a provider or the "fun_id" extra. If the function has templates, the
 * intent's extras are saved in a bundle, and a plugin on the launching activity starts the
 * template list. When a template is chosen, the plugin relaunches the original screen with the
 * template id, its name and a "template_choosed" flag, and the interceptor lets that second launch
 * through.
 */
package com.garbenor.waiqing.function.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.FileLogger;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.Map;

public class TemplateSelectLaunchIntercepter implements ActivityLaunchManager.LaunchIntercepter2{
	
	/**
	 * Extra key for a bundle of additional parameters that the template list adds to its request.
	 */
	public static final String Extra_TemplateExtParams = "template_ext_params";
	
	/**
	 * Maps a target activity class to an optional checker; a null checker means templates are
	 * always offered.
	 */
	private HashMap<Class<?>,LaunchSelectTemplateChecker> mLaunchSelectTempleteActivity;
	/**
	 * Created only when the first non-null provider is registered.
	 */
	private HashMap<Class<?>,FunIdProvider> mFunIdProviders;
	
	public TemplateSelectLaunchIntercepter(){
		mLaunchSelectTempleteActivity = new HashMap<Class<?>, TemplateSelectLaunchIntercepter.LaunchSelectTemplateChecker>();
	}
	
	public void registerLaunchSelectTemplateActivity(Class<?> clazz){
		mLaunchSelectTempleteActivity.put(clazz,null);
	}
	
	public void registerLaunchSelectTemplateActivity(Class<?> clazz,LaunchSelectTemplateChecker checker){
		mLaunchSelectTempleteActivity.put(clazz,checker);
	}
	
	/**
	 * Reuses any existing bundle, so repeated calls add up their parameters; a repeated name
	 * overwrites the earlier value.
	 */
	public void addTemplateListParam(Intent intent,String name,String value){
		Bundle bundle = intent.getBundleExtra(Extra_TemplateExtParams);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putString(name, value);
		intent.putExtra(Extra_TemplateExtParams, bundle);
	}
	
	public void registerFunIdProvider(Class<?> clazz,FunIdProvider fip){
		if(fip == null){
			return;
		}
		if(mFunIdProviders == null){
			mFunIdProviders = new HashMap<Class<?>, TemplateSelectLaunchIntercepter.FunIdProvider>();
		}
		mFunIdProviders.put(clazz, fip);
	}

	@Override
	public boolean onInterceptLaunchActivity(Intent intent, Activity launchFrom,int requestCode) {
		try {
			// An intent without an explicit component throws here; the exception is caught below
			// and the method returns false.
			Class<?> c = Class.forName(intent.getComponent().getClassName());
			// HashMap order is unspecified, so when several registered classes match, which one is
			// used is not fixed; only one match is handled, because of the break.
			for(Map.Entry<Class<?>, LaunchSelectTemplateChecker> pair : mLaunchSelectTempleteActivity.entrySet()){
				if(pair.getKey().isAssignableFrom(c)){
					FunIdProvider fip = mFunIdProviders == null ? null : mFunIdProviders.get(pair.getKey());
					String parentFunId = intent.getStringExtra("fun_id");
					// parentFunId always keeps the intent's own "fun_id", while funId may be
					// replaced by the provider's answer.
					String funId = fip == null ? intent.getStringExtra("fun_id") : fip.getFunId(intent, launchFrom);
					
					// Falls back to the id derived from the activity class and logs an error with
					// the call stack.
					if(TextUtils.isEmpty(funId)){
						funId = WQApplication.getFunIdByPackage(c);
						FileLogger.getInstance("error").log(new FileLogger.Record("launch fill activity no funId")
						.setPrintCallStack());
					}
					
					if(!TextUtils.isEmpty(funId)){
						// Set on the relaunch after a choice; without this check the picker would
						// open again on every relaunch.
						if(intent.getBooleanExtra("template_choosed", false)){
							return false;
						}
						FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(funId);
						if(fc.hasTemplate()){
							LaunchSelectTemplateChecker checker = pair.getValue();
							// A registered checker can veto the picker for this particular launch.
							if(checker == null || checker.onCheckLaunchSelectTemplate(intent, launchFrom)){
								Bundle bundle = new Bundle();
								bundle.putString("fun_id", funId);
								bundle.putString("parent_fun_id", parentFunId);
								bundle.putString("launch_activity", c.getName());
								bundle.putInt("requestcode", requestCode);
								Bundle datas = intent.getExtras();
								if(datas != null){
									// The Bundle copy constructor is shallow, so nested bundles
									// are replaced below with their own copies, keeping later
									// changes away from the original intent's bundles.
									Bundle dt = new Bundle(datas);
									for(String key : datas.keySet()){
										Object obj = datas.get(key);
										if(obj != null){
											if(obj instanceof Bundle){
												dt.putBundle(key, new Bundle((Bundle)obj));
											}
										}
									}
									bundle.putBundle("datas", dt);
								}
								if(launchFrom instanceof BaseActivity){
									// One list plugin is reused per launching activity; it is
									// created and registered on first use.
									TempletListActivityPlugin plugin = 
											WUtils.getSinglePlugin((BaseActivity)launchFrom, TempletListActivityPlugin.class);
									if(plugin == null){
										plugin = new TempletListActivityPlugin();
										((BaseActivity)launchFrom).registerPlugin(plugin);
									}
									plugin.launchTemplateList(bundle);
								}
								// Returning true reports the launch as intercepted; the target is
								// started later from the plugin's result handler.
								return true;
							}
						}
					}
					// Stops after the first matching class, even when that match did not
					// intercept.
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private static class TempletListActivityPlugin extends ActivityPlugin<BaseActivity>{

		/**
		 * Obtained when the plugin attaches, and used to recognize the list's result among the
		 * activity's results.
		 */
		private int mRequestCode;
		/**
		 * The launch bundle, kept so the original launch can be rebuilt when the result arrives.
		 */
		private Bundle mBundle;
		
		@Override
		protected void onAttachActivity(BaseActivity activity) {
			super.onAttachActivity(activity);
			mRequestCode = activity.generateRequestCode();
		}
		
		public void launchTemplateList(Bundle bundle){
			mBundle = bundle;
			Bundle datas = bundle.getBundle("datas");
			if(datas != null){
				// Lifts the extra parameters from the copied extras to the top level, where the
				// list activity reads them with getBundleExtra.
				Bundle extParams = datas.getBundle(Extra_TemplateExtParams);
				if(extParams != null){
					bundle.putBundle(Extra_TemplateExtParams, extParams);
				}
			}
			ActivityValueTransfer.addPluginClassName(bundle, TempletListActivityPlugin.class);
			Class<?> templateListClass = TempletListActivity.class;
			FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(bundle.getString("fun_id"));
			// The function's configuration may add intent values and name a different list
			// activity; without one, TempletListActivity is used.
			if(fc != null){
				fc.onInitLaunchTempletActivityIntent(bundle);
				templateListClass = fc.getTemplateListActivityClass();
			}
			SystemUtils.launchActivityForResult(mActivity, templateListClass, bundle, mRequestCode);
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(requestCode == mRequestCode && resultCode == Activity.RESULT_OK){
				DataContext dc = WUtils.getReturnDataContext(data);
				// An OK result without a data context is what the list returns when it found no
				// template, so a dialog tells the user there is none.
				if(dc == null){
					FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(mBundle.getString("fun_id"));
					mActivity.showYesNoDialog(R.string.ok, 0, WUtils.getString(R.string.templet_no_dialog_msg,fc.getShortName()), null);
				}else{
					try {
						Class<?> cls = Class.forName(mBundle.getString("launch_activity"));
						Bundle bundle = new Bundle();
						Bundle datas = mBundle.getBundle("datas");
						if(datas != null){
							bundle.putAll(datas);
						}
						// The chosen id is stored as a carried value in the new bundle, and the
						// flag below makes the interceptor pass this launch.
						mActivity.getInterface(TemplateActivityInterface.class)
							.setTemplateContext(bundle,dc.getId());
						bundle.putBoolean("template_choosed", true);
						ActivityValueTransfer.addContinueTransValue(bundle,"template_name", dc.showString);
						bundle.putString("fun_id", mBundle.getString("fun_id"));
						bundle.putString("parent_fun_id", mBundle.getString("parent_fun_id"));
						// Uses the request code of the original launch, so the launching activity
						// receives the target's result under the code it asked for.
						SystemUtils.launchActivityForResult(mActivity, cls, bundle, mBundle.getInt("requestcode"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public interface LaunchSelectTemplateChecker{
		public boolean onCheckLaunchSelectTemplate(Intent intent, Activity launchFrom);
	}
	
	public interface FunIdProvider{
		public String getFunId(Intent intent,Activity launchFrom);
	}
}
