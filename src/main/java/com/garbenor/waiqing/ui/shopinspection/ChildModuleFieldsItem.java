/*
 * Represents one child inspection module as a row in a store-inspection fill screen. It opens that
 * module's fill, list or detail activity with patrol and draft data, and reports a summary of
 * saved values and drafts back to the parent through ChildModuleInfoShower.
 * ChildModuleFieldsItemBuilder collects the settings and the constructor copies them in.
 * onBuildFillItem must run first: it creates FillActivityPlugin, which then serves as the row's
 * data-context creator, launch provider and id plugin. Launched child activities get
 * ChildActivityPlugin, and through it ChildModuleListModePlugin, attached by class name; these add
 * patrol HTTP params and draft handlers backed by the "store_draft" table.
 */
package com.garbenor.waiqing.ui.shopinspection;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.ActivityIdBasePlugin;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.draft.Draft;
import com.garbenor.waiqing.ui.a.draft.DraftGroup;
import com.garbenor.waiqing.ui.a.draft.DraftGroupHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItemIdInterceptActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.view.EmptyViewProvider;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.report.PatrolParams;
import com.garbenor.waiqing.ui.report.ReportFillPhotoActivity;
import com.garbenor.waiqing.ui.shopinspection.offline.StoreOfflineUploadDataProvider;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChildModuleFieldsItem extends FieldsItem{

	/**
	 * Key in returned data that marks the single record of a fill-mode module; when non-empty, the
	 * constructor appends a OneNumberValueShower for it.
	 */
	private String mFillModeDataIdKey;
	/**
	 * Id of the record already filled in fill mode, captured in createDataContext; empty means
	 * none yet, which steers launchDetailActivity and the JSON patching in onHandleEventEnd.
	 */
	private String mFillModeDataId;
	private int mIcon;
	private PatrolParamsProvider mPatrolParamsProvider;
	/**
	 * Boxed so that null means "ask the function configuration", as useDraft does.
	 */
	private Boolean mUseDraft;
	private LaunchProvider mFillActivityLaunchProvider;
	private LaunchProvider mListActivityLaunchProvider;
	/**
	 * Parent-side summary list that updateModuleInfoShow adds this module to or removes it from.
	 */
	private ShopInspectionFillActivity.ChildModuleInfoShower mChildModuleInfoShower;
	/**
	 * Order matters: createDataContext uses the first shower whose formatted value is non-empty.
	 */
	private List<ValueShower> mValueShowers;
	/**
	 * Only the keys are used; each is registered on the fill activity as an event code this item
	 * reacts to.
	 */
	private HashMap<String, String> mWatchEventCodes;
	/**
	 * Null until onBuildFillItem; getFillActivityClass and the launch provider read it.
	 */
	private FillActivityPlugin mFillActivityPlugin;
	private String mSignFieldsId;
	/**
	 * Set while updateDraftInfo builds a DataContext from draft values, so createDataContext does
	 * not take mFillModeDataId from a draft.
	 */
	private boolean mIsBuildingDraft;
	
	/**
	 * Copies builder settings; the value shower list stored here is the builder's own list object,
	 * so the fill-mode shower appended below also lands in the builder's list.
	 */
	public ChildModuleFieldsItem(String funId,String signFieldsId,PatrolParamsProvider patrolParamsProvider,
			ChildModuleFieldsItemBuilder childModuleFieldsItemBuilder,
			ShopInspectionFillActivity.ChildModuleInfoShower childModuleInfoShower) {
		super(funId);
		
		setName(childModuleFieldsItemBuilder.mName);
		mPatrolParamsProvider = patrolParamsProvider;
		mSignFieldsId = signFieldsId;
		mChildModuleInfoShower = childModuleInfoShower;
		mIcon = childModuleFieldsItemBuilder.mIcon;
		mUseDraft = childModuleFieldsItemBuilder.mHasDraft;
		mFillActivityLaunchProvider = childModuleFieldsItemBuilder.mFillActivityLaunchProvider;
		mFillModeDataIdKey = childModuleFieldsItemBuilder.mFillModeDataIdKey;
		mListActivityLaunchProvider = childModuleFieldsItemBuilder.mListActivityLaunchProvider;
		mValueShowers = childModuleFieldsItemBuilder.mValueShowers;
		mWatchEventCodes = childModuleFieldsItemBuilder.mWatchEventCodes;
		// Appended last, so the fill-mode key is shown only when no earlier shower yields a value,
		// and then as "1".
		if(!TextUtils.isEmpty(mFillModeDataIdKey)){
			mValueShowers.add(new OneNumberValueShower(mFillModeDataIdKey));
		}
	}
	
	/**
	 * The custom fill provider is consulted only while this module has no draft; with a draft, or
	 * when the provider returns null, the class comes from the function configuration.
	 */
	private Class<?> getFillActivityClass(Bundle b){
		Class<?> cls = null;
		if(mFillActivityLaunchProvider != null && !mFillActivityPlugin.hasDraft()){
			cls = mFillActivityLaunchProvider.getActivityClass(b);
		}
		if(cls == null){
			cls = FunctionManager.getFunctionConfiguration(getId()).getFillActivityClass();
		}
		return cls;
	}
	
	/**
	 * A null from the custom list provider also falls back to the function configuration.
	 */
	private Class<?> getListActivityClass(Bundle b){
		Class<?> cls = null;
		if(mListActivityLaunchProvider != null){
			cls = mListActivityLaunchProvider.getActivityClass(b);
		}
		if(cls == null){
			cls = FunctionManager.getFunctionConfiguration(getId()).getListActivityClass();
		}
		return cls;
	}
	
	/**
	 * Draft groups live in the "store_draft" table and are looked up by the patrol's draft group
	 * id.
	 */
	private static DraftGroup readDraftGroup(String draftGroupId){
		return (DraftGroup) XDB.getInstance().readById("store_draft", draftGroupId, true);
	}
	
	/**
	 * Fills in the name and icon from FunUtils when the builder gave none, then installs the
	 * plugin as the values data-context creator before building the row so values read later use
	 * it. Rows for patrols of another user get an empty view.
	 */
	@Override
	public void onBuildFillItem(FillActivity activity,
			InfoItemAdapter adapter) {
		
		if(TextUtils.isEmpty(getName())){
			setName(FunUtils.getFunName(getId(), null));
		}
		if(mIcon == 0){
			mIcon = FunUtils.getSolidFunIcon(getId());
		}
		mFillActivityPlugin = new FillActivityPlugin();
		setValuesDataContextCreator(mFillActivityPlugin);
		
		boolean isSelf = IMKernel.isLocalUser(mPatrolParamsProvider.getUid());
		new FillActivity.FillItemBuilder(buildInfoItem(ItemUIType.Fill)
				.setCanFill()
				.viewProvider(isSelf?new ChildModuleViewProvider():new EmptyViewProvider())
				.nameIcon(mIcon))
			.canEmpty(true)
			.launchProvider(mFillActivityPlugin)
			.idPlugin(mFillActivityPlugin)
			.build(adapter, activity);
	}

	/**
	 * Draws the row with name and icon; the name turns gray when the row has no info and the
	 * patrol uid is not the local user.
	 */
	private class ChildModuleViewProvider implements InfoItemAdapter.FillItemViewProvider{

		@Override
		public View getView(int position, InfoItemAdapter.InfoItem item,
				View recycle, ViewGroup parent, InfoItemAdapter adapter) {
			if(recycle == null){
				recycle = SystemUtils.inflate(parent.getContext(), R.layout.shopinspection_fields_child_module);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(recycle);
			TextView tvName = (TextView) holder.findView(R.id.tvName);
			tvName.setText(item.mName);
			SystemUtils.setTextColorResId(tvName, R.color.normal_black);
			holder.setVisible(R.id.ivIcon, View.VISIBLE);
			holder.setImageResId(R.id.ivIcon, item.mNameIcon);
			if(TextUtils.isEmpty(item.mInfo) && !mFillActivityPlugin.isSelf()){
				SystemUtils.setTextColorResId(tvName, R.color.gray);
			}
			return recycle;
		}
		
	}
	
	/**
	 * Returns the activity class to start and may put extras into the given bundle; null means use
	 * the configured class.
	 */
	public interface LaunchProvider{
		public Class<?> getActivityClass(Bundle b);
	}
	
	/**
	 * Always returns the fixed class and ignores the bundle.
	 */
	public static class SimpleLaunchProvider implements LaunchProvider{
		
		private Class<?> mLaunchClass;
		
		public SimpleLaunchProvider(Class<?> cls) {
			mLaunchClass = cls;
		}
		
		@Override
		public Class<?> getActivityClass(Bundle b) {
			return mLaunchClass;
		}
		
	}
	
	/**
	 * Attached by class name to each activity launched from this module. What it does depends on
	 * the activity: a fill screen gets patrol data, the cli_id field lock and a draft handler; a
	 * list screen gets ChildModuleListModePlugin; an "is_list" screen only keeps the patrol client
	 * id for HTTP params.
	 */
	private static class ChildActivityPlugin extends ActivityPlugin<BaseActivity> implements FieldsItemIdInterceptActivityPlugin,HttpParamActivityPlugin{
		
		private PatrolParams mPatrolParams;
		private String mPatCliId;
		private FillActivity mFillActivity;
		
		@Override
		protected void onAttachActivity(BaseActivity activity) {
			super.onAttachActivity(activity);
			if(activity instanceof FillActivity){
				FillActivity ac = (FillActivity) activity;
				mFillActivity = ac;
				mPatrolParams = (PatrolParams) activity.getIntent().getSerializableExtra("patrol");
				// Registering under "cli_id" makes onInterceptBuildFieldsItem handle the client
				// field of the child form.
				ac.registerIdPlugin("cli_id", this);
				
				// When no draft item was passed in but both draft ids were, the draft is rebuilt
				// from the stored group and converted to the fill activity's draft class.
				if(!activity.getIntent().hasExtra("draft")){
					String draft_group_id = activity.getIntent().getStringExtra("draft_group_id");
					String draft_id = activity.getIntent().getStringExtra("draft_id");
					if(!TextUtils.isEmpty(draft_group_id) && !TextUtils.isEmpty(draft_id)){
						DraftGroup draftGroup = readDraftGroup(draft_group_id);
						if(draftGroup != null){
							Draft draft = draftGroup.getDraft(draft_id);
							if(draft != null){
								Serializable draftItem = (Serializable) draft.toItem(mFillActivity.getDraftClass());
								activity.getIntent().putExtra("draft", draftItem);
							}
						}
					}
				}
				// Drafts saved from the child screen go into the patrol's draft group under this
				// activity's fun id, which is the same group the parent listens for.
				ac.setDraftHandler(new DraftGroupHandler(WUtils.getFunId(mActivity),
						mPatrolParams.getDraftId(), "store_draft"));
			}else if(activity instanceof ListItemActivity){
				activity.registerPlugin(new ChildModuleListModePlugin());
			}else if(activity.getIntent().getBooleanExtra("is_list", false)){
				PatrolParams pp = (PatrolParams) activity.getIntent().getSerializableExtra("patrol");
				mPatCliId = pp.patrol_cli_id;
			}
		}

		/**
		 * Forces the client field to be optional, not editable and preset to the patrol's client
		 * id and name, then returns false.
		 */
		@Override
		public boolean onInterceptBuildFieldsItem(final String fun_id,
				FieldsItem fi) {
			fi.setCanEmpty(true).setCanFill(false)
				.setDataContext(new DataContext(mPatrolParams.cli_id, mPatrolParams.cli_name),false);
			return false;
		}

		/**
		 * Offline builds always send pat_cli_id. Photo reports and new fills send the whole patrol
		 * map. Modify mode sends only pat_cli_id, data_type and pat_type. Without patrol params,
		 * the is_list client id is sent when present.
		 */
		@Override
		public void onAddHttpParam(HashMap<String, String> params) {
			if(mPatrolParams != null){
				if(mFillActivity.isBuildingOffline()){
					params.put("pat_cli_id", mPatrolParams.patrol_cli_id);
				}
				if(mActivity instanceof ReportFillPhotoActivity){
					ShopInspectionUtils.patrolParamsToHashMap(mPatrolParams, params);
				}else if(mFillActivity != null){
					if(mFillActivity.isModify()){
						params.put("pat_cli_id", mPatrolParams.patrol_cli_id);
						params.put("data_type", String.valueOf(mPatrolParams.data_type));
						params.put("pat_type", String.valueOf(mPatrolParams.plan_type));
					}else{
						ShopInspectionUtils.patrolParamsToHashMap(mPatrolParams, params);
					}
				}
			}else if(!TextUtils.isEmpty(mPatCliId)) {
				params.put("pat_cli_id", mPatCliId);
			}
		}
		
	}
	
	/**
	 * Used on list screens for one child draft. It installs a draft handler restricted to the
	 * passed draft_id and keeps the draft adapter in step with draft group changes.
	 */
	private static class ChildModuleListModePlugin extends ActivityPlugin<BaseActivity>
	implements HttpParamActivityPlugin{

		PatrolParams mPatrolParams;
		
		@Override
		protected void onAttachActivity(BaseActivity activity) {
			super.onAttachActivity(activity);
			mPatrolParams = (PatrolParams) mActivity.getIntent().getSerializableExtra("patrol");
			final String draftId = activity.getIntent().getStringExtra("draft_id");
			
			final ListItemActivity listActivity = (ListItemActivity) activity;
			listActivity.setDraftHandler(new DraftGroupHandler(WUtils.getFunId(mActivity), mPatrolParams.getDraftId(), "store_draft").setListDraftId(draftId));
			activity.registerActivityEventHandlerEx(WQEventCode.Notify_DraftGroupChanged, new BaseActivity.ActivityEventHandler() {
				
				@Override
				public void onHandleEventEnd(Event event, BaseActivity sender) {
					DraftGroup draftGroup = event.findParam(DraftGroup.class);
					// Only changes to this patrol's group count; a removed draft clears the
					// adapter, and otherwise the draft is re-converted to the configured draft
					// class and updated in place.
					if(draftGroup != null && draftGroup.getId().equals(mPatrolParams.getDraftId())){
						Draft draft = draftGroup.getDraft(draftId);
						if(draft == null){
							listActivity.getDraftAdapter().clear();
						}else{
							Class valueItemClass = FunctionManager.getFunctionConfiguration(WUtils.getFunId(listActivity)).getDraftClass();
							listActivity.getDraftAdapter().updateItem(draft.toItem(valueItemClass));
						}
					}
				}
			});
		}

		@Override
		public void onAddHttpParam(HashMap<String, String> params) {
			// uid is always added, even when the intent has none; the patrol fields follow only
			// when patrol params were passed.
			params.put("uid", mActivity.getIntent().getStringExtra("uid"));
			if(mPatrolParams != null){
				params.put("pat_cli_id", mPatrolParams.patrol_cli_id);
				params.put("data_type", String.valueOf(mPatrolParams.data_type));
				params.put("day_time", String.valueOf(mPatrolParams.day_time));
			}
		}
		
	}
	
	/**
	 * Lives in the parent fill activity, one instance per child module item. It tracks the
	 * module's draft and data, launches the child screens, and turns returned values and drafts
	 * into the row's info and the parent summary.
	 */
	private class FillActivityPlugin extends ActivityPlugin<FillActivity> 
		implements ActivityIdBasePlugin,BaseActivity.ActivityEventHandler,
			FillActivity.SetDataContextIdPlugin,ValuesDataContextCreator,
			FillActivity.InfoItemLaunchProvider{
		
		private String mDraftGroupId;
		private String mDraftId;
		
		/**
		 * The group is cached as an activity tag keyed by the DraftGroup class name, so every
		 * child module item on the same activity shares one copy.
		 */
		public DraftGroup getDraftGroup() {
			return (DraftGroup) mActivity.getTag(DraftGroup.class.getName());
		}
		
		public void setDraftGroup(DraftGroup v) {
			mActivity.setTag(DraftGroup.class.getName(), v);
		}
		
		/**
		 * Derived lazily from the patrol params and cached only once patrol_cli_id is non-empty;
		 * before that it returns the still-empty field and retries on the next call.
		 */
		public String getDraftGroupId(){
			if(TextUtils.isEmpty(mDraftGroupId)){
				PatrolParams patrolParams = mPatrolParamsProvider.getPatrolParams();
				if(patrolParams != null && !TextUtils.isEmpty(patrolParams.patrol_cli_id)){
					mDraftGroupId = patrolParams.getDraftId();
				}
			}
			return mDraftGroupId;
		}
		
		/**
		 * Derived from the configured draft class and cached; initOfflineFillBundle also passes
		 * this value to Class.forName.
		 */
		public String getDraftId(){
			if(TextUtils.isEmpty(mDraftId)){
				Class cls = FunctionManager.getFunctionConfiguration(getId()).getDraftClass();
				if(cls != null){
					mDraftId = DraftGroup.getChildDraftId(cls);
				}
			}
			return mDraftId;
		}
		
		@Override
		protected void onAttachActivity(FillActivity activity) {
			super.onAttachActivity(activity);
			// Everything here applies only to patrols of the local user.
			if(isSelf()){
				for(String eventcode : mWatchEventCodes.keySet()){
					mActivity.registerActivityEventHandlerEx(eventcode, this);
				}
				
				if(!WUtils.isOfflineMode(activity)){
					// The "draftgroup" tag makes the first attaching item register the single
					// draft-change handler and load the group; onHandleEventEnd then routes each
					// change to the item named in the event.
					if(activity.getTag("draftgroup") == null){
						activity.registerActivityEventHandlerEx(WQEventCode.Notify_DraftGroupChanged, this);
						activity.setTag("draftgroup", true);
						
						if(getDraftGroup() == null){
							String draftGroupId = getDraftGroupId();
							if (!TextUtils.isEmpty(draftGroupId)) {
								setDraftGroup(readDraftGroup(draftGroupId));
							}
						}
					}
					
					// Shows any existing draft for this module without clearing the row when none
					// exists.
					if(useDraft()){
						String draftId = getDraftId();
						if(!TextUtils.isEmpty(draftId)){
							updateDraftInfo(getDraftGroup(), draftId,false);
						}
					}
				}
			}
		}
		
		@Override
		public void onLaunch(FillActivity.InfoItemLaunchInfo launchInfo,
				InfoItemAdapter.InfoItem item, final View v, final FillActivity activity) {
			
			// A pre-condition handler keyed by the sign fields id can consume the tap. Offline
			// launches carry stored upload data, and online launches carry the draft item if one
			// exists. The fill activity may intercept the intent before it is started.
			if(isSelf()){
				if(mActivity.handleLaunchInfoItemPreCondition(mSignFieldsId, item.getId())){
					return;
				}
				
				Bundle b = new Bundle();
				Class<?> cls = getFillActivityClass(b);
				
				PatrolParams patrolParams = mPatrolParamsProvider.getPatrolParams();
				if(WUtils.isOfflineMode(mActivity)){
					initOfflineFillBundle(b, patrolParams);
				}else{
					String draftId = getDraftId();
					DraftGroup draftGroup = getDraftGroup();
					if(draftGroup != null){
						Serializable draftItem = (Serializable) draftGroup.toItem(draftId);
						if(draftItem != null){
							b.putSerializable("draft", draftItem);
						}
					}
				}
				
				Intent it = buildLaunchChildActivityIntent(cls, b, patrolParams);
				if(!activity.onInterceptLaunchInfoItem(it,launchInfo, item)){
					activity.startActivity(it);
				}
			}else{
				// Other users' patrols can only be viewed, and only once the module has data.
				if(hasData()){
					launchDetailActivity();
				}
			}
		}
		
		/**
		 * Data exists when this module's data context has a non-empty id.
		 */
		private boolean hasData(){
			DataContext dc = mActivity.getDataContext(getId());
			return dc != null && !TextUtils.isEmpty(dc.getId());
		}
		
		/**
		 * Same as the online path of onLaunch for a given draft id, but with no pre-condition
		 * check and no interception; the draft ids in the intent still come from getDraftId.
		 */
		public void launchFillActivity(String draftId){
			Bundle b = new Bundle();
			Class<?> cls = getFillActivityClass(b);
			
			PatrolParams patrolParams = mPatrolParamsProvider.getPatrolParams();
			DraftGroup draftGroup = getDraftGroup();
			if(draftGroup != null){
				Serializable draftItem = (Serializable) draftGroup.toItem(draftId);
				if(draftItem != null){
					b.putSerializable("draft", draftItem);
				}
			}
			
			Intent it = buildLaunchChildActivityIntent(cls, b, patrolParams);
			mActivity.startActivity(it);
		}
		
		/**
		 * Offline: with no filled record it opens the list, otherwise the fill screen with stored
		 * data. Online: a filled record with no draft opens the configured detail screen with
		 * "id", or a read-only list if none is configured; every other case opens a read-only list
		 * with "is_list" set.
		 */
		public void launchDetailActivity(){
			Bundle b = new Bundle();
			Class<?> cls;
			PatrolParams patrolParams = mPatrolParamsProvider.getPatrolParams();
			
			if(WUtils.isOfflineMode(mActivity)){
				if(TextUtils.isEmpty(mFillModeDataId)){
					cls = getListActivityClass(b);
					b.putBoolean("get_auth", false);
					b.putBoolean("add_find_btn", false);
				}else {
					cls = getFillActivityClass(b);
					initOfflineFillBundle(b, patrolParams);
				}
			}else{
				if(!TextUtils.isEmpty(mFillModeDataId) && !hasDraft()){
					cls = FunctionManager.getFunctionConfiguration(getId()).getDetailActivityClass();
					if(cls == null){
						cls = getListActivityClass(b);
						b.putBoolean("hide_add_btn", true);
						b.putBoolean("get_auth", false);
						b.putBoolean("add_find_btn", false);
						b.putBoolean("is_list", true);
					}else {
						b.putString("id", mFillModeDataId);
					}
				}else{
					cls = getListActivityClass(b);
					b.putBoolean("hide_add_btn", true);
					b.putBoolean("get_auth", false);
					b.putBoolean("add_find_btn", false);
					b.putBoolean("is_list", true);
				}
			}
			
			// A missing class from these lookups means nothing is started.
			if(cls == null){
				return;
			}
			Intent it = buildLaunchChildActivityIntent(cls, b, patrolParams);
			mActivity.startActivity(it);
		}
		
		/**
		 * Reads the stored upload item for the parent function and patrol client; any failure is
		 * printed and the bundle is left without "data".
		 */
		private void initOfflineFillBundle(Bundle b,PatrolParams patrolParams){
			try {
				Class valueItemClass = Class.forName(getDraftId());
				b.putSerializable("data", StoreOfflineUploadDataProvider.readReportPhotoItem(WUtils.getParentFunId(mActivity), patrolParams.patrol_cli_id, valueItemClass));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Continue-transfer values are meant to reach activities started later from the child.
		 * They carry the patrol, the draft ids when a draft exists, and the plugin class names, so
		 * ChildActivityPlugin and InputHttpValueActivityPlugin get attached there. Offline
		 * launches also turn off uploading.
		 */
		private Intent buildLaunchChildActivityIntent(Class<?> cls,Bundle b,PatrolParams patrolParams){
			String uid = mPatrolParamsProvider.getUid();
			Intent it = new Intent(mActivity, cls);
			it.putExtras(b);
			it.putExtra("fun_id", getId());
			it.putExtra("parent_fun_id", WUtils.getFunId(mActivity));
			it.putExtra("patrol", patrolParams);
			if(useDraft() && hasDraft()){
				ActivityValueTransfer.addContinueTransValue(it, 
					"draft_id",getDraftId());
				ActivityValueTransfer.addContinueTransValue(it, 
					"draft_group_id",getDraftGroupId());
			}
			ActivityValueTransfer.addContinueTransValue(it, 
					"patrol",patrolParams);
			Bundle continueBundle = new Bundle();
			ActivityValueTransfer.addPluginClassName(continueBundle, ChildActivityPlugin.class);
			ActivityValueTransfer.addPluginClassName(continueBundle, InputHttpValueActivityPlugin.class);
			ActivityValueTransfer.addContinueTransValue(it, continueBundle);
			it.putExtra("uid", uid);
			
			if(WUtils.isOfflineMode(mActivity)){
				ActivityValueTransfer.addContinueTransValue(it, OfflineManager.Extra_CanUpload, false);
			}
			return it;
		}
		
		/**
		 * Checked on each call against the current uid from the provider.
		 */
		public boolean isSelf(){
			return IMKernel.isLocalUser(mPatrolParamsProvider.getUid());
		}

		@Override
		public void onHandleEventEnd(Event event, BaseActivity sender) {
			// Draft changes are applied to the item whose fun id is at param index 2, using the
			// draft id at index 1, and the row is cleared if that draft is gone.
			if(event.getEventCode() == WQEventCode.Notify_DraftGroupChanged){
				DraftGroup draftGroup = event.findParam(DraftGroup.class);
				if(draftGroup != null && draftGroup.getId().equals(getDraftGroupId())){
					setDraftGroup(draftGroup);
					String fun_id = (String) event.getParamAtIndex(2);
					String draft_id = (String) event.getParamAtIndex(1);
					ChildModuleFieldsItem cmfi = (ChildModuleFieldsItem) mActivity.getFieldsItem(fun_id);
					cmfi.mFillActivityPlugin.updateDraftInfo(draftGroup,draft_id,true);
				}
			}else if(event.isSuccess()){
				JSONObject jo = event.findReturnParam(JSONObject.class);
				if(jo != null && jo.has("pat_cli_id")){
					// With nothing filled yet: if the row already has data, the key is dropped and
					// the count is recomputed; otherwise a returned "id" is copied into the key so
					// the record counts as filled.
					if(TextUtils.isEmpty(mFillModeDataId)){
						if(hasData()){
							jo.remove(mFillModeDataIdKey);
							fixServerReturnData(jo, event.findParam(HashMap.class).containsKey("id"));
						}else if(!jo.has(mFillModeDataIdKey)){
							if(jo.has("id")){
								try {
									jo.put(mFillModeDataIdKey, jo.getString("id"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}else{
						// With a filled record, the key is kept only when it names that record; a
						// matching "id" restores the key, and a different id falls back to count
						// fixing.
						if(jo.has(mFillModeDataIdKey)){
							if(!mFillModeDataId.equals(jo.optString(mFillModeDataIdKey))){
								jo.remove(mFillModeDataIdKey);
							}
						}else{
							if(jo.has("id")){
								String id = jo.optString("id");
								if(mFillModeDataId.equals(id)){
									try {
										jo.put(mFillModeDataIdKey, id);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}else{
									fixServerReturnData(jo, false);
								}
							}
						}
					}
					
					updateFieldsItemValue((FieldsBaseActivity) mActivity, new Propertys(jo));
				}
			}
		}
		
		// Only the first value shower is checked
		private void fixServerReturnData(JSONObject jo,boolean idIsFillDataId){
			for(ValueShower vs : mValueShowers){
				if(!jo.has(vs.valueKey)){
					if(vs.getClass() == NumberValueShower.class){
						int value = SystemUtils.safeParseInt(mActivity.getDataContextId(getId()));
						if(value > 0){
							if(idIsFillDataId){
								WUtils.safePut(jo, vs.valueKey, value);
							}else{
								WUtils.safePut(jo, vs.valueKey, value + 1);
							}
						}
					}
				}
				break;
			}
		}
		
		/**
		 * Turns the draft's values into a DataContext kept as the row's extra, which
		 * updateModuleInfoShow reads as the draft. With closeIfNoDraft, a missing draft clears the
		 * extra; a null group changes nothing.
		 */
		public void updateDraftInfo(DraftGroup draftGroup,String draft_id,boolean closeIfNoDraft){
			if(draftGroup != null){
				String funId = getId();
				Draft draft = draftGroup.getDraft(draft_id);
				if(draft != null){
					InfoItemAdapter.InfoItem item = mActivity.findInfoItem(funId);
					if(item != null){
						mIsBuildingDraft = true;
						item.extra(buildDataContext(new Propertys(draft.getValues())));
						mIsBuildingDraft = false;
						updateModuleInfoShow(item, true);
					}
				}else if(closeIfNoDraft){
					InfoItemAdapter.InfoItem item = mActivity.findInfoItem(funId);
					if(item != null){
						item.extra(null);
						updateModuleInfoShow(item, true);
					}
				}
			}
		}

		@Override
		public DataContext createDataContext(Propertys p) {
			if(!TextUtils.isEmpty(mFillModeDataIdKey) && !mIsBuildingDraft){
				mFillModeDataId = p.getStringValue(mFillModeDataIdKey);
			}
			
			InfoItemAdapter.InfoItem item = mActivity.findInfoItem(getId());
			for(ValueShower vs : mValueShowers){
				String value = vs.formatValue(p.getStringValue(vs.valueKey));
				if(!TextUtils.isEmpty(value)){
					DataContext dc = new DataContext(value, value);
					if(item != null){
						item.displayer(vs.displayer);
					}
					return dc;
				}
			}
			return new DataContext("", "");
		}

		@Override
		public void onHandleFindResult(String fun_id, DataContext dataContext) {
			InfoItemAdapter.InfoItem item = mActivity.findInfoItem(fun_id);
			if (item != null) {
				updateModuleInfoShow(item, false);
			}
		}

		/**
		 * Without a draft, the module appears in the summary only if the row has info. With a
		 * draft, saved and draft show strings are added: "2" and "3" give "5", while "1.5" and "2"
		 * give "3.5" because a "." switches to doubles.
		 */
		private void updateModuleInfoShow(InfoItemAdapter.InfoItem item,boolean isDraft) {
			String funId = getId();
			DataContext draftDataContext = getDraftDataContext(item);
			if(draftDataContext == null){
				if (TextUtils.isEmpty(item.mInfo)) {
					mChildModuleInfoShower.removeChildModuleInfo(funId);
				}else{
					mChildModuleInfoShower.addChildModuleInfo(
							new ShopInspectionFillActivity.ChildModuleInfo(funId, item.mName)
							.setHasData(true)
							.setInfo(item.mInfo)
							.setLaunchProvider(new ChildModuleInfoLaunchProviderImpl(mActivity))
							.setInfoItemDisplayer(item.mDisplayer)
							);
				}
			}else{
				String originInfo = mActivity.getDataContextShowString(funId);
				String draftInfo = draftDataContext.showString;
				String info;
				if((originInfo != null && originInfo.contains(".")) || (draftInfo != null && draftInfo.contains("."))){
					double originInfoValue = WUtils.safeParseDouble(originInfo);
					double draftInfoValue = WUtils.safeParseDouble(draftInfo);
					info = String.valueOf(originInfoValue + draftInfoValue);
				}else{
					int draftInfoValue = SystemUtils.safeParseInt(draftInfo);
					int originInfoValue = SystemUtils.safeParseInt(originInfo);
					info = String.valueOf(draftInfoValue + originInfoValue);
				}
				mChildModuleInfoShower.addChildModuleInfo(
						new ShopInspectionFillActivity.ChildModuleInfo(funId,item.mName)
						.setHasDraft(true)
						.setHasData(!TextUtils.isEmpty(item.mInfo))
						.setLaunchProvider(new ChildModuleInfoLaunchProviderImpl(mActivity))
						.setInfo(info)
						.setInfoItemDisplayer(item.mDisplayer)
						);
			}
		}
		
		/**
		 * An explicit builder setting wins; otherwise the function configuration decides.
		 */
		public boolean useDraft() {
			if(mUseDraft == null){
				return FunctionManager.getFunctionConfiguration(getId()).hasDraft();
			}
			return mUseDraft;
		}
		
		/**
		 * True only when the shared group holds a draft under this module's draft id.
		 */
		private boolean hasDraft(){
			DraftGroup draftGroup = getDraftGroup();
			if(draftGroup == null){
				return false;
			}
			return  draftGroup.getDraft(getDraftId()) != null;
		}
		
		/**
		 * Any non-DataContext extra counts as no draft.
		 */
		private DataContext getDraftDataContext(InfoItemAdapter.InfoItem item) {
			if(item.mExtra != null && item.mExtra instanceof DataContext){
				return (DataContext) item.mExtra;
			}
			return null;
		}
		
	}
	
	/**
	 * Opens the detail screen of the child module the tapped summary entry names, through that
	 * item's fill plugin.
	 */
	private static class ChildModuleInfoLaunchProviderImpl implements ShopInspectionFillActivity.ChildModuleInfoLaunchProvider{
		
		private FillActivity mActivity;

		public ChildModuleInfoLaunchProviderImpl(FillActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onLaunchChildModuleInfo(ShopInspectionFillActivity.ChildModuleInfo childModuleInfo) {
			FillActivityPlugin fillActivityPlugin = ((ChildModuleFieldsItem)mActivity.getFieldsItem(childModuleInfo.funId)).mFillActivityPlugin;
			fillActivityPlugin.launchDetailActivity();
		}
	}
	
	/**
	 * Shows "1" for any non-empty value and inherits the number displayer, marking that a single
	 * record exists.
	 */
	public static class OneNumberValueShower extends NumberValueShower{

		public OneNumberValueShower(String valueKey) {
			super(valueKey);
		}

		@Override
		public String formatValue(String value) {
			if (TextUtils.isEmpty(value)) {
				return null;
			}
			return "1";
		}
		
	}
	
	/**
	 * Passes the value through unchanged, with no displayer.
	 */
	public static class SimpleValueShower extends ValueShower{

		public SimpleValueShower(String valueKey) {
			super(valueKey);
		}

		@Override
		public String formatValue(String value) {
			return value;
		}
		
	}
	
	/**
	 * Shows a price with "¥" in front; with check zero on, values WUtils.isZero accepts are
	 * skipped so later showers can apply.
	 */
	public static class PriceValueShower extends ValueShower implements InfoItemAdapter.InfoItemDisplayer{

		private boolean mCheckZero = false;
		
		public PriceValueShower(String valueKey) {
			super(valueKey);
			setDisplayer(this);
		}
		
		public PriceValueShower setCheckZero(boolean check){
			mCheckZero = check;
			return this;
		}

		@Override
		public String formatValue(String value) {
			if (mCheckZero) {
				return WUtils.isZero(value)?null:value;
			}
			return value;
		}

		@Override
		public boolean displayInfo(TextView tv, CharSequence info,
				InfoItemAdapter.InfoItem infoItem) {
			SpannableStringBuilder ssb = new SpannableStringBuilder("¥");
			ssb.append(info);
			tv.setText(ssb);
			return true;
		}
		
	}
	
	/**
	 * Skips empty and "0" values and shows the number followed by R.string.tiao.
	 */
	public static class NumberValueShower extends ValueShower implements InfoItemAdapter.InfoItemDisplayer{

		public NumberValueShower(String valueKey) {
			super(valueKey);
			setDisplayer(this);
		}

		@Override
		public String formatValue(String value) {
			if (TextUtils.isEmpty(value) || "0".equals(value)) {
				return null;
			}
			return value;
		}

		@Override
		public boolean displayInfo(TextView tv, CharSequence info,
				InfoItemAdapter.InfoItem infoItem) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(info);
			ssb.append(WUtils.getString(R.string.tiao));
			tv.setText(ssb);
			return true;
		}
		
	}
	
	/**
	 * Skips empty and "0" values and shows the count between R.string.photo and R.string.zhang.
	 */
	public static class PhotoNumberValueShower extends ValueShower implements InfoItemAdapter.InfoItemDisplayer{

		public PhotoNumberValueShower(String valueKey) {
			super(valueKey);
			setDisplayer(this);
		}

		@Override
		public String formatValue(String value) {
			if (TextUtils.isEmpty(value) || "0".equals(value)) {
				return null;
			}
			return value;
		}

		@Override
		public boolean displayInfo(TextView tv, CharSequence info,
				InfoItemAdapter.InfoItem infoItem) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(WUtils.getString(R.string.photo));
			ssb.append(info);
			ssb.append(WUtils.getString(R.string.zhang));
			tv.setText(ssb);
			return true;
		}
		
	}
	
	/**
	 * Pairs a data key with an optional displayer; formatValue returns null or empty to let the
	 * next shower in the list apply.
	 */
	public static abstract class ValueShower{
		
		String valueKey;
		InfoItemAdapter.InfoItemDisplayer displayer;
		
		public ValueShower(String key){
			valueKey = key;
		}
		
		public ValueShower setDisplayer(InfoItemAdapter.InfoItemDisplayer displayer) {
			this.displayer = displayer;
			return this;
		}
		
		public abstract String formatValue(String value);
		
	}
	
	/**
	 * Collects the settings for one child module; showers keep insertion order, and watched event
	 * codes are de-duplicated as map keys.
	 */
	public static class ChildModuleFieldsItemBuilder{
		
		int mIcon;
		String mName;
		Boolean mHasDraft;
		String mFillModeDataIdKey;
		LaunchProvider mFillActivityLaunchProvider;
		LaunchProvider mListActivityLaunchProvider;
		List<ValueShower> mValueShowers = new ArrayList<ValueShower>();
		HashMap<String, String> mWatchEventCodes = new HashMap<String, String>();
		
		public ChildModuleFieldsItemBuilder addValueKey(String key){
			return addValueShower(new SimpleValueShower(key));
		}
		
		public ChildModuleFieldsItemBuilder addValueShower(ValueShower valueShower){
			mValueShowers.add(valueShower);
			return this;
		}
		
		public ChildModuleFieldsItemBuilder addWatchEventCode(int eventCode){
			return addWatchEventCode(String.valueOf(eventCode));
		}
		
		public ChildModuleFieldsItemBuilder addWatchEventCode(String eventCode){
			mWatchEventCodes.put(eventCode, eventCode);
			return this;
		}
		
		public ChildModuleFieldsItemBuilder setIcon(int icon){
			mIcon = icon;
			return this;
		}
		
		public ChildModuleFieldsItemBuilder setName(String name){
			mName = name;
			return this;
		}
		
		/**
		 * Left unset, the draft setting stays null and useDraft asks the function configuration.
		 */
		public ChildModuleFieldsItemBuilder setHasDraft(boolean hasDraft) {
			mHasDraft = hasDraft;
			return this;
		}
		
		public ChildModuleFieldsItemBuilder setFillActivityClass(Class<?> cls){
			return setFillActivityLaunchProvider(new SimpleLaunchProvider(cls));
		}
		
		public ChildModuleFieldsItemBuilder setFillActivityLaunchProvider(LaunchProvider provider){
			mFillActivityLaunchProvider = provider;
			return this;
		}
		
		public ChildModuleFieldsItemBuilder setListActivityLaunchProvider(LaunchProvider provider){
			mListActivityLaunchProvider = provider;
			return this;
		}
		
		/**
		 * 插件方式——每个模块只能填写一次
		 */
		public ChildModuleFieldsItemBuilder setFillMode(String idKey){
			mFillModeDataIdKey = idKey;
			return this;
		}
		
	}

}
