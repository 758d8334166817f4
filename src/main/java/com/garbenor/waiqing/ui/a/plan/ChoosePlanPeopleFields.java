/*
 * Form field for the person a plan is for; it writes the chosen DataContext to the uid HTTP value.
 * The default comes from the uid and uname intent extras, except that plan type 3 forces the local
 * IM user. If that user ends up as the default, the field is built read-only with an empty view
 * and no picker. Otherwise it opens a picker class, chosen by plan type unless setLaunchClass set
 * one, passing the supplied bundle.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.choose.SubordinateActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.ViewTypeUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.EmptyViewProvider;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class ChoosePlanPeopleFields extends FieldsItem{
	
	private Bundle mBundle;
	private Class<? extends Activity> mLaunchClass;
	
	public ChoosePlanPeopleFields(String id,Bundle bundle){
		super(id);
		mBundle = bundle;
		setFillInfoBuilder(new FillActivity.FillInfoBuilder().changeColorByCanEmpty(false));
	}
	
	public ChoosePlanPeopleFields setLaunchClass(Class<? extends Activity> launchClass){
		mLaunchClass = launchClass;
		return this;
	}

	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter infoitemadapter) {
		String uid = activity.getIntent().getStringExtra("uid");
		
		activity.addIgoneDraftId(getId());
		if(TextUtils.isEmpty(getName())){
			setName(activity.getString(R.string.visit_man));
		}
		int planType = WUtils.getPlanType(activity);
		boolean isTraceTrace = 3 == planType;
		if(isTraceTrace){
			uid = IMKernel.getLocalUser();
		}
		DataContext defaultData = null;
		if(!TextUtils.isEmpty(uid)){
			String name = activity.getIntent().getStringExtra("uname");
			if(TextUtils.isEmpty(name)){
				// With no uname extra, the uid itself is shown as the name.
				name = uid;
			}
			defaultData = new DataContext(uid, name);
			if(IMKernel.isLocalUser(uid) && isTraceTrace){
				new FillActivity.FillItemBuilder(InfoItemAdapter.InfoItem.build(getId()).setCanFill(false).viewProvider(new EmptyViewProvider()))
				.httpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider("uid"))
				.defaultFindResult(defaultData)
				.build(infoitemadapter, activity);
				return;
			}
		}
		
		// The picker and bundle are resolved only on the first build without an explicit launch
		// class; later builds reuse the stored mLaunchClass and mBundle.
		if(mLaunchClass == null){
			if(ViewTypeUtils.needAllLookType(planType)){
				mLaunchClass = OrgActivity.class;
			}else{
				mLaunchClass = SubordinateActivity.class;
				if(mBundle == null){
					mBundle = new Bundle();
				}
				mBundle.putBoolean("isadd", true);
			}
			// Covers the OrgActivity branch, which does not create a bundle.
			if(mBundle == null){
				mBundle = new Bundle();
			}
			
			//添加默认输入传递插件
        	ActivityValueTransfer.addHttpMapValue(mBundle, "auth_type", 5);
			ActivityValueTransfer.addPluginClassName(mBundle, InputHttpValueActivityPlugin.class);
		}
		// The field can be filled only when the activity is not in modify mode.
		new FillActivity.FillItemBuilder(buildInfoItem(activity.getItemUIType()).setCanFill(!activity.isModify()),getFillInfoBuilder())
		.launchProvider(new FillActivity.LaunchActivityInfoItemLaunchProvider(mLaunchClass)
				.setBundle(WUtils.buildChooseBundle(mBundle, false)))
		.defaultFindResult(defaultData)
		.httpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider("uid"))
		.build(infoitemadapter, activity);
	}

}
