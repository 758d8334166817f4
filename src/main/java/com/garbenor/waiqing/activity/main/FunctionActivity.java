package com.garbenor.waiqing.activity.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The workbench tab: a card for each function the login grants, grouped by the login's folders
 * (functions of a FunctionSwitchPageProvider under that page's name), or only the favourites set on
 * WorkbenchEditActivity. A card shows the function's unread badge and the buttons of its
 * FunctionCardProviders; tapping it opens the function's start screen.
 */
public class FunctionActivity extends BaseActivity implements FunctionManager.FunFolderLoadListener,
		AdapterView.OnItemClickListener,View.OnClickListener{
	
	/**
	 * The title is the company's home name from the login, when there is one.
	 */
	public static boolean UseHomeNameTitle = false;
	
	private FunctionAdapter mAdapter;
	private List<LoginResult.FunItem> mFolders = new ArrayList<LoginResult.FunItem>();
	private List<String> mFavorites = new ArrayList<String>();
	private boolean mShowAll = true;
	private TextView mTextViewNoFav;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView tvTitle = (TextView)findViewById(R.id.tvWorkBench);
		String homeName = WQSharedPreferenceDefine.getStringValue(WQSharedPreferenceDefine.KEY_HomeName, null);
		tvTitle.setText(UseHomeNameTitle && !TextUtils.isEmpty(homeName) ? homeName 
				: getString(R.string.home_common_my_workbench));
		findViewById(R.id.ivEdit).setOnClickListener(this);
		findViewById(R.id.viewSwitch).setOnClickListener(this);
		mTextViewNoFav = (TextView)findViewById(R.id.tvNoFav);
		mTextViewNoFav.setText(R.string.home_common_no_workbench);
		mTextViewNoFav.setOnClickListener(this);
		
		ListView lv = (ListView)findViewById(R.id.lv);
		mAdapter = new FunctionAdapter();
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);
		
		registerPlugin(new MainTipActivityPlugin());
		registerPlugin(new MainWeatherActivityPlugin2(getWindow().getDecorView(), this));
		
		addAndManageEventListener(WQEventCode.Notify_Function_Unread_Changed);
		addAndManageEventListener(FunctionManager.getFavsUpdateCode());
		
		FunctionManager.getInstance().asyncLoadFavorites();
		FunctionManager.getInstance().asyncLoadFunFolders(this);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.main_activity_function2;
		ba.mHasTitle = false;
	}
	
	/** The workbench's own title bar (the screen's bar stays hidden): what plugins put in the title shows there. */
	@Override
	public android.widget.RelativeLayout getViewTitle() {
		return (android.widget.RelativeLayout) findViewById(R.id.viewTitle);
	}
	
	@Override
	public void onFunFolderLoaded(List<LoginResult.FunItem> folders) {
		mFolders = folders;
		updateUI();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(FunctionManager.getFavsUpdateCode())){
			List<String> favs = event.findParam(List.class);
			mFavorites = favs == null ? new ArrayList<String>() : favs;
			mShowAll = mFavorites.isEmpty();
			updateUI();
		}else if(event.getEventCode() == WQEventCode.Notify_Function_Unread_Changed){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.ivEdit || id == R.id.tvNoFav){
			SystemUtils.launchActivity(this, WorkbenchEditActivity.class);
		}else if(id == R.id.viewSwitch){
			mShowAll = !mShowAll;
			updateUI();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if(item instanceof String){
			FunUtils.launchFunctionActivity(this, (String)item);
		}
	}
	
	private boolean isShown(String funId){
		return !TextUtils.isEmpty(funId) && !WQApplication.filterFunction(funId);
	}
	
	/**
	 * Rows: a GroupHeader heads a group, a String (the function id) is a function's card.
	 */
	private void updateUI(){
		List<Object> rows = new ArrayList<Object>();
		if(mShowAll){
			Collection<FunctionSwitchPageProvider> pages = XApplication.getManagers(FunctionSwitchPageProvider.class);
			Set<String> pageFunIds = new HashSet<String>();
			for(FunctionSwitchPageProvider p : pages){
				pageFunIds.addAll(p.getPageFunIds());
			}
			for(LoginResult.FunItem folder : mFolders){
				List<String> funIds = new ArrayList<String>();
				if(folder.isFolder()){
					for(LoginResult.FunItem item : folder.getFilterChilds()){
						funIds.add(item.fun_id);
					}
				}else{
					funIds.add(folder.fun_id);
				}
				addGroup(rows, folder.name, funIds, pageFunIds, true);
			}
			for(FunctionSwitchPageProvider p : pages){
				addGroup(rows, p.getPageName(), p.getPageFunIds(), null, false);
			}
		}else{
			addGroup(rows, getString(R.string.home_common_my_workbench), mFavorites, null, false);
		}
		mTextViewNoFav.setVisibility(!mShowAll && rows.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.replaceAll(rows);
	}
	
	private void addGroup(List<Object> rows,CharSequence name,Collection<String> funIds,Set<String> exclude,boolean include){
		List<String> shown = new ArrayList<String>();
		for(String funId : funIds){
			if(isShown(funId) && (exclude == null || !exclude.contains(funId))
					&& (include || FunctionManager.getInstance().isBuy(funId))){
				shown.add(funId);
			}
		}
		if(!shown.isEmpty()){
			rows.add(new GroupHeader(name));
			rows.addAll(shown);
		}
	}
	
	private static class GroupHeader{
		CharSequence mName;
		
		GroupHeader(CharSequence name){
			mName = name;
		}
	}
	
	private class FunctionAdapter extends BaseAdapter{
		
		private List<Object> mRows = new ArrayList<Object>();
		
		public void replaceAll(List<Object> rows){
			mRows = rows;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			return getItem(position) instanceof String ? 1 : 0;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = getItem(position);
			if(!(item instanceof String)){
				TextView tv = (TextView)convertView;
				if(tv == null){
					tv = new TextView(parent.getContext());
					tv.setPadding(WUtils.dipToPixel(15), WUtils.dipToPixel(10), WUtils.dipToPixel(15), WUtils.dipToPixel(5));
					SystemUtils.setTextColorResId(tv, R.color.gray);
				}
				tv.setText(((GroupHeader)item).mName);
				return tv;
			}
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.main_function2_card);
			}
			final String funId = (String)item;
			String name = null;
			List<FunctionCardButtonInfo> buttons = new ArrayList<FunctionCardButtonInfo>();
			for(FunctionCardProvider p : FunctionManager.getFunIdPlugins(funId, FunctionCardProvider.class)){
				if(TextUtils.isEmpty(name)){
					name = p.getFunName();
				}
				p.onCreateFunctionCardButtonInfo(funId, FunctionActivity.this, buttons);
			}
			if(TextUtils.isEmpty(name)){
				name = FunUtils.getFunName(funId);
			}
			((TextView)convertView.findViewById(R.id.tvName)).setText(name);
			ImageView iv = (ImageView)convertView.findViewById(R.id.ivIcon);
			int icon = FunUtils.getIcon(funId);
			if(icon != 0){
				iv.setImageResource(icon);
			}else{
				iv.setImageDrawable(null);
			}
			WUtils.updateUnreadUI((TextView)convertView.findViewById(R.id.tvUnread), 
					convertView.findViewById(R.id.ivUnread), funId);
			
			LinearLayout llButtons = (LinearLayout)convertView.findViewById(R.id.viewBtn);
			llButtons.removeAllViews();
			llButtons.setVisibility(buttons.isEmpty() ? View.GONE : View.VISIBLE);
			for(FunctionCardButtonInfo info : buttons){
				TextView tv = new TextView(parent.getContext());
				tv.setText(info.mText);
				tv.setPadding(WUtils.dipToPixel(10), WUtils.dipToPixel(8), WUtils.dipToPixel(10), WUtils.dipToPixel(8));
				SystemUtils.setTextColorResId(tv, R.color.blue);
				tv.setOnClickListener(info.mOnClickListener);
				llButtons.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			return convertView;
		}
	}
}
