package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.OKBtnUIProvider;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.TabButtonInfo;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.common.menu.OnMenuClickListener;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.dialog.MenuDialogIconStyle;
import com.garbenor.waiqing.ui.a.dialog.WQMenuDialogCreator;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.ColorMatrixBitmapDrawable;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class TabButtonAdapterImplVersion2 extends TabButtonAdapterImpl{
	
	private int mHeight;
	private TabButtonInfo mAddTabButton;
	private TabButtonInfo mMoreTabButton;
	private List<TabButtonInfo> mOtherTabButtons = new ArrayList<TabButtonInfo>();
	private List<TabButtonInfo> mCombineTabButtons = new ArrayList<TabButtonInfo>();
	
	private int mOldCount = -1;
	private boolean mNeedRefreshCache;
	
	private static SparseIntArray mapVersion1ResToVersion2Res = new SparseIntArray();
	static{
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_visit, R.drawable.tab2_btn_analyze);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_call, R.drawable.tab2_btn_call);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_chat, R.drawable.tab2_btn_chat);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_del_red, R.drawable.tab2_btn_del_r);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_edit, R.drawable.tab2_btn_edit);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_delete, R.drawable.tab2_btn_del);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_plus, R.drawable.tab2_btn_add);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_after, R.drawable.tab2_btn_after);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_before, R.drawable.tab2_btn_before);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_history, R.drawable.tab2_btn_history);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_address, R.drawable.tab2_btn_address);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_address_d, R.drawable.tab2_btn_add_r);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_back, R.drawable.tab2_btn_back);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_contacts, R.drawable.tab2_btn_contacts);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_done, R.drawable.tab2_btn_done);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_draft, R.drawable.tab2_btn_draft);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_map, R.drawable.tab2_btn_map);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_month, R.drawable.tab2_btn_month);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_copy, R.drawable.tab2_btn_duplicate);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_path, R.drawable.tab2_btn_path);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_screening, R.drawable.tab2_btn_screening);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_sort_up, R.drawable.tab2_btn_sort_up);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_sort_down, R.drawable.tab2_btn_sort_down);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_target, R.drawable.tab2_btn_target);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_track, R.drawable.tab2_btn_track);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_unplaned, R.drawable.tab2_btn_unplaned);
		mapVersion1ResToVersion2Res.put(R.drawable.tab_btn_upload, R.drawable.tab2_btn_upload_r);
	}
	
	public TabButtonAdapterImplVersion2(Activity activity,HListView listview){
		super(activity, listview);
		setListViewBg(R.drawable.tab2_bg);
		mHeight = getTabHeight();
	}
	
	@Override
	public int getTabBgShadowHeight() {
		return WUtils.dipToPixel(3);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = new LinearLayout(parent.getContext());
			((LinearLayout)convertView).setOrientation(LinearLayout.HORIZONTAL);
			holder = new ViewHolder();
			convertView.setTag(holder);
			
			int leftWidth = 0;
			if(mLeftViewProvider != null){
				View viewLeft = mLeftViewProvider.createLeftView(mDelegate, (ViewGroup) convertView);
				holder.mViewLeft = viewLeft;
				
				WUtils.removeViewFromParent(viewLeft);
				((LinearLayout)convertView).addView(viewLeft,new LinearLayout.LayoutParams(
						leftWidth = mLeftViewProvider.getLeftViewWidth(),mHeight));
			}
			
			FrameLayout flBtns = new FrameLayout(parent.getContext());
			holder.mViewBtnLeftWrap = flBtns;
			LinearLayout viewBtns = new LinearLayout(parent.getContext());
			viewBtns.setOrientation(LinearLayout.HORIZONTAL);
			viewBtns.setId(R.id.viewBtn);
			flBtns.addView(viewBtns, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER_HORIZONTAL));
			viewBtns.setGravity(Gravity.CENTER_HORIZONTAL);
			
			if(mOKBtnUIProvider == null){
				mOKBtnUIProvider = new OKBtnUIProviderImpl();
			}
			int okBtnW = mOKBtnUIProvider.getOKBtnViewWidth();
			((LinearLayout)convertView).addView(flBtns, new LinearLayout.LayoutParams(
					XApplication.getScreenWidth() - okBtnW - leftWidth,mHeight));
			
			holder.mViewAdd = mOKBtnUIProvider.createOKBtnView(mDelegate, parent);
			((LinearLayout)convertView).addView(holder.mViewAdd, new LinearLayout.LayoutParams(okBtnW,mHeight));
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		View viewBtnNo = holder.mViewBtnLeftWrap;
		ViewGroup viewBtns = (ViewGroup) viewBtnNo.findViewById(R.id.viewBtn);
		
		final View viewOK = holder.mViewAdd;
		boolean bAdd = false;
		if(mAddTabButton != null){
			bAdd = true;
			viewOK.setTag(mAddTabButton);
			viewOK.setVisibility(View.VISIBLE);
			mOKBtnUIProvider.updateOKBtnView(mDelegate, viewOK, mAddTabButton);
			mMapIdToView.put(mAddTabButton.getId(), viewOK);
		}
		
		int count = mOtherTabButtons.size();
		int i = 0;
		for(;i < count;++i){
			final TabButtonInfo info = mOtherTabButtons.get(i);
			View view = viewBtns.getChildAt(i);
			if(view == null){
				view = SystemUtils.inflate(parent.getContext(), R.layout.adapter_tab_button_version2);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, mHeight);
				view.setMinimumWidth(WUtils.dipToPixel(65));
				view.setOnClickListener(this);
				viewBtns.addView(view,lp);
			}
			view.setTag(info);
			view.setVisibility(View.VISIBLE);
			
			final TextView tvName = (TextView) view.findViewById(R.id.tvName);
			tvName.setText(info.mName);
			tvName.setCompoundDrawablesWithIntrinsicBounds(0, getFixIcon(info.mIcon), 0, 0);
			SystemUtils.setTextColorResId(tvName, info.mNameColor);
			updateUnread(info, view);
			updateStatus(info, view);
			
			mMapIdToView.put(info.getId(), view);
		}
		
		int oldCount = viewBtns.getChildCount();
		while(i < oldCount){
			viewBtns.getChildAt(i++).setVisibility(View.GONE);
		}
		
		int leftWidth = 0;
		if(mLeftViewProvider != null){
			leftWidth = mLeftViewProvider.getLeftViewWidth();
			mLeftViewProvider.updateLeftView(mDelegate, holder.mViewLeft);
		}
		if(bAdd){
			WUtils.setViewLayoutParamsWidth(viewBtnNo,XApplication.getScreenWidth()
					- mOKBtnUIProvider.getOKBtnViewWidth() - leftWidth);
		}else{
			viewOK.setVisibility(View.GONE);
			WUtils.setViewLayoutParamsWidth(viewBtnNo, XApplication.getScreenWidth() - leftWidth);
		}
		return convertView;
	}
	
	private int getFixIcon(int icon){
		int i = mapVersion1ResToVersion2Res.get(icon);
		if(i != 0){
			icon = i;
		}
		return icon;
	}
	
	private static class ViewHolder{
		View mViewLeft;
		View mViewAdd;
		View mViewBtnLeftWrap;
	}
	
	@Override
	public void notifyDataSetChanged() {
		mNeedRefreshCache = true;
		super.notifyDataSetChanged();
		
		int count = mListObject.size();
		if(mOldCount != count){
			mOldCount = count;
			
			notifyItemObservers();
		}
	}
	
	@Override
	protected void notifyItemObservers() {
		if(!WUtils.isCollectionEmpty(mItemObservers)){
			SetBaseAdapter adapter = new SetBaseAdapter<TabButtonInfo>() {

				@Override
				public int getCount() {
					return mOldCount;
				}

				@Override
				public Object getItem(int position) {
					return TabButtonAdapterImplVersion2.this.getItem(position);
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return null;
				}
			};
			for(ItemObserver observer : mItemObservers){
				observer.onItemCountChanged(adapter);
			}
		}
	}
	
	private void updateUnread(TabButtonInfo info,View view){
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		if(info.mUnreadNumber <= 0){
			tvMessage.setVisibility(View.GONE);
		}else{
			tvMessage.setVisibility(View.VISIBLE);
			tvMessage.setText(String.valueOf(info.mUnreadNumber));
		}
	}
	
	private void updateStatus(TabButtonInfo info,View view){
		boolean enable = !mDisableIds.containsKey(info.getId());
		WUtils.setViewEnable(view, enable);
	}

	private boolean isAddButton(TabButtonInfo info){
		if("-1".equals(mAddId)){
			return info.mIcon == R.drawable.tab_btn_plus;
		}else{
			return info.getId().equals(mAddId);
		}
	}
	
	@Override
	public int getCount() {
		if(mNeedRefreshCache){
			mNeedRefreshCache = false;
			
			mAddTabButton = null;
			mOtherTabButtons.clear();
			mCombineTabButtons.clear();
			for(TabButtonInfo info : mListObject){
				if(isHideItem(info.getId())){
					continue;
				}
				if(isAddButton(info)){
					mAddTabButton = info;
				}else{
					// Beyond the first two buttons, the rest are collected into a "more" menu
					if(mAutoCombine){
						int count = mOtherTabButtons.size();
						if(count > 2){
							if(isItemEnable(info.getId())){
								mCombineTabButtons.add(info);
							}
							continue;
						}else if(count == 2){
							if(mMoreTabButton == null){
								mMoreTabButton = new TabButtonInfo("system_more",WUtils.getString(R.string.more), 
										R.drawable.tab2_btn_more).setClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if(mCombineTabButtons.size() > 0){
											List<Menu> listMenu = new ArrayList<Menu>();
											for(TabButtonInfo info : mCombineTabButtons){
												Menu menu = new Menu(info.getId(), info.mName);
												if(info.mCombineIcon == 0){
													int color = 0xff3787d7;
													if(info.mCombineTextColor != null){
														color = info.mCombineTextColor;
													}
													menu.setIconDrawable(new ColorMatrixBitmapDrawable(getFixIcon(info.mIcon),color));
												}else{
													menu.setIcon(info.mCombineIcon);
												}
												if(info.mCombineTextColor != null){
													menu.setTextColor(info.mCombineTextColor);
												}
												listMenu.add(menu);
											}
											MenuFactory.getInstance().showMenu(mActivity, listMenu, new OnMenuClickListener() {
												
												@Override
												public void onMenuClicked(Dialog dialog, Menu menu) {
													String id = menu.getStringId();
													if(isItemEnable(id)){
														performItemClick(id);
													}
												}
											}, new WQMenuDialogCreator(new MenuDialogIconStyle(mAutoCombineMenuTitle)));
										}
									}
								});
							}
							mOtherTabButtons.add(mMoreTabButton);
							if(isItemEnable(info.getId())){
								mCombineTabButtons.add(info);
							}
							continue;
						}
					}
					mOtherTabButtons.add(info);
				}
			}
			if(mAutoCombine && mCombineTabButtons.size() == 0){
				mOtherTabButtons.remove(mMoreTabButton);
			}
		}
		if(getShowCount() > 0){
			return 1;
		}else if(mLeftViewProvider == null){
			return 0;
		}
		return 1;
	}
	
	private class OKBtnUIProviderImpl implements OKBtnUIProvider{

		@Override
		public View createOKBtnView(TabButtonAdapter adapter, ViewGroup parent) {
			View view = SystemUtils.inflate(parent.getContext(), R.layout.adapter_tab_button_version2);
			WUtils.setViewBackground(view, new LeftLineDrawable());
			view.setOnClickListener(adapter.getClickListener());
			
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			SystemUtils.setTextColorResId(tvName, R.color.blue);
			tvName.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab2_btn_add_b, 0, 0);
			return view;
		}

		@Override
		public int getOKBtnViewWidth() {
			return WUtils.dipToPixel(85);
		}

		@Override
		public void updateOKBtnView(TabButtonAdapter adapter,View view, TabButtonInfo tabInfo) {
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			tvName.setText(tabInfo.mName);
			updateUnread(tabInfo, view);
			updateStatus(tabInfo, view);
		}
		
	}
	
	private static class LeftLineDrawable extends Drawable{
		
		protected Paint mPaint;
		
		public LeftLineDrawable(){
			mPaint = new Paint();
			mPaint.setColor(XApplication.getApplication().getResources().getColor(R.color.line_color));
			mPaint.setStrokeWidth(1);
		}
		
		@Override
		public void draw(Canvas canvas) {
			canvas.drawLine(0, WUtils.dipToPixel(3), 0, getBounds().bottom, mPaint);
		}

		@Override
		public void setAlpha(int alpha) {
			
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			
		}

		@Override
		public int getOpacity() {
			return PixelFormat.UNKNOWN;
		}
		
	}
}
