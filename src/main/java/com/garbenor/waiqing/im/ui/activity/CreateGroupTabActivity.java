/*
 * Hosts the group-creation picker by running child activities inside the content view through the
 * local activity manager. A contacts page is started at creation, and an organization page is
 * stacked on top when requested. ChoosePlugin is wired into the contacts child by class name in
 * its intent; once attached, it builds the shared selection plugin and stores it in mChoosePlugin,
 * so the selection helpers here need that child first. Selection changes redraw the child lists,
 * and the OK button sends the chosen users and departments as a CreateGroup request whose end
 * closes the screen.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.XActivityGroup;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.multilevel.ChooseBtnActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.ChooseItemAdapter;
import com.garbenor.waiqing.ui.a.multilevel.ChooseItemAdapterActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class CreateGroupTabActivity extends XActivityGroup implements View.OnClickListener,EventManager.OnEventListener{

	private ViewGroup 				mViewContent;
	private TextView 				mBtnOK;
	
	/**
	 * Set by ChoosePlugin.onAttachActivity in the child, not here; it stays null until that child
	 * has attached its plugins, and addChooseItem, removeChooseItem, isChoosed and onClick all
	 * depend on it.
	 */
	ChooseActivityPlugin<BaseUser> 	mChoosePlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsXProgressFocusable(true);
		
		// The runner is registered here so that the CreateGroup event pushed from onClick has
		// something to run it.
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.CreateGroup, new SimpleRunner(URLUtils.CreateGroup));
		
		mViewContent = (ViewGroup) findViewById(R.id.viewContent);
		mBtnOK = (TextView) findViewById(R.id.btnOK);
		mBtnOK.setOnClickListener(this);
		
		// The contacts child is started first and its decor view is added into mViewContent; the
		// plugin class name in the intent is what makes ChoosePlugin attach to it.
		Intent intent = new Intent(this,CreateGroupFromAdbActivity.class);
		SystemUtils.addPluginClassName(intent, ChoosePlugin.class);
		Window window = getLocalActivityManager().startActivity(WUtils.getActivityId(intent), intent);
        mViewContent.addView(window.getDecorView());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.im_activity_creategrouptab;
	}
	
	/**
	 * Refreshes whichever of the two children currently exists; either may be absent, the
	 * organization page in particular before startOrgActivity or after finishFromChild removed it.
	 */
	public void invalidateChildActivity(){
		Intent intent = new Intent(this,CreateGroupFromAdbActivity.class);
		CreateGroupFromAdbActivity activity = (CreateGroupFromAdbActivity) getLocalActivityManager().getActivity(WUtils.getActivityId(intent));
		if(activity != null){
			activity.invalidateList();
		}
		
		intent = new Intent(this,CreateGroupFromOrgActivity.class);
		CreateGroupFromOrgActivity activity2 = (CreateGroupFromOrgActivity) getLocalActivityManager().getActivity(WUtils.getActivityId(intent));
		if(activity2 != null){
			activity2.invalidateListViews();
		}
	}
	
	/**
	 * Adds the organization page's window on top of the contacts page inside mViewContent;
	 * finishFromChild takes it away again.
	 */
	public void startOrgActivity(){
		Intent intent = new Intent(this,CreateGroupFromOrgActivity.class);
        mViewContent.addView(getLocalActivityManager().startActivity(WUtils.getActivityId(intent), intent).getDecorView());
	}
	
	public void addChooseItem(BaseUser user){
		mChoosePlugin.addChooseItem(user);
	}
	
	public void removeChooseItem(BaseUser user){
		mChoosePlugin.removeChooseItem(user);
	}
	
	public boolean isChoosed(BaseUser user){
		return mChoosePlugin.isChooseItem(user);
	}
	
	/**
	 * Back first closes the organization page if it is open, and leaves this screen only when just
	 * the contacts page remains.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this,CreateGroupFromOrgActivity.class);
		Activity activity = getLocalActivityManager().getActivity(WUtils.getActivityId(intent));
		if(activity == null){
			super.onBackPressed();
		}else{
			finishFromChild(activity);
		}
	}
	
	/**
	 * While the organization page exists, any finishing child only removes that page from the
	 * view, destroys it and refreshes the contacts list so it shows selections made there; the
	 * screen itself stays open.
	 */
	@Override
	public void finishFromChild(Activity child) {
		Intent intent = new Intent(this,CreateGroupFromOrgActivity.class);
		Activity activity = getLocalActivityManager().getActivity(WUtils.getActivityId(intent));
		if(activity == null){
			super.finishFromChild(child);
		}else{
			mViewContent.removeView(activity.getWindow().getDecorView());
			SystemUtils.destroy(this, WUtils.getActivityId(intent));
			
			intent = new Intent(this,CreateGroupFromAdbActivity.class);
			activity = getLocalActivityManager().getActivity(WUtils.getActivityId(intent));
			if(activity != null){
				((CreateGroupFromAdbActivity)activity).invalidateList();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Nothing is sent with an empty selection; the chosen items are turned into request fields
		// by WUtils, and this activity is passed as the listener for onEventRunEnd.
		if(v.getId() == R.id.btnOK && mChoosePlugin.getChooseCount() > 0){
			showXProgressDialog();
			HashMap<String, String> mapValues = new HashMap<String, String>();
			WUtils.buildUserAndDeptHttpValues(mChoosePlugin.getChooseItems(), mapValues);
			AndroidEventManager.getInstance().pushEventEx(URLUtils.CreateGroup,this, mapValues);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		// The progress dialog is closed and the screen finished as soon as the CreateGroup event
		// ends, whatever its result.
		if(event.isEventCode(URLUtils.CreateGroup)){
			dismissXProgressDialog();
			finish();
		}
	}
	
	/**
	 * Attached to the contacts child, it builds the selection plugin and supplies it with parent
	 * lookup and choose settings.
	 */
	private static class ChoosePlugin extends ActivityPlugin<BaseActivity> 
									implements ChooseActivityPlugin.ItemParentProvider<BaseUser>, ChooseActivityPlugin.ChooseParamProvider<BaseUser>{

		/**
		 * Department id mapped to that department's listed children, filled lazily by getBrothers.
		 */
		private HashMap<String, Collection<BaseUser>> mMapDeptIdToChilds = new HashMap<String, Collection<BaseUser>>();
		
		@Override
		protected void onAttachActivity(BaseActivity activity) {
			super.onAttachActivity(activity);
			activity.registerActivityEventHandlerEx(URLUtils.CreateGroup, new CreateGroupActivityEventHandler());
			// The child must be hosted by a CreateGroupTabActivity, or this cast fails.
			final CreateGroupTabActivity parent = (CreateGroupTabActivity) activity.getParent();
			
			ChooseActivityPlugin<BaseUser> plugin = new ChooseActivityPlugin<BaseUser>(){
				
				@Override
				public void addChooseItem(BaseUser item) {
					// A non-department item that is the local user is skipped, so the creator
					// can't be added or removed; every accepted change then redraws the child
					// lists.
					if(!item.isDept() && IMKernel.isLocalUser(item.getId())){
						return;
					}
					super.addChooseItem(item);
					parent.invalidateChildActivity();
				}
				
				@Override
				public void removeChooseItem(BaseUser item) {
					if(!item.isDept() && IMKernel.isLocalUser(item.getId())){
						return;
					}
					super.removeChooseItem(item);
					parent.invalidateChildActivity();
				}
				
				@Override
				public BaseUser onConvertItem(BaseUser item) {
					// An item of a BaseUser subclass is copied into a plain BaseUser keeping id,
					// name, department flag and parent, while a plain BaseUser is kept as it is.
					if(item.getClass() == BaseUser.class){
						return item;
					}
					BaseUser user = new BaseUser(item.getId());
					user.setName(item.getName());
					user.setIsDept(item.isDept());
					user.mParent = item.mParent;
					return user;
				}
			}
			.setItemParentProvider(this)
			.setChooseParamProvider(this)
			;;
			activity.registerPlugin(plugin);
			// Published to the host so its helpers, the OK button and the chosen-items list all
			// use this same selection.
			parent.mChoosePlugin = plugin;
			
			HListView hlv = (HListView) parent.findViewById(R.id.lvChoose);
			
			activity.registerPlugin(new ChooseBtnActivityPlugin<BaseUser>(parent.mBtnOK));
			activity.registerPlugin(new ChooseItemAdapterActivityPlugin(new ChooseItemAdapter())
				.setHListView(hlv, parent.mChoosePlugin));
			
			// Changes are passed on to the organization page's own change listeners whenever that
			// page is open.
			activity.registerPlugin(new ChooseActivityPlugin.ChooseChangePlugin<BaseUser>(){

				@Override
				public void onChooseChanged(
						ChooseActivityPlugin<BaseUser> plugin) {
					    Intent intent = new Intent(ChoosePlugin.this.mActivity,CreateGroupFromOrgActivity.class);
						CreateGroupFromOrgActivity activity2 = (CreateGroupFromOrgActivity) parent.getLocalActivityManager().getActivity(WUtils.getActivityId(intent));
						if(activity2 != null){
							// forward the change to the organization page's own listeners
							for(ChooseActivityPlugin.ChooseChangePlugin<?> p : activity2.getPlugins(ChooseActivityPlugin.ChooseChangePlugin.class)){
								((ChooseActivityPlugin.ChooseChangePlugin<BaseUser>)p).onChooseChanged(plugin);
							}
						}
				}
			});
		}
		
		@Override
		public BaseUser getParent(BaseUser item) {
			return item.mParent;
		}

		/**
		 * For a user under department D, the first call takes the items of the organization-page
		 * level that holds the user and caches them under D's id, and later calls reuse them. With
		 * no parent, no organization page or no matching level, an empty list is returned and
		 * nothing is cached, so a later call tries again.
		 */
		@Override
		public Collection<BaseUser> getBrothers(BaseUser item) {
			if(item.mParent != null){
				Collection<BaseUser> childs = mMapDeptIdToChilds.get(item.mParent.getId());
				if(childs == null){
					Intent intent = new Intent(mActivity,CreateGroupFromOrgActivity.class);
					CreateGroupTabActivity parent = (CreateGroupTabActivity) mActivity.getParent();
					CreateGroupFromOrgActivity activity2 = (CreateGroupFromOrgActivity) parent.getLocalActivityManager().getActivity(WUtils.getActivityId(intent));
					if(activity2 != null){
						BaseUserMultiLevelActivity.LevelInfo info = activity2.findLevel(item);
						if(info != null){
							childs = info.mAdapter.getAllItem();
							mMapDeptIdToChilds.put(item.mParent.getId(), childs);
						}
					}
				}
				return childs == null ? Collections.<BaseUser>emptyList() : childs;
			}else{
				return Collections.emptyList();
			}
		}

		/**
		 * Only two departments with equal ids match; a pair involving a user never does, even the
		 * same user twice.
		 */
		@Override
		public boolean isParentEquals(BaseUser p1, BaseUser p2) {
			if(p1.isDept() && p2.isDept()){
				return TextUtils.equals(p1.getId(), p2.getId());
			}
			return false;
		}

		/**
		 * Departments can be chosen as well as users, many items at once, and no item is barred.
		 */
		@Override
		public boolean isDepartSelectable() {
			return true;
		}

		@Override
		public boolean isMultiChoose() {
			return true;
		}

		@Override
		public boolean isNoItem(BaseUser item) {
			return false;
		}
	}
	
}
