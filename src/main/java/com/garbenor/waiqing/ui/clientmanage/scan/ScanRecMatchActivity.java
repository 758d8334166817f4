/*
 * Shows a fill form of client name, location and contact details, each either typed or chosen from
 * a sorted list of candidate strings. The launching intent passes that list under CONSTANTS_DATA,
 * and onCreate sorts it before the base class is created. onAddFieldsItem adds the top-level items
 * and a contact group whose sub-fields come from onBuildFillItems; each item carries its own
 * ChooseContentFillHandler over the same list. The back view finishes without a result. The next
 * view gathers the shown text of every known field into a map keyed by field id and returns it
 * with RESULT_OK under default_values.
 */
package com.garbenor.waiqing.ui.clientmanage.scan;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.baseui.TranslucentStatusBarManager;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.build.BaseFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.group.SubFieldsItemProvider;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ScanRecMatchActivity extends FillActivity implements SubFieldsItemProvider,View.OnClickListener{
	
	/**
	 * Intent extra key for the candidate strings, read here and also used by
	 * ChooseContentFillHandler when it launches the chooser.
	 */
	public static final String CONSTANTS_DATA = "clientmanage_scan_data";
	@ViewInject(idString="llv")
	LinearListView mLinearListView;
	@ViewInject(idString="ivBack")
	ImageView mImageViewBack;
	@ViewInject(idString="tvNext")
	TextView mTextViewNext;
	
	/**
	 * Replaced in onCreate by the intent's list; every handler receives this same reference
	 * through setContentList.
	 */
	private ArrayList<String> mMatchList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class already sees it during its own creation.
		mReadDraft = false;
		// The intent must carry a list under CONSTANTS_DATA, which is sorted in place, e.g.
		// ["b","a"] is offered as a, b. This happens before super.onCreate so any fields built
		// there already get the sorted list.
		mMatchList = getIntent().getStringArrayListExtra(CONSTANTS_DATA);
		Collections.sort(mMatchList);
		
		super.onCreate(savedInstanceState);
		TranslucentStatusBarManager.getInstance(this).setStatusBarColor(-2);
		// Injected views stay null until this runs after super.onCreate, so the click listeners
		// can only be attached afterwards.
		FinalActivity.initInjectedView(this);
		mImageViewBack.setOnClickListener(this);
		mTextViewNext.setOnClickListener(this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.clientmanage_scan_match_info;
		ba.mActivityLayoutId = R.layout.clientmanage_activity_scan_rec_match;
		// The standard title bar is off; back and next are the layout's own ivBack and tvNext
		// views.
		ba.mHasTitle = false;
	}

	@Override
	protected void onAddFieldsItem() {
		// Custom fields are routed through RecFieldsBuilder, which in fill mode keeps only the
		// name and location ones.
		RecFieldsBuilder fieldsBuilder = new RecFieldsBuilder(this, mSectionAdapter);
		setUseCustomFields(fieldsBuilder);
		// Client name reads its value under company, and setDataAndReturn stores it under company
		// as well. Each item gets its own handler instance, but all handlers share mMatchList.
		new SimpleFieldsItem("name",R.string.clientmanage_client_name)
			.setValuesDataContextCreator(new SimpleValuesDataContextCreator("company"))
			.setCanEmpty(true)
			.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().arrowResId(R.drawable.gen2_arrow_blue))
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder().changeColorByCanEmpty(false)
					.idPlugin(new ChooseContentFillHandler().setContentList(mMatchList)).canEmpty(true))
			.setUseEdit()
			.addToBuild(this);
		

		new SimpleFieldsItem("location",R.string.location)
		.setValuesDataContextCreator(new SimpleValuesDataContextCreator("location"))
		.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().arrowResId(R.drawable.gen2_arrow_blue))
		.setFillInfoBuilder(new FillActivity.FillInfoBuilder().changeColorByCanEmpty(false)
				.idPlugin(new ChooseContentFillHandler().setContentList(mMatchList)).canEmpty(true))
		.setUseEdit()
		.addToBuild(this);
		
		// Contact group; this activity is the sub-item provider, so its onBuildFillItems supplies
		// the contact fields.
		new SubScanFieldsItem("contact_json", this)
		.addToBuild(this);
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.FillVersion2;
	}
	
	/**
	 * Static because the static RecFieldsBuilder calls it; in fill mode only custom fields with id
	 * name or location are kept.
	 */
	private static boolean isUsefulFields(String fieldsId){
		//加自定义字段
		return fieldsId.equals("name") || fieldsId.equals("location");
	}

	@Override
	public void onBuildFillItems(FieldsBuildHandler.FieldsBuilder fb) {
		//contact_json用的接口 对应的属性名
		new SimpleFieldsItem("name",R.string.clientmanage_scan_client_contact_name)
			.setSimpleHttpValueProvider("")
			.setSimpleValuesDataContextCreator()
			.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().arrowResId(R.drawable.gen2_arrow_blue))
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder().changeColorByCanEmpty(false)
					.idPlugin(new ChooseContentFillHandler().setContentList(mMatchList)).canEmpty(true))
			.setCanEmpty(true)
			.setUseEdit()
			.addToBuild(fb);

		new SimpleFieldsItem("position",R.string.post)
			.setSimpleValuesDataContextCreator()
			.setSimpleHttpValueProvider("")
			.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().arrowResId(R.drawable.gen2_arrow_blue))
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder().changeColorByCanEmpty(false)
					.idPlugin(new ChooseContentFillHandler().setContentList(mMatchList)).canEmpty(true))
			.setCanEmpty(true)
			.setUseEdit()
			.addToBuild(fb);
		
		// Mobile and landline fields both use the phone input type.
		new SimpleFieldsItem("cellphone",R.string.clientmanage_scan_client_contact_phone)
			.setSimpleValuesDataContextCreator()
			.setSimpleHttpValueProvider("")
			.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().arrowResId(R.drawable.gen2_arrow_blue))
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder().changeColorByCanEmpty(false)
					.idPlugin(new ChooseContentFillHandler().setContentList(mMatchList)).canEmpty(true))
			.setUseEdit(InputType.TYPE_CLASS_PHONE)
			.setCanEmpty(true)
			.addToBuild(fb);
		
		new SimpleFieldsItem("telephone",R.string.clientmanage_scan_client_contact_tel)
		.setSimpleValuesDataContextCreator()
		.setSimpleHttpValueProvider("")
		.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().arrowResId(R.drawable.gen2_arrow_blue))
		.setFillInfoBuilder(new FillActivity.FillInfoBuilder().changeColorByCanEmpty(false)
				.idPlugin(new ChooseContentFillHandler().setContentList(mMatchList)).canEmpty(true))
		.setUseEdit(InputType.TYPE_CLASS_PHONE)
		.setCanEmpty(true)
		.addToBuild(fb);
		
		// Uses a literal label instead of a resource, with numeric input.
		new SimpleFieldsItem("qq","QQ")
			.setSimpleValuesDataContextCreator()
			.setSimpleHttpValueProvider("")
			.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().arrowResId(R.drawable.gen2_arrow_blue))
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder().changeColorByCanEmpty(false)
					.idPlugin(new ChooseContentFillHandler().setContentList(mMatchList)).canEmpty(true))
			.setUseEdit(InputType.TYPE_CLASS_NUMBER)
			.setCanEmpty(true)
			.addToBuild(fb);
		
		// The item id is mail, but the value is read and sent under email, which setDataAndReturn
		// mirrors.
		new SimpleFieldsItem("mail",R.string.email)
			.setHttpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider("email").setEmptyDefaultValue(""))
			.setValuesDataContextCreator(new SimpleValuesDataContextCreator("email"))
			.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().arrowResId(R.drawable.gen2_arrow_blue))
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder().changeColorByCanEmpty(false)
					.idPlugin(new ChooseContentFillHandler().setContentList(mMatchList)).canEmpty(true))
			.setCanEmpty(true)
			.setUseEdit(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
			.addToBuild(fb);
		
		new SimpleFieldsItem("weixin",R.string.weixin)
			.setSimpleValuesDataContextCreator()
			.setSimpleHttpValueProvider("")
			.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().arrowResId(R.drawable.gen2_arrow_blue))
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder().changeColorByCanEmpty(false)
					.idPlugin(new ChooseContentFillHandler().setContentList(mMatchList)).canEmpty(true))
			.setCanEmpty(true)
			.setUseEdit()
			.addToBuild(fb);
	}
	
	/**
	 * Whitelist of top-level ids and contact_json- prefixed sub-field ids that setDataAndReturn
	 * copies. Both qq spellings are accepted, and each keeps its own case as the output key.
	 */
	private boolean isUsefullSubFields(String fieldsId){
		return fieldsId.equals("name") || fieldsId.equals("location") || fieldsId.equals("contact_json-name")
				|| fieldsId.equals("contact_json-cellphone")|| fieldsId.equals("contact_json-telephone")
				|| fieldsId.equals("contact_json-position") || fieldsId.equals("contact_json-mail")
				|| fieldsId.equals("contact_json-qq") 
				|| fieldsId.equals("contact_json-QQ") || fieldsId.equals("contact_json-weixin");
	}

	@Override
	public void onBuildDetailItems(FieldsBuildHandler.FieldsBuilder fb) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.ivBack){
			finish();
		}else if(id == R.id.tvNext){
			setDataAndReturn();
		}
	}
	
	/**
	 * Walks every fields item and skips ids outside the whitelist or without a data context. Each
	 * shown string goes into a fresh Propertys under its output key. For example, a location item
	 * showing "X" yields mValues["location"] = {location: X]. The map is returned under
	 * default_values with RESULT_OK; with no fields at all nothing is returned and the activity
	 * stays open.
	 */
	private void setDataAndReturn(){
		Collection<FieldsItem> items  = getAllFieldsItem();
		if(!WUtils.isCollectionEmpty(items)){
			HashMap<String, Propertys> mValues = new HashMap<String, Propertys>();
			for(FieldsItem item : items){
				String fieldsId = item.getId();
				if(!isUsefullSubFields(fieldsId)){
					continue;
				}
				Propertys propertys = new Propertys();
				
				DataContext context = getDataContext(fieldsId);
				if(context == null){
					continue;
				}
				// Map keys stay the field ids; only the inner key changes, from name to company
				// and from mail to email.
				if("name".equals(fieldsId)){
					propertys.put("company", context.showString);
					mValues.put("name", propertys);
				}else if("location".equals(fieldsId)){
					propertys.put("location", context.showString);
					mValues.put("location", propertys);
				}else if("contact_json-name".equals(fieldsId)){
					propertys.put("name", context.showString);
					mValues.put("contact_json-name", propertys);
				}else if("contact_json-cellphone".equals(fieldsId)){
					propertys.put("cellphone", context.showString);
					mValues.put("contact_json-cellphone", propertys);
				}else if("contact_json-telephone".equals(fieldsId)){
					propertys.put("telephone", context.showString);
					mValues.put("contact_json-telephone", propertys);
				}else if("contact_json-position".equals(fieldsId)){
					propertys.put("position", context.showString);
					mValues.put("contact_json-position", propertys);
				}else if("contact_json-mail".equals(fieldsId)){
					propertys.put("email", context.showString);
					mValues.put("contact_json-mail", propertys);
				}else if("contact_json-qq".equals(fieldsId)){
					propertys.put("qq", context.showString);
					mValues.put("contact_json-qq", propertys);
				}else if("contact_json-QQ".equals(fieldsId)){
					propertys.put("QQ", context.showString);
					mValues.put("contact_json-QQ", propertys);
				}else if("contact_json-weixin".equals(fieldsId)){
					propertys.put("weixin", context.showString);
					mValues.put("contact_json-weixin", propertys);
				}
			}
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("default_values", mValues);
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	/**
	 * Fields builder whose custom-field handling depends on whether the activity is filling;
	 * outside fill mode every custom field is built as an item.
	 */
	static class RecFieldsBuilder extends BaseFieldsBuilder{
		
		/**
		 * Defaults to false, in which case non-fill custom items are built without copying their
		 * value from the custom field definition.
		 */
		private boolean mIsSetValueWhenAddCustomFields;
		
		public RecFieldsBuilder(FieldsBaseActivity activity, SectionAdapter sectionAdapter) {
			super(activity, sectionAdapter);
		}
		
		public RecFieldsBuilder setIsSetValueWhenAddCustomFields(boolean set){
			mIsSetValueWhenAddCustomFields = set;
			return this;
		}

		@Override
		public void onAddCustomFields(FieldsBuildHandler fieldsBuildHandler,
				CustomFields cf, String id) {
			// In fill mode, custom fields other than name and location are dropped.
			if(getActivity().isFill()){
				if (isUsefulFields(id)) {
					CustomFieldsManager.getInstance().addCustomFields(
							(FillActivity) getActivity(), getWaitBuildInfoItemAdapter(),
							cf, id);
				}
				
			}else{
				FieldsItem fi = CustomFieldsManager.getInstance().createCustomFieldsItem(
						cf, id);
				getActivity().onBuildFieldsItem(fi, getWaitBuildInfoItemAdapter());
				
				if(mIsSetValueWhenAddCustomFields){
					fi.updateFieldsItemValue(getActivity(), cf);
				}
			}
		}
	
	}
}
