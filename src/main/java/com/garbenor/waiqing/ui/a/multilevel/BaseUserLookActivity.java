package com.garbenor.waiqing.ui.a.multilevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.valueloader.AdapterViewValueLoader;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ReadInfo;
import com.garbenor.waiqing.utils.OffsetImageSpan;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Browses users level by level and marks entries with new content. A per-user and per-department
 * read position is kept in XDB and compared with each item's max_id.
 */
public abstract class BaseUserLookActivity extends BaseUserMultiLevelActivity
	{
	public static class BaseUserLook extends BaseUser{
		
		private static final long serialVersionUID = 1L;
		
		public BaseUserLook(String id) {
			super(id);
		}
		@Override
		public boolean isDept() {
			return isdept;
		}

		@Override
		public int getNum() {
			return num;
		}

		@Override
		public String getInfo() {
			return duty_name;
		}
		
		public String dept_id;
		public boolean isdept;
		public int num;
		public long max_id;
		@JsonAnnotation(listItem=String.class)
		public List<String> parents = new ArrayList<String>();
	}
	
	public static class UserReadInfo extends ReadInfo{
		private static final long serialVersionUID = 1L;
		
		public long mReadedStarId;

		public UserReadInfo(String id, long readedId) {
			super(id, readedId);
		}
	}
	
	public static class DepartReadInfo extends UserReadInfo{
		private static final long serialVersionUID = 1L;

		public DepartReadInfo(String id, long readedId) {
			super(id, readedId);
		}
	}
	
	public static abstract class BaseViewHolder{
		protected BaseViewHolder(){
		}
		public abstract void setHasNew(BaseUserLook user,UserReadInfo info);
		public abstract void setHasNewEmpty();
	}
	
	public static interface onHandleSetupInfoPlugin extends ActivityBasePlugin{
		public void onHandleSetupInfo(BaseUserSetupActivity.SetupInfo info);
	}
	
	/**
	 * A single fixed row with a settings icon and text. Clicks go to the activity, which opens the
	 * setup screen.
	 */
	public static class SetupAdapter extends HideableAdapter{
		View mConvertView;
		public SetupAdapter(BaseUserLookActivity activity,int textResId){
			TextView tvSetUp = new TextView(activity);
			SystemUtils.setTextColorResId(tvSetUp, R.color.gray);
			tvSetUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
			tvSetUp.setGravity(Gravity.CENTER);
			// The "#" only reserves a character for the image span placed over index 0 to 1.
			SpannableStringBuilder ssb = new SpannableStringBuilder("#");
			OffsetImageSpan ois = new OffsetImageSpan(activity, R.drawable.report_icon_setting, DynamicDrawableSpan.ALIGN_BASELINE);
			ois.setYOffset(SystemUtils.dipToPixel(activity, 2));
			ssb.setSpan(ois, 0, 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(" ");
			ssb.append(activity.getString(textResId));
			tvSetUp.setText(ssb);
			tvSetUp.setMinimumHeight(SystemUtils.dipToPixel(activity, 50));
			tvSetUp.setOnClickListener(activity);
			mConvertView = tvSetUp;
		}
		
		@Override
		public View getView(int positiondata, View convertView, ViewGroup parent) {
			// Always returns the same view, whatever the position or convertView.
			return mConvertView;
		}
	
	}
	
	protected SetupAdapter mSetUpAdapter;
	protected HideableAdapter mCountAdapter;
	protected View mViewSetupTip;
	
	protected AdapterViewValueLoader<BaseViewHolder, BaseUserLook, UserReadInfo> mMaxIdLoader;
	
	private int RequestCode_SetUp = 2500;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onHideTabButtonView();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = false;	
	}
	
	public void onHideTabButtonView(){
		WUtils.hideView(this, R.id.hlv);
	}
	
	@Override
	protected BaseAdapter onCreateListAdapter(String dept_id,BaseAdapter adapter) {
		// At the root, when a count adapter exists, the sections are count, list, then setup.
		if(isRootLevel(dept_id)){
			mCountAdapter = onCreateCountAdapter();
			if(mCountAdapter != null){
				SectionAdapter sectionAdapter = new SectionAdapter(); 
				sectionAdapter.addSection(mCountAdapter);
				sectionAdapter.addSection(adapter);
				// A subclass that returns a count adapter must also return a setup adapter.
				// onLevelCountChanged calls it whenever mCountAdapter is set.
				mSetUpAdapter = onCreateSetupAdapter();
				sectionAdapter.addSection(mSetUpAdapter);
				return sectionAdapter;
			}
			return super.onCreateListAdapter(dept_id, adapter);
		}
		return super.onCreateListAdapter(dept_id, adapter);
	}
	
	protected HideableAdapter onCreateCountAdapter(){
		return null;
	}
	
	protected SetupAdapter onCreateSetupAdapter(){
		return null;
	}
	
	@Override
	protected void onInitBaseUserAdapter(String dept_id,BaseUserAdapter adapter) {
		super.onInitBaseUserAdapter(dept_id, adapter);
		// One loader is created and shared by the adapters of all levels.
		if(mMaxIdLoader == null){
			mMaxIdLoader = new AdapterViewValueLoader<BaseViewHolder, BaseUserLook, UserReadInfo>() {
				
				@Override
				protected UserReadInfo doInBackground(BaseUserLook value) {
					String dataBaseId = getReadInfoDataBaseId(value);
					if(value.isDept()){
						DepartReadInfo readInfo = (DepartReadInfo) XDB.getInstance().readById(
								getDepartReadInfoDataBaseTableName(), dataBaseId, true);
						// No stored record means read position 0, so any positive max_id shows as
						// new.
						if(readInfo == null){
							readInfo = new DepartReadInfo(value.getId(), 0);
						}
						return readInfo;
					}
					UserReadInfo readInfo = (UserReadInfo) XDB.getInstance().readById(
							getUserReadInfoDataBaseTableName(), dataBaseId, true);
					if(readInfo == null){
						readInfo = new UserReadInfo(value.getId(), 0);
					}
					return readInfo;
				}
				
				@Override
				public void onUpdateView(BaseViewHolder holder, BaseUserLook requestData,
						UserReadInfo value) {
					// Once the read position has reached max_id, the row is drawn as having
					// nothing new.
					if(ReadInfo.hasRead(requestData.max_id, value.getReadedId())){
						onUpdateEmpty(holder, requestData);
						return;
					}
					holder.setHasNew(requestData, value);
				}
				
				@Override
				public void onUpdateEmpty(BaseViewHolder holder, BaseUserLook requestData) {
					super.onUpdateEmpty(holder, requestData);
					holder.setHasNewEmpty();
				}
			};
		}
	}
	
	@Override
	public boolean isRootLevel(String id){
		// The id "0" also counts as the root level.
		return super.isRootLevel(id) || "0".equals(id);
	}
	
	@Override
	protected void onItemClicked(BaseUserAdapter adapter, BaseUser baseUser) {
		if(baseUser.isDept()){
			super.onItemClicked(adapter, baseUser);
		}else{
			// Only users are passed on, and the page index is taken in that users-only list so it
			// matches the pager. If the user is missing from it, the index is -1.
			ArrayList<BaseUser> bus = (ArrayList<BaseUser>) adapter.getAllItem();
			ArrayList<BaseUser> busnew = new ArrayList<BaseUser>();
			for(BaseUser bu : bus){
				if(!bu.isDept()){
					busnew.add(bu);
				}
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("users", busnew);
			bundle.putInt("page", busnew.indexOf(baseUser));
			
			Class<?> clazz = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this))
					.getDetailTabActivityClass();
			// With no detail activity configured, the click does nothing.
			if(clazz != null){
				SystemUtils.launchActivity(this, clazz, bundle);
			}
		}
	}
	
	public BaseUser findUser(String uid){
		// Levels are searched in order, and the first match wins.
		for(LevelInfo level : this.mLevelInfos){
			BaseUser bu = level.mAdapter.findUser(uid);
			if(bu != null){
				return bu;
			}
		}
		return null;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnSetup){
			launchSetUpActivity(getLaunchSetUpBundle());
		}else{
			// The setup row's view opens the setup screen just like the tip's button.
			if(mSetUpAdapter != null && mSetUpAdapter.mConvertView == v){
				launchSetUpActivity(getLaunchSetUpBundle());
			}else{
				super.onClick(v);
			}
		}
	}
	
	public void launchSetUpActivity(Bundle b){
		SystemUtils.launchActivityForResult(this, getSetupActivity(), b, RequestCode_SetUp);
	}
	
	@Override
	protected void onDepartSelected(BaseUser user) {
		super.onDepartSelected(user);
		if(user instanceof BaseUserLook){
			BaseUserLook look = (BaseUserLook) user;
			// Stores max_id directly without reading the database. The cache is filled so the row
			// updates without a background load.
			UserReadInfo readInfo = updateDepartMaxId(user,look.max_id,false);
			mMaxIdLoader.addCache(look, readInfo);
			invalidateListViews();
		}
	}
	
	public UserReadInfo updateDepartMaxId(BaseUser user,long max_id){
		return updateDepartMaxId(user, max_id, true);
	}
	
	/**
	 * Reading from the database only ever raises the stored position. For example, stored 40 with
	 * max_id 35 stays 40, while stored 30 becomes 35.
	 */
	public UserReadInfo updateDepartMaxId(BaseUser user,long max_id,boolean readfromdb){
		String dataBaseId = getReadInfoDataBaseId(user);
		if(readfromdb){
			DepartReadInfo readInfo =  (DepartReadInfo) XDB.getInstance().readById(
					getDepartReadInfoDataBaseTableName(), dataBaseId, true);
			if(readInfo == null){
				readInfo = new DepartReadInfo(dataBaseId, max_id);
			}
			if(readInfo.getReadedId() < max_id){
				readInfo.mReadedId = max_id;
			}
			return updateReadInfo(user, readInfo,getDepartReadInfoDataBaseTableName());
		}
		return updateReadInfo(user, new DepartReadInfo(dataBaseId, max_id),getDepartReadInfoDataBaseTableName());
	}
	
	public UserReadInfo updateReadInfo(BaseUser user,
			UserReadInfo readInfo, String dbTableName) {
		XDB.getInstance().updateOrInsert(dbTableName, readInfo, true);
		return readInfo;
	}
	
	protected void onInitSetupTipView(View v){
		
	}
	
	public String getReadInfoDataBaseId(BaseUser user){
		return user.getId();
	}
	
	public String getUserReadInfoDataBaseTableName() {
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		if (fc.isSaveDbByFunId()) {
			// Example: a class named ListActivity with fun id 7 gives "ListActivity_7", and
			// departments use "departreadinfoListActivity_7".
			return this.getClass().getSimpleName()+"_"+fc.getFunId();
		}
		return this.getClass().getSimpleName();
	}
	
	public String getDepartReadInfoDataBaseTableName(){
		return "departreadinfo"+getUserReadInfoDataBaseTableName();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Parameter 0 of the event is taken to be the department id that was loaded.
		if(event.isEventCode(getExcuteEventCode()) && event.isSuccess() && isRootLevel((String) event.getParamAtIndex(0))){
			WQApplication.clearFunctionSubUnread(WUtils.getFunId(this));
			onHandleSetUpInfo(event.findReturnParam(BaseUserSetupActivity.SetupInfo.class));
		}
	}
	
	protected void onHandleSetUpInfo(BaseUserSetupActivity.SetupInfo si){
		if(si != null){
			//check设定 
			if(si.getSetupUsers().size() <= 0){
				if(mViewSetupTip == null){
					mViewSetupTip = SystemUtils.inflate(this, R.layout.activity_setup_user_tip);
					mViewSetupTip.findViewById(R.id.btnSetup).setOnClickListener(this);
					// Being clickable stops touches from reaching the list underneath.
					mViewSetupTip.setClickable(true);
					onInitSetupTipView(mViewSetupTip);
					this.addContentView(mViewSetupTip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				}else{
					mViewSetupTip.setVisibility(View.VISIBLE);
				}
			}
			
			for(onHandleSetupInfoPlugin plugin : getPlugins(onHandleSetupInfoPlugin.class)){
				plugin.onHandleSetupInfo(si);
			}
		}
	}
	
	public abstract Class<? extends Activity> getSetupActivity();
	public Bundle getLaunchSetUpBundle(){
		return null;
	}
	
	public void handleListEvent(Event event) {
		if(event.isSuccess()){
			HashMap<String, String> pm = (HashMap<String, String>) event.findParam(HashMap.class);
			// The event is expected to carry a HashMap parameter; a missing "uid" skips the
			// update.
			String uid = pm.get("uid");
			if(!TextUtils.isEmpty(uid)){
				BaseUserLook user = (BaseUserLook) findUser(uid);
				if(user != null){
					// Marks the user read up to its max_id, then walks up the parent chain raising
					// each department's stored position.
					UserReadInfo readInfo = new UserReadInfo(getReadInfoDataBaseId(user), user.max_id);
					updateReadInfo(user, readInfo, getUserReadInfoDataBaseTableName());
					mMaxIdLoader.addCache(user,readInfo);
					BaseUserLook depart = (BaseUserLook) user.mParent;
					while(depart != null){
						readInfo = updateDepartMaxId(depart,depart.max_id);
						mMaxIdLoader.addCache(depart, readInfo);
						depart = (BaseUserLook) depart.mParent;
					}
					invalidateListViews();
				}
			}
		}
	}
	
	@Override
	protected void onLevelCountChanged() {
		super.onLevelCountChanged();
		
		if(mCountAdapter != null){
			// Count and setup rows show only when the root level alone is open.
			if(mLevelInfos.size() == 1){
				mSetUpAdapter.setIsShow(true);
				mCountAdapter.setIsShow(true);
			}else{
				mSetUpAdapter.setIsShow(false);
				mCountAdapter.setIsShow(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == RequestCode_SetUp && resultCode == RESULT_OK){
			if(mViewSetupTip != null){
				mViewSetupTip.setVisibility(View.GONE);
			}
			// Reloads the root data after setup has changed.
			pushExcuteCodeEvent(null);
		}
	}
	
	@Override
	public boolean isDepartSelectable() {
		return true;
	}
	
	@Override
	public boolean isMultiChoose() {
		return false;
	}
	
}
