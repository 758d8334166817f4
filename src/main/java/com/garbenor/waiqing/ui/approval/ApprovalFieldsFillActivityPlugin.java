/*
 * Keeps the list of approver rows on a fill form. Each chosen approver becomes a generated fill
 * item in mInfoItemAdapter, and a separate add row (item mId in mAddApproverAdapter) opens the
 * chooser. Rows are seeded in one of two ways: from a stored default-approver list when attaching
 * online outside modify mode, or from the process_list of the item being modified. Choices
 * returned from the chooser add rows and store the list again. On submit the plugin adds
 * comma-joined approval_id and approval_name values, or rebuilds process_list for a modified item.
 * It also drives the form's empty checks and the offline upload button.
 */
package com.garbenor.waiqing.ui.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.adapter.SetBaseAdapter.ItemObserver;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.choose.LeaderActivity;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity.InfoItemChildViewClickHandler;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivity.CheckInfoItemEmptyEndPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity.FillDataContextHttpValueProvider;
import com.garbenor.waiqing.activity.fun.FillActivity.FillInfoBuilder;
import com.garbenor.waiqing.activity.fun.FillActivity.InfoItemLaunchInfo;
import com.garbenor.waiqing.activity.fun.FillActivity.LaunchActivityInfoItemIntercepter;
import com.garbenor.waiqing.activity.fun.FillActivity.LaunchActivityInfoItemLaunchProvider;
import com.garbenor.waiqing.activity.fun.FillActivity.SetDataContextIdPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity.SetModifyOrDraftDataPlugin;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.IdsChooseUserFilter;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem.InfoItemCallback;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.offline.OfflineFillActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApprovalFieldsFillActivityPlugin extends ActivityPlugin<FillActivity> 
	implements LaunchActivityInfoItemIntercepter, SetDataContextIdPlugin,
				InfoItemChildViewClickHandler,FillDataContextHttpValueProvider,
				DataContextEmptyChecker,CheckInfoItemEmptyEndPlugin,ItemObserver
				,SetModifyOrDraftDataPlugin{

	/**
	 * Id of the add-approver row. Approver rows get their own generated ids, so comparing against
	 * this tells the add row apart from them.
	 */
	private String mId;
	private InfoItemAdapter mInfoItemAdapter;
	private InfoItemAdapter mAddApproverAdapter;
	private String mReportUid;
	/**
	 * Ordinal words loaded from R.array.numbers and read by numberConvert for indexes 0 to 9.
	 */
	private String[] mNumbers;
	
	/**
	 * The plugin registers itself as an item observer, so onItemCountChanged runs whenever the
	 * approver adapter's item count changes.
	 */
	public ApprovalFieldsFillActivityPlugin(String id,
			InfoItemAdapter adapter,InfoItemAdapter addApproverAdapter){
		mId = id;
		mInfoItemAdapter = adapter;
		mAddApproverAdapter = addApproverAdapter;
		mInfoItemAdapter.registerItemObserver(this);
		mNumbers = XApplication.getApplication().getResources().getStringArray(R.array.numbers);
	}
	
	/**
	 * Puts the ids of all approvers already chosen into the filter so the chooser shows them as
	 * disabled. Launching from the add row removes the "data" extra, so the chooser opens with
	 * nothing preselected. Launching from an existing approver row takes that row's own current
	 * result out of the filter, so it stays selectable for replacement. The method always returns
	 * false.
	 */
	@Override
	public boolean onInterceptLaunchActivityInfoItem(Intent intent,
			InfoItemLaunchInfo launchInfo, InfoItem item) {
		intent.putExtras(buildLaunchChooseBundle(new Bundle()));
		
		IdsChooseUserFilter filter = new ApprovalChooseUserFilter().setReportUid(mReportUid);
		for(DataContext dataContext:getApproverResults()){
			filter.addFilterId(dataContext.getId());
		}
		if(item.getId().equals(mId)){
			intent.removeExtra("data");
		}else{
			if(launchInfo.mFindResult != null){
				filter.removeFilterId(launchInfo.mFindResult.getId());
			}
		}
		intent.putExtra("id", getApprovalName());
		intent.putStringArrayListExtra("disable_ids", filter.getFilterIds());
		intent.putExtra("choose_user_filter", filter);
		return false;
	}
	
	/**
	 * Shared chooser setup: hides the local user, allows organisations, and passes the is_all,
	 * is_approval and auth_type HTTP values through InputHttpValueActivityPlugin.
	 */
	public static Bundle buildLaunchChooseBundle(Bundle bundle){
		bundle.putBoolean("hide_self", true);
		bundle.putBoolean("add_org", true);
		ActivityValueTransfer.addHttpMapValue(bundle, "is_all", "1");
		ActivityValueTransfer.addHttpMapValue(bundle, "is_approval", "1");
		ActivityValueTransfer.addHttpMapValue(bundle, "auth_type", 6);
		ActivityValueTransfer.addPluginClassName(bundle, InputHttpValueActivityPlugin.class);
		return bundle;
	}
	
	/**
	 * The reporter defaults to the local user. A form that is modifying existing data gets its
	 * rows from onSetModifyOrDraftData, so the saved default list is loaded only online and
	 * outside modify mode. A missing list, or one without approvers, adds no rows.
	 */
	@Override
	protected void onAttachActivity(FillActivity activity) {
		super.onAttachActivity(activity);
		mReportUid = IMKernel.getLocalUser();
		if(WUtils.isOfflineMode(mActivity)==false&&mActivity.isModify()==false){
			DefaultApproverList list = XDB.getInstance().readById(ApprovalUtils.getDefaultNextApproverId(mActivity),
					DefaultApproverList.class, true);
			if(list != null && list.mApprovers != null){
				for(DataContext dataContext:list.mApprovers){
					buildApproverItem(dataContext);
				}
			}
		}
	}
	
	/**
	 * Only in modify mode. Each process_list node with at least one user becomes one row built
	 * from its first user; nodes with an empty user list are skipped. If the local user is the
	 * reporter, every row is editable. Otherwise a row is editable only when its status is "3", or
	 * its status is "2" and its user is not the local user. Example: a viewer who is not the
	 * reporter, looking at a status "2" node holding their own id, gets a locked row.
	 */
	@Override
	public void onSetModifyOrDraftData(BaseItem item) {
		if(mActivity.isModify()){
			mReportUid = item.mPropertys.getStringValue("uid");
			for(Propertys propertys:item.mPropertys.getListValue("process_list", Propertys.class)){
				//同一节点
				List<Propertys> userList = propertys.getListValue("user", Propertys.class);
				if(userList.size() > 0){
					Propertys userPropertys = userList.get(0);
					DataContext dataContext = new DataContext(userPropertys.getStringValue("id"));
					dataContext.showString = userPropertys.getStringValue("name");
					String status = propertys.getStringValue("status");
					boolean bCanModify = false;
					if(IMKernel.isLocalUser(mReportUid)){
						bCanModify = true;
					}else{
						if("3".equals(status) || ("2".equals(status) && !IMKernel.isLocalUser(userPropertys.getStringValue("id")))){
							bCanModify = true;
						}
					}
					
					buildApproverItem(dataContext,bCanModify);
				}
			}
		}
	}
	
	/**
	 * Returns null unless the modify or draft data is a BaseItem. A new process_list is built in
	 * the current row order. An approver found in the original list keeps that original node,
	 * status included. A new approver gets a node with one user and status "2". Removed approvers
	 * drop out because only current rows are walked. The result is written into the item's own
	 * Propertys, which is the object returned.
	 */
	public Propertys buildProcessListPropertys(){
		Serializable data = mActivity.getModifyDataOrDraft();
		if(data instanceof BaseItem){
			BaseItem modifyItem = (BaseItem)data;
			Propertys saveProp = modifyItem.mPropertys;
			List<DataContext> currentApprover = getApproverResults();
			JSONArray processArray = new JSONArray();
			List<Propertys> processList = modifyItem.mPropertys.getListValue("process_list", Propertys.class);
			for(DataContext dataContext:currentApprover){
				Propertys findPropertys = null;
				//找到原位置的审批人
				for(Propertys propertys:processList){
					List<Propertys> userList = propertys.getListValue("user", Propertys.class);
					if(userList.size() > 0){
						Propertys userPropertys = userList.get(0);
						String originId = userPropertys.getStringValue("id");
						if(dataContext.getId().equals(originId)){
							findPropertys = propertys;
							break;
						}
					}
				}
				
				if(findPropertys != null){
					processArray.put(findPropertys.getJSONObject());
				}else{
					// A failing JSON put is swallowed, so that approver simply gets no node.
					try {
						JSONArray array = new JSONArray();
						JSONObject obj = new JSONObject();
						obj.put("id", dataContext.getId());
						obj.put("name", dataContext.showString);
						array.put(obj);
						
						obj = new JSONObject();
						obj.put("user", array);
						obj.put("status", "2");
						processArray.put(obj);
					} catch (Exception e) {
					}
				}
				
			}
			saveProp.put("process_list", processArray);
			return saveProp;
		}
		return null;
	}
	
	/**
	 * Runs only while approval_id is absent, so values already present are left alone. Ids and
	 * names are each joined with a trailing comma, which substring then cuts off. Example: ids a
	 * and b give "a,b," and then "a,b". With no approvers, neither key is written.
	 */
	@Override
	public void onBuildFillHttpValue(String fillId, DataContext dataContext,
			Propertys propertys) {
		if(propertys.hasValue("approval_id") == false){
			List<DataContext> currentApprover = getApproverResults();
			StringBuffer stringBuffer1 = new StringBuffer();
			StringBuffer stringBuffer2 = new StringBuffer();
			for(DataContext dataContext1:currentApprover){
				stringBuffer1.append(dataContext1.id);
				stringBuffer1.append(",");
				stringBuffer2.append(dataContext1.showString);
				stringBuffer2.append(",");
			}
			if(stringBuffer1.length() > 0){
				propertys.put("approval_id", stringBuffer1.substring(0, stringBuffer1.length() - 1));
				propertys.put("approval_name", stringBuffer2.substring(0, stringBuffer2.length() - 1));
			}
		}
	}
	
	/**
	 * Offline the field never counts as empty. Online it is empty when no fill item id starts with
	 * the approver string.
	 */
	@Override
	public boolean onCheckEmpty(DataContext dataContext) {
		if(WUtils.isOfflineMode(mActivity)){
			return false;
		}
		return !mActivity.hasFillItemStartWith(R.string.approval_approver);
	}

	/**
	 * The add row is shown only while the adapter holds fewer than ten items. This matches the ten
	 * ordinals numberConvert can supply.
	 */
	@Override
	public void onItemCountChanged(SetBaseAdapter<?> adapter) {
		mAddApproverAdapter.setIsShow(mInfoItemAdapter.getAllItem().size() < 10);
	}

	/**
	 * Only the delete child view is handled. After the row is removed, the remaining rows are
	 * renamed from index 0 so their ordinals stay continuous: deleting the second of three rows
	 * makes the third one the second.
	 */
	@Override
	public void onHandleChildViewClicked(InfoItem item, int childViewId, View childView) {
		String id = item.getId();
		if(childViewId == R.id.viewDel){
			mInfoItemAdapter.removeItemById(id);
			mActivity.removeFieldsItem(id);
			if(mInfoItemAdapter.getCount() > 0){
				int i = 0;
				for(InfoItem infoItem:mInfoItemAdapter.getAllItem()){
					infoItem.name(getApproverItemName(i));
					i ++;
				}
			}else{
				//恢复为必填状态
				mAddApproverAdapter.findInfoItemById(mId).updateMustFit(!mActivity.isInfoItemCanEmpty(mId));
			}
			// The list is stored, the rows redrawn, and the empty check rerun so the form reflects
			// the deletion. If no rows remain, saveCurrentApprover writes nothing and the stored
			// list keeps its previous contents.
			saveCurrentApprover();
			mInfoItemAdapter.notifyDataSetChanged();
			mActivity.checkInfoItemEmpty();
		}
	}
	
	/**
	 * Offline only, and only when the form has the add row. The upload tab button is disabled when
	 * no approver row exists. This method never enables it again.
	 */
	@Override
	public void onHandleCheckInfoItemEmptyEnd(boolean bEmpty) {
		if(WUtils.isOfflineMode(mActivity)){
			if(mActivity.hasFillItem(mId)){
				TabButtonAdapter tabButtonAdapter = mActivity.getTabButtonAdapter();
				final String pickUpId = OfflineFillActivityPlugin.buildOfflineTabBtnId(R.string.upload);
				if(tabButtonAdapter.isItemEnable(pickUpId)){
					if(mActivity.hasFillItemStartWith(R.string.approval_approver) == false){
						tabButtonAdapter.setEnableItem(pickUpId, false);
					}
				}
			}
		}
	}
	
	/**
	 * Ignores results not set from a chooser. A result for the add row creates a new row. Any
	 * chooser result, including one replacing an existing approver, stores the list.
	 */
	@Override
	public void onHandleFindResult(String id, DataContext dataContext) {
		if(mActivity.isSetFindResultFromChoose()){
			if(id.equals(mId)){
				buildApproverItem(dataContext);
			}
			saveCurrentApprover();
		}
	}
	
	/**
	 * Stored under the same id that onAttachActivity reads, so the next new form starts with these
	 * approvers. The local user is excluded, and an empty list is not written.
	 */
	private void saveCurrentApprover(){
		final DefaultApproverList list = new DefaultApproverList(ApprovalUtils.getDefaultNextApproverId(mActivity));
		list.mApprovers = new ArrayList<DataContext>();
		for(DataContext dataContext:getApproverResults()){
			if(IMKernel.isLocalUser(dataContext.getId()) == false){
				list.mApprovers.add(dataContext);
			}
		}
		if(list.mApprovers.size() > 0){
			XDB.getInstance().updateOrInsert(list, true);
		}
	}
	
	/**
	 * Collects data contexts in adapter order by looking up each approver row id in the activity.
	 */
	private List<DataContext> getApproverResults(){
		List<DataContext> list = new ArrayList<DataContext>();
		for(InfoItem infoItem:mInfoItemAdapter.getAllItem()){
			if(isApproverItem(infoItem)){
				list.add(mActivity.getDataContext(infoItem.getId()));
			}
		}
		return list;
	}
	
	/**
	 * Approver rows are recognised by the id prefix that buildApproverItem gives them.
	 */
	private boolean isApproverItem(InfoItem item){
		return item.getId().startsWith(WUtils.getString(R.string.approval_approver));
	}
	
	private void buildApproverItem(DataContext dataContext){
		buildApproverItem(dataContext,true);
	}
	
	/**
	 * Turns the add row black once an approver exists. The new row's id is the approver string,
	 * "-", then a random UUID, so ids stay unique and still match isApproverItem. Its name uses
	 * the current item count: with two rows present, the new row takes mNumbers[2]. bCanModify
	 * controls both the delete button and whether the row can be filled again.
	 */
	private void buildApproverItem(DataContext dataContext,final boolean bCanModify){
		mAddApproverAdapter.findInfoItemById(mId).nameColorResId(R.color.normal_black);	//设置选完后加审批人为黑色
		SimpleFieldsItem approverItem = new SimpleFieldsItem(
				WUtils.getString(R.string.approval_approver)
				+"-"+UUID.randomUUID().toString(),getApproverItemName(mInfoItemAdapter.getCount()));
		approverItem.setInfoItemCallback(new InfoItemCallback() {
			@Override
			public void onBuildInfoItem(InfoItem item, final ItemUIType uiType) {
				item.isShowDel(bCanModify);
			}
		})
		.setFillInfoBuilder(
				new FillInfoBuilder()
				.changeColorByCanEmpty(false)
				.isSubmitInfoDialogItems(true)
				.idPlugin(this))
		.setCanFill(bCanModify)
		.setLaunchProvider(new AddApproverLaunchProvider(LeaderActivity.class,false))
		.setHttpProvider(this)
		.setDataContext(dataContext)
		.buildFillItem(mActivity,mInfoItemAdapter);
	}
	
	
	/**
	 * Formats the ordinal into the numbered-approver string, then appends the add row's display
	 * name.
	 */
	private String getApproverItemName(int index){
		return mActivity.getString(R.string.approval_number_approver,numberConvert(index))+getApprovalName();
	}
	
	/**
	 * Any index outside 0 to 9 yields an empty ordinal.
	 */
	private String numberConvert(int index){
		if(index >= 0 && index < 10){
			return mNumbers[index];
		}
		return "";
	}
	
	/**
	 * Falls back to the approver string when the add row is missing or has an empty name.
	 */
	private CharSequence getApprovalName(){
		InfoItem infoItem = mActivity.findInfoItem(mId);
		if(infoItem == null){
			return WUtils.getString(R.string.approval_approver);
		}
		return getApprovalName(infoItem);
	}
	
	private static CharSequence getApprovalName(InfoItem infoItem){
		if(TextUtils.isEmpty(infoItem.mName)){
			return WUtils.getString(R.string.approval_approver);
		}
		return infoItem.mName;
	}
	
	/**
	 * Draws the add row as centred text in a plain frame. The view is built once and then reused;
	 * text and colour are rebound on every call.
	 */
	static class AddApproverInfoItemViewProviderVersion2 implements FillItemViewProvider{
		
		private InfoItemAdapter mInfoItemAdapter;
		public AddApproverInfoItemViewProviderVersion2(InfoItemAdapter adapter){
			mInfoItemAdapter = adapter;
		}

		@Override
		public View getView(int position, InfoItem item, View convertView,
				ViewGroup parent, InfoItemAdapter infoItemAdapter) {
			if(convertView == null){
				Context context = parent.getContext();
				FrameLayout frameLayout = new FrameLayout(context);
				convertView = frameLayout;
				frameLayout.setBackgroundResource(R.drawable.selector_list_item_bg);
				TextView textView = new TextView(parent.getContext());
				textView.setGravity(Gravity.CENTER);
				textView.setId(R.id.tvInfo);
				textView.setMinHeight(SystemUtils.dipToPixel(parent.getContext(), 70));
				textView.setCompoundDrawablePadding(SystemUtils.dipToPixel(context, 2));
				frameLayout.addView(textView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,17));
			}
			TextView textView = (TextView) convertView.findViewById(R.id.tvInfo);
			textView.setText(WUtils.getString(R.string.add)+String.valueOf(getApprovalName(item)));
			// Red styling appears only while the row is must-fit and the given adapter holds no
			// approver row yet. Otherwise the text is blue.
			if(item.isMustFit()&&!haveSelectApproved()){
				SystemUtils.setTextColorResId(textView,R.color.must_fit_light);
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab2_btn_add_r,0,0,0);
			}else{
				SystemUtils.setTextColorResId(textView,R.color.blue);
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab2_btn_add_b,0,0,0);
			}
			return convertView;
		}

		private boolean haveSelectApproved(){
			for(InfoItem infoItem:mInfoItemAdapter.getAllItem()){
				if(isApproverItem(infoItem)){
					return true;
				}
			}
			return false;
		}

		private boolean isApproverItem(InfoItem item){
			return item.getId().startsWith(WUtils.getString(R.string.approval_approver));
		}
	}
	
	/**
	 * Draws the add row as centred text inside a dashed, padded box. Here red depends only on
	 * must-fit, with gray otherwise.
	 */
	static class AddApproverInfoItemViewProvider implements FillItemViewProvider{

		@Override
		public View getView(int position, InfoItem item, View convertView,
				ViewGroup parent, InfoItemAdapter infoItemAdapter) {
			if(convertView == null){
				Context context = parent.getContext();
				int padding = context.getResources().getDimensionPixelSize(R.dimen.info_item_padding);
				FrameLayout frameLayout = new FrameLayout(context);
				convertView = frameLayout;
				FrameLayout dashFrameLayout = new FrameLayout(context);
				dashFrameLayout.setBackgroundResource(R.drawable.selector_gen_table_dash);
				frameLayout.addView(dashFrameLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				frameLayout.setPadding(padding, WUtils.dipToPixel(14), padding, 0);
				TextView textView = new TextView(parent.getContext());
				textView.setGravity(Gravity.CENTER);
				textView.setId(R.id.tvInfo);
				textView.setMinHeight(SystemUtils.dipToPixel(parent.getContext(), 40));
				textView.setCompoundDrawablePadding(SystemUtils.dipToPixel(context, 2));
				dashFrameLayout.addView(textView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,17));
			}
			TextView textView = (TextView) convertView.findViewById(R.id.tvInfo);
			textView.setText(WUtils.getString(R.string.add)+String.valueOf(getApprovalName(item)));
			if(item.isMustFit()){
				SystemUtils.setTextColorResId(textView,R.color.must_fit_light);
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_table_icon_add_red,0,0,0);
			}else{
				SystemUtils.setTextColorResId(textView,R.color.gray);
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_table_icon_add,0,0,0);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Set mIsCheckOffline to make the launch refuse to open the chooser offline.
	 */
	static class AddApproverLaunchProvider extends LaunchActivityInfoItemLaunchProvider{

		private boolean mIsCheckOffline;
		
		public AddApproverLaunchProvider(Class<? extends Activity> cls,boolean bIsCheckOffline) {
			super(cls);
			mIsCheckOffline = bIsCheckOffline;
		}
		
		@Override
		public void onLaunch(InfoItemLaunchInfo launchInfo, InfoItem item,
				View view, FillActivity activity) {
			// A clickable item launched offline outside modify mode shows a dialog instead of the
			// chooser. In this file the provider is only ever built with the check turned off.
			if(item.canClick() && mIsCheckOffline && WUtils.isOfflineMode(activity) && activity.isModify() == false){
				activity.showYesNoDialog(R.string.ok, 0, R.string.approval_offline_dialog_can_not_choose_approver, null);
			}else{
				super.onLaunch(launchInfo, item, view, activity);
			}
		}
		
	}
	
}
