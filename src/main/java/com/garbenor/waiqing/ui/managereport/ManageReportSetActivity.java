/*
 * Settings panel listing toggle items under two section headers, behaviour reports and client
 * reports. Items are registered by ManageReportSetPlugin instances during onCreate and optionally
 * reordered by the first ManageReportSetSortPlugin. On refresh they are replaced by the server's
 * list, which sets each item's check and section. A click flips an item unless it is the last
 * checked one in its section, and saving posts every item's key and check state as one JSON
 * object. Finishing from the parent is intercepted and turned into the "manage_report_close_set"
 * event that the host uses to slide the panel away.
 */
package com.garbenor.waiqing.ui.managereport;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.activity.main.MainActivityFinishFromChildIntercepter;
import com.garbenor.waiqing.adapter.wrapper.CalculateSectionAdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.json.JSONObject;

public class ManageReportSetActivity extends PullToRefreshActivity 
	implements MainActivityFinishFromChildIntercepter{
	
	/**
	 * One toggle row; behaviorReport picks its section and check is the state sent on save.
	 */
	static class SetItem{
		int icon;
		String name;
		boolean check;
		boolean behaviorReport;
		
		public SetItem(int icon,String name) {
			this.icon = icon;
			this.name = name;
		}
		
		public SetItem setBehaviorReport(boolean value){
			behaviorReport = value;
			return this;
		}
	}
	
	/**
	 * Server entry: type is the item key and val its checked state.
	 */
	private static class SetInfo{
		String type;
		boolean val;
	}
	
	private static class SetSection implements CalculateSectionAdapterWrapper.CalculateInfo{
		String group;

		public SetSection(String group) {
			super();
			this.group = group;
		}
		
	}
	
	/**
	 * Bidirectional so requestUpdateSet can look up an item's key from the item itself.
	 */
	private DualHashBidiMap<String,SetItem> mMapKeyToItem = new DualHashBidiMap<String, SetItem>();
	/**
	 * One key list per ManageReportSetPlugin, in plugin order; mCurKeys is the list being filled
	 * while that plugin's onAddSetItem runs.
	 */
	private List<List<String>> mKeyGroups = new ArrayList<List<String>>();
	private List<String> mCurKeys;
	private SetBaseAdapter<SetItem> mItemAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsHideViewFirstLoad(true);
		super.onCreate(savedInstanceState);
		
		mEventManager.registerEventRunner(URLUtils.ManageReportSetList, 
				new SimpleGetListRunner(URLUtils.ManageReportSetList, SetInfo.class)
					.addListItemClass("client_list", SetInfo.class));
		mEventManager.registerEventRunner(URLUtils.ManageReportSet, new SimpleRunner(URLUtils.ManageReportSet));
		
		findViewById(R.id.tvRefresh).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Runs the shared refresh code, whose handlers in the host page flag a reload,
				// then finishes this child.
				mEventManager.runEvent(ManageReportManager.refreshCode);
				finish();
			}
		});
		
		findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestUpdateSet();
			}
		});
		
		// registerSetItem writes into mCurKeys, so it only works when called from onAddSetItem
		// here; before this loop mCurKeys is null.
		for(ManageReportSetPlugin plugin : XApplication.getManagers(ManageReportSetPlugin.class)){
			mCurKeys = new ArrayList<String>();
			plugin.onAddSetItem(this);
			mKeyGroups.add(mCurKeys);
		}
		// 对菜单重新排序
		Collection<ManageReportSetSortPlugin> cols = XApplication.getManagers(ManageReportSetSortPlugin.class);
		// Only the first sort plugin is applied, and it reorders the groups in place.
		if(!WUtils.isCollectionEmpty(cols))  {
            for (ManageReportSetSortPlugin plugin : cols) {
                plugin.onSortManageReportSet(mKeyGroups);
                break;
            }
        }
		
		List<SetItem> items = new ArrayList<ManageReportSetActivity.SetItem>();
		for(List<String> ls : mKeyGroups){
			for(String key : ls){
				items.add(mMapKeyToItem.get(key));
			}
		}
		// mItemAdapter is assigned only in onCreateAdapter, which has to have run during
		// super.onCreate for this call to succeed.
		mItemAdapter.addAll(items);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.manage_report_set_activity_2;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ListAdapter onCreateAdapter() {
		// The section wrapper gets a null activity; the inner adapter is stored in mItemAdapter in
		// the same expression.
		return new SetSectionAdapterWrapper(null, 
				mItemAdapter = new ItemAdapter());
	}
	
	public void registerSetItem(String key,int icon,String name){
		registerSetItem(key,new SetItem(icon, name));
	}
	
	public void registerSetItem(String key,int icon,String name,boolean behaviorReport){
		registerSetItem(key, new SetItem(icon, name).setBehaviorReport(behaviorReport));
	}
	
	/**
	 * A repeated key replaces the stored item in the map but is appended to mCurKeys again.
	 */
	protected void registerSetItem(String key,SetItem item){
		mCurKeys.add(key);
		mMapKeyToItem.put(key, item);
	}

	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh(URLUtils.ManageReportSetList);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		requestUpdateSet();
	}
	
	protected void requestUpdateSet(){
		JSONObject json = new JSONObject();
		JSONObject jsonSet = new JSONObject();
		try {
			json.put("set", jsonSet);
			// jsonSet was put into json first, and org.json keeps that reference, so these entries
			// end up inside "set", e.g. {"set":{keyA:..., keyB:...}}.
			for(SetItem item : mItemAdapter.getAllItem()){
				jsonSet.put(mMapKeyToItem.getKey(item), WUtils.booleanToHttpValue(item.check));
			}
			HashMap<String, String> map = new HashMap<String, String>();
			pushEventSuccessFinish(URLUtils.ManageReportSet,R.string.set_success, 
					WUtils.safePutJsonObjectToMap(map, json));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			// The list found by type holds the main entries, and the return at index 1 holds the
			// client_list entries.
			List<SetInfo> setInfos = event.findReturnParam(List.class);
			List<SetInfo> clientListInfos = (List<SetInfo>) event.getReturnParamAtIndex(1);
			
			List<SetItem> items = new ArrayList<ManageReportSetActivity.SetItem>();
			// Only types with a registered item are kept, so registered items absent from the
			// response drop out. Entries here are forced into the behaviour section, while client
			// entries keep their current section flag.
			for(SetInfo info : setInfos){
				SetItem item = mMapKeyToItem.get(info.type);
				if(item != null){
					items.add(item);
					item.behaviorReport = true;
					item.check = info.val;
				}
			}
			
			for(SetInfo info : clientListInfos){
				SetItem item = mMapKeyToItem.get(info.type);
				if(item != null){
					items.add(item);
					item.check = info.val;
				}
			}
			// The new order is all main entries, then all client entries; the section wrapper
			// regroups them by flag.
			mItemAdapter.replaceAll(items);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof SetItem){
			// Counts checked items per section before the click is applied.
			int behaviorReportCheck = 0;
			int clientListCheck = 0;
			for(SetItem info : mItemAdapter.getAllItem()){
				if(info.check){
					if(info.behaviorReport){
						behaviorReportCheck++;
					}else{
						clientListCheck++;
					}
				}
			}
			SetItem setItem = (SetItem) item;
			// Unchecking the only checked item of its section is refused with a toast; e.g. with
			// behaviour items A checked and B not, tapping A is refused, tapping B checks it, and
			// after that A can be cleared.
			if(setItem.check){
				if(setItem.behaviorReport){
					if(behaviorReportCheck == 1){
						mToastManager.show(R.string.manage_report_setup_toast);
						return;
					}
				}else{
					if(clientListCheck == 1){
						mToastManager.show(R.string.manage_report_setup_toast);
						return;
					}
				}
			}
			setItem.check = !setItem.check;
			mItemAdapter.notifyDataSetChanged();
		}
	}
	
	private class SetSectionAdapterWrapper extends CalculateSectionAdapterWrapper<SetSection>{

		public SetSectionAdapterWrapper(BaseActivity activity,ListAdapter adapter) {
			super(activity, adapter);
		}

		@Override
		protected View getSectionView(SetSection item, int position,View convertView, ViewGroup parent) {
			if(convertView == null){
				TextView tv = new TextView(parent.getContext());
				convertView = tv;
				SystemUtils.setTextColorResId(tv, R.color.gray);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tv.setMinimumHeight(WUtils.dipToPixel(40));
				tv.setPadding(WUtils.dipToPixel(14), 0, 0, 0);
				tv.setGravity(Gravity.CENTER_VERTICAL);
			}
			TextView tv = (TextView) convertView;
			// The header text is the section label wrapped in curly quotes and formatted into the
			// section string.
			tv.setText(WUtils.getString(R.string.manage_report_setup_section, "“"+item.group+"”"));
			return convertView;
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		protected Object onProcessInBackground() {
			// Splits the inner adapter's rows by section, keeping each row's original index i in
			// its WrapItem.
			int count = superGetCount();
			List<WrapItem> behaviorReportInfos = new ArrayList<WrapItem>();
			List<WrapItem> clientListReportInfos = new ArrayList<WrapItem>();
			for(int i = 0 ; i < count ; i ++){
				Object obj = superGetItem(i);
				if(obj != null && obj instanceof SetItem){
					SetItem item = (SetItem) obj;
					if(item.behaviorReport){
						behaviorReportInfos.add(new WrapItem(item, i));
					}else{
						clientListReportInfos.add(new WrapItem(item, i));
					}
				}
			}
			
			List<WrapItem> sectionItems = new ArrayList<WrapItem>();
			// A header is emitted only for a non-empty section, behaviour first; e.g. rows [B1,
			// C1, B2] become [behaviour header, B1, B2, client header, C1].
			if(behaviorReportInfos.size() > 0){
				sectionItems.add(new WrapItem(new SetSection(
						WUtils.getString(R.string.manage_report_behavior_report))));
				sectionItems.addAll(behaviorReportInfos);
			}
			if(clientListReportInfos.size() > 0){
				sectionItems.add(new WrapItem(new SetSection(
						WUtils.getString(R.string.manage_report_client_report))));
				sectionItems.addAll(clientListReportInfos);
			}
			
			return sectionItems;
		}
		
	}
	
	@SuppressLint("CutPasteId") private class ItemAdapter extends SetBaseAdapter<SetItem>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.manage_report_setup_adapter);
				// The background clearing and the check drawable are set only on newly inflated
				// views; recycled views keep them.
				convertView.setBackgroundResource(0);
				((ImageView)convertView.findViewById(R.id.ivCheck)).setImageResource(R.drawable.selector_gen2_icon_check);
			}
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			View ivCheck = convertView.findViewById(R.id.ivCheck);
			
			SetItem item = (SetItem) getItem(position);
			ivIcon.setImageResource(item.icon);
			tvName.setText(item.name);
			// The check image follows the row's selected state, which mirrors item.check.
			ivCheck.setSelected(item.check);
			return convertView;
		}
		
	}

	@Override
	public boolean onInterceptFinishFromChild(MainActivity activity) {
		// Instead of finishing, asks the host to close the panel through this event, and returns
		// true to mark the finish as intercepted.
		mEventManager.runEvent("manage_report_close_set");
		return true;
	}
}
