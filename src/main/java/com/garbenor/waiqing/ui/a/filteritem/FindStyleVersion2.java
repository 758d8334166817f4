/*
 * Sets up the second visual style of the filter screen. The sliding menu opens from the right and
 * a mask dims the content behind it. Each filter group gets a title row and a bottom divider row,
 * and each kind of filter item is added to the InfoItemAdapter with a matching view provider.
 * createInfoItemAdapter stores the style values that the header wrappers and row providers later
 * read by key. onFindActivityCreate wires the reset, confirm and optional settings buttons, and a
 * settings result comes back through FindSettingsResultPlugin, which refreshes the activity.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.CanvasTransformer;
import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.activity.fun.FindActivityShower2;
import com.garbenor.waiqing.activity.fun.FindSettingsActivity;
import com.garbenor.waiqing.adapter.DefaultUIStyleProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.wrapper.AutoTopAdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.EmptyDrawable;
import com.garbenor.waiqing.view.drawable.LeftLineDrawableWrapper;
import com.garbenor.waiqing_core.R;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FindStyleVersion2 extends FindStyle{
	
	/**
	 * Keys into the UIStyleProvider: the top space is stored in createInfoItemAdapter and read as
	 * padding by both header wrappers, and the title key names the creator that builds the header
	 * TextView.
	 */
	public static final String UIStyle_TitleTopSpace = "title_top_space";
	public static final String UIStyleCreator_Title = "title";
	
	/**
	 * Default only: an intent extra "find_use_settings" overrides it in onFindActivityCreate.
	 */
	protected boolean mIsUseSettings = true;
	
	public FindStyleVersion2 setIsUseSettings(boolean use){
		mIsUseSettings = use;
		return this;
	}
	
	@Override
	public void onInitSlidingMenu(final SlidingMenu sm) {
		// Leaves 80dp of content showing when the menu is open; the behind transformer uses the
		// same offset to compute the menu width.
		final int behindOffset = WUtils.dipToPixel(80);
		sm.setBehindOffset(behindOffset);
		sm.setFadeDegree(0);
		// With no touch mode and scrolling disabled, dragging cannot open the menu, so only code
		// opens it.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		sm.getAboveView().setIsScroll(false);
		
		// The MaskView constructor stores itself into act.mMaskView, so the mask must exist before
		// the transformer runs or transformCanvas would hit a null mask.
		AboveCanvasTransformer act = new AboveCanvasTransformer(sm,behindOffset);
		View maskView = new MaskView(sm.getContext(),act);
		maskView.setId(R.id.viewMask);
		sm.addView(maskView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		// The mask was added after the behind view, so the behind view is raised again to keep the
		// menu above the dimming layer.
		sm.getBehindView().bringToFront();
		sm.setMode(SlidingMenu.RIGHT);
		sm.setAboveCanvasTransformer(act);
		sm.setBehindCanvasTransformer(new CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Slides the menu in from the right edge by the menu width times the closed
				// fraction; with width 1080 and offset 240 the shift is 840 when closed, 420 half
				// open and 0 fully open.
				canvas.translate((sm.getWidth() - behindOffset)*(1.0f -percentOpen), 0);
			}
		});
		
	}
	
	/**
	 * Full-size black overlay whose opacity follows the menu's open fraction, redrawn on each
	 * update.
	 */
	private static class MaskView extends View{
		private float mPercentOpen;
		public MaskView(Context context,AboveCanvasTransformer transformer) {
			super(context);
			transformer.mMaskView = this;
		}
		
		public void setPercentOpen(float percentOpen){
			mPercentOpen = percentOpen;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// Caps the dimming at 60% black: percentOpen 1 gives alpha (int)(0.6*255)=153, 0.5
			// gives 76, and 0 is fully transparent.
			canvas.drawColor(Color.argb((int)(0.6f * mPercentOpen * 255), 0, 0, 0));
		}
		
	}
	
	/**
	 * Draws nothing itself and only forwards each open fraction to the mask; the constructor
	 * arguments are not kept.
	 */
	private static class AboveCanvasTransformer implements CanvasTransformer{
		
		MaskView mMaskView;
		
		public AboveCanvasTransformer(SlidingMenu sm,int behindOffset){
		}
		
		@Override
		public void transformCanvas(Canvas canvas, float percentOpen) {
			mMaskView.setPercentOpen(percentOpen);
		}
	}
	
	@Override
	protected FindActivityShower2 onBuildFindActivityShower(BaseActivity activity) {
		return new Find3Activity.Find3ActivityShower(activity);
	}
	
	@Override
	public void onInitBaseAttribute(BaseActivity.BaseAttribute attribute) {
		// onFindActivityCreate looks up tv_reset, tv_ok and settings inside this layout.
		attribute.mActivityLayoutId = R.layout.find_activity2;
	}
	
	@Override
	public void onFindActivityCreate(final PullToRefreshActivity activity,SlidingMenu menu,Bitmap bitmap) {
		activity.findViewById(android.R.id.content).setBackgroundColor(Color.WHITE);
		View leftLine = new View(activity);
		WUtils.setViewBackground(leftLine, 
				new LeftLineDrawableWrapper(new EmptyDrawable()));
		activity.addContentView(leftLine, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activity.findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetFilterDatas();
			}
		});
		activity.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseSure();
			}
		});
		// The extra wins when present, otherwise mIsUseSettings decides; the result plugin is
		// registered only when the button is shown, so settings results are handled only in that
		// case.
		if(activity.getIntent().getBooleanExtra("find_use_settings", mIsUseSettings)){
			activity.findViewById(R.id.settings).setVisibility(View.VISIBLE);
			activity.registerPlugin(new FindSettingsResultPlugin());
			activity.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					requestLaunchSettings(activity);
				}
			});
		}else{
			activity.findViewById(R.id.settings).setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean needListActivityBg() {
		return false;
	}
	
	@Override
	public BaseAdapter onCreateHeadAdapter(InfoItemAdapter infoAdapter,BaseActivity activity,FilterItem fi){
		// The inner wrapper adds the title row on top and the outer one appends a divider after
		// everything, giving title, items, divider.
		FilterHeaderAdapterWrapper wrapper = new FilterHeaderAdapterWrapper(infoAdapter, fi);
		return new FilterHeaderBottomLineAdapterWrapper(wrapper, fi);
	}
	
	/**
	 * Supplies the top view for AutoTopAdapterWrapper; the title text is set from the filter item
	 * on every call, so recycled views show the current name.
	 */
	public static class FilterHeaderAdapterWrapper extends AutoTopAdapterWrapper{

		protected FilterItem mFilterItem;
		
		public FilterHeaderAdapterWrapper(ListAdapter adapter,FilterItem fi) {
			super(adapter);
			mFilterItem = fi;
		}

		@Override
		public View getTopView(View convertView,ViewGroup parent) {
			if(convertView == null){
				InfoItemAdapter uiStyle = mFilterItem.getInfoItemAdapter();
				// The cast relies on the "title" creator registered in createInfoItemAdapter
				// returning a TextView.
				TextView tv = (TextView) uiStyle.getUIStyleProvider().buildView(UIStyleCreator_Title);
				// Left padding matches the rows' side space, top uses the title top space and
				// bottom is a fixed 10dp.
				tv.setPadding(uiStyle.getUIStyleProvider().getLeftRightSpace(), 
						uiStyle.getUIStyleProvider().getUIInfoInt(UIStyle_TitleTopSpace), 0, WUtils.dipToPixel(10));
				convertView = tv;
			}
			((TextView)convertView).setText(mFilterItem.getName());
			return convertView;
		}
		
	}
	
	/**
	 * Appends one divider row after the wrapped rows, with a view type of its own so it is never
	 * recycled as a normal row.
	 */
	public static class FilterHeaderBottomLineAdapterWrapper extends AdapterWrapper{

		private FilterItem mFilterItem;
		
		public FilterHeaderBottomLineAdapterWrapper(ListAdapter adapter,FilterItem fi) {
			super(adapter);
			mFilterItem = fi;
		}
		
		@Override
		public int getViewTypeCount() {
			// The divider's type index equals the wrapped type count, one past the wrapped
			// adapter's last type.
			return super.getViewTypeCount() + 1;
		}
		
		@Override
		public int getCount() {
			int count = super.getCount();
			// An empty wrapped adapter stays empty so no lone divider appears; otherwise 3 rows
			// become 4, with the divider at position 3.
			return count == 0 ? 0 : count + 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			// The position equal to the wrapped count is the appended divider.
			if(position == super.getCount()){
				return super.getViewTypeCount();
			}
			return super.getItemViewType(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(position == super.getCount()){
				// Built once and returned unchanged afterwards, since its separate view type means
				// only divider views come back here.
				if(convertView == null){
					InfoItemAdapter uiStyle = mFilterItem.getInfoItemAdapter();
					
					FrameLayout fl = new FrameLayout(parent.getContext());
					convertView = fl;
					fl.setPadding(uiStyle.getUIStyleProvider().getLeftRightSpace(), 
							uiStyle.getUIStyleProvider().getUIInfoInt(UIStyle_TitleTopSpace), uiStyle.getUIStyleProvider().getLeftRightSpace(), 0);
					
					WUtils.inflate(parent.getContext(),R.layout.gen_horizontal_line , fl);
				}
				return convertView;
			}
			return super.getView(position, convertView, parent);
		}
		
	}
	
	private static class ViewHolder{
		@ViewInject(idString="tvName")
		TextView mTextViewName;
		@ViewInject(idString="ivArrow")
		ImageView mViewArrow;
		@ViewInject(idString="tvInfo")
		TextView mTextViewInfo;
		@ViewInject(idString="ivCheck")
		ImageView mImageViewCheck;
	}
	
	/**
	 * Renders plain choice rows; the whole row is the click target and hands its current InfoItem
	 * back to the filter item.
	 */
	private static class FindVersion2ViewProvider implements InfoItemAdapter.FillItemViewProvider,View.OnClickListener{

		private FilterItem mFilterItem;
		
		public FindVersion2ViewProvider(FilterItem fi){
			mFilterItem = fi;
		}
		
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, InfoItemAdapter.InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
			ViewHolder holder;
			if(convertView == null){
				// ViewHolder fields are injected by idString from the inflated layout and the
				// holder is stored as the row's tag, which onClick reads back.
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.find_item_version2);
				holder = new ViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				// Reads the "LeftRightSpace" value that createInfoItemAdapter stores as 20dp.
				int padding = adapter.getUIStyleProvider().getUIInfoInt("LeftRightSpace");
				convertView.setPadding(padding, 0, padding, 0);
				convertView.setTag(holder);
				convertView.setOnClickListener(this);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Keeps the bound item on the name view so onClick can tell which item a recycled row
			// now shows.
			holder.mTextViewName.setTag(item);
			holder.mTextViewName.setText(item.mName);
			holder.mTextViewInfo.setText(item.mInfo);
			
			// Colours are reset on each bind because rows are recycled, and the branches below may
			// turn the name blue.
			SystemUtils.setTextColorResId(holder.mTextViewName, R.color.normal_black);
			SystemUtils.setTextColorResId(holder.mTextViewInfo, item.mInfoColorResId);
			// Selected rows show the check icon and a blue name; rows with no arrow resource show
			// the default arrow per mShowArrow and turn blue when their info text is non-empty;
			// rows with an arrow resource show it in the icon slot when mShowArrow is set.
			if(adapter.isSelected(item)){
				holder.mViewArrow.setVisibility(View.GONE);
				holder.mImageViewCheck.setVisibility(View.VISIBLE);
				holder.mImageViewCheck.setImageResource(R.drawable.gen2_icon_check);
				SystemUtils.setTextColorResId(holder.mTextViewName, R.color.blue);
				
				// Listeners are cleared explicitly because a recycled row may still carry the
				// adapter listener set in the last branch.
				holder.mImageViewCheck.setOnClickListener(null);
				holder.mImageViewCheck.setClickable(false);
			}else if(item.mArrowResId == 0){
				holder.mViewArrow.setVisibility(item.mShowArrow ? View.VISIBLE : View.GONE);
				holder.mImageViewCheck.setVisibility(View.GONE);
				
				holder.mImageViewCheck.setOnClickListener(null);
				holder.mImageViewCheck.setClickable(false);
				if(!TextUtils.isEmpty(holder.mTextViewInfo.getText().toString())){
					SystemUtils.setTextColorResId(holder.mTextViewName, R.color.blue);
				}
			}else{
				holder.mViewArrow.setVisibility(View.GONE);
				if(item.mShowArrow){
					holder.mImageViewCheck.setVisibility(View.VISIBLE);
					holder.mImageViewCheck.setImageResource(item.mArrowResId);
					// This is the only case where the icon gets a listener, so its clicks go to
					// the adapter rather than the row.
					holder.mImageViewCheck.setOnClickListener(adapter);
				}else{
					holder.mImageViewCheck.setVisibility(View.GONE);
					
					holder.mImageViewCheck.setOnClickListener(null);
					holder.mImageViewCheck.setClickable(false);
				}
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// v is the row itself, whose tag is the ViewHolder set when it was inflated.
			ViewHolder tag = (ViewHolder)v.getTag();
			mFilterItem.findItemChoosed(tag.mTextViewName.getTag());
		}
		
	}
	
	@Override
	public InfoItemAdapter createInfoItemAdapter(final BaseActivity activity,
			FilterItem fi) {
		// Keeps the parent's adapter but replaces its style provider: 20dp side space, name size
		// 14, 20dp title top space and a gray name colour.
		final InfoItemAdapter adapter = super.createInfoItemAdapter(activity, fi);
		adapter.setUIStyleProvider(new DefaultUIStyleProvider()
			.setUIInfo("LeftRightSpace", WUtils.dipToPixel(20))
			.setUIInfo("NameSize", 14)
			.setUIInfo(UIStyle_TitleTopSpace, WUtils.dipToPixel(20))
			.setUIInfo("name_color", 
					WUtils.getColor(R.color.gray))
			.setUICreator(UIStyleCreator_Title, new Creator<View, InfoItemAdapter.UIStyleProvider>() {
						@Override
						public View createObject(InfoItemAdapter.UIStyleProvider pData) {
							// Title views use the provider's name size in sp and its "name_color"
							// value.
							TextView tv = new TextView(activity);
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, pData.getNameTextSize());
							tv.setTextColor(pData.getUIInfoInt("name_color"));
							return tv;
						}
					}
			));
		
		return adapter;
	}
	
	@Override
	public boolean onBuildInputRangeItem(FilterItem fi, InfoItemAdapter adapter) {
		// The cast assumes fi is an InputRangeFilterItem; one provider serves as both updater and
		// view provider.
		InputRangeFilterItemViewProviderVersion2 provider = new InputRangeFilterItemViewProviderVersion2((InputRangeFilterItem)fi);
		adapter.addItem(InfoItemAdapter.InfoItem.build(fi.getId())
				.infoItemUpdater(provider)
				.viewProvider(provider));
		return true;
	}
	
	@Override
	public boolean onBuildInputItem(FilterItem fi, InfoItemAdapter adapter) {
		InputFilterItemViewProviderVersion2 provider = new InputFilterItemViewProviderVersion2(fi);
		adapter.addItem(InfoItemAdapter.InfoItem.build(fi.getId())
				.infoItemUpdater(provider)
				.viewProvider(provider));
		return true;
	}
	
	@Override
	public boolean onBuildTimeItem(FilterItem fi, InfoItemAdapter adapter) {
		TimeFilterItemViewProviderVersion2 provider = new TimeFilterItemViewProviderVersion2((TimeFilterItem)fi);
		adapter.addItem(InfoItemAdapter.InfoItem.build(fi.getId())
				.infoItemUpdater(provider)
				.viewProvider(provider));
		// Registers an observer for this item's id; onBuildMultiItem and onBuildStaffItem do the
		// same, while the input builders register none.
		fi.addFilterDataObserver(new UpdateInfoItemFilterDataObserver(fi.getId()));
		return true;
	}
	
	@Override
	public boolean onBuildChooseItem(final FilterItem fi, InfoItemAdapter adapter,
			InfoItemAdapter.InfoItem item, List<InfoItemAdapter.InfoItem> subItems) {
		// With sub-items the choose item becomes a multi item: the default "all" item, if any,
		// goes first and the original item, renamed to custom, goes last, so [A,B] becomes
		// [All,A,B,Custom].
		if(subItems.size() > 0){
			final InfoItemAdapter.InfoItem customItem = fi.createDefaultAllItem();
			if(customItem != null){
				subItems.add(0, customItem);
			}
			subItems.add(item);
			item.name(WUtils.getString(R.string.custom));
			onBuildMultiItem(fi, adapter, subItems);
		}else{
			// With no sub-items the header gets only the divider wrapper and no title row.
			fi.setFilterHeaderAdapterCreator(new FilterItem.FilterHeaderAdapterCreator() {
				@Override
				public BaseAdapter onCreateFilterHeadAdapter(ListAdapter adapter) {
					return new FilterHeaderBottomLineAdapterWrapper(adapter, fi);
				}
			});
			item.viewProvider(new ChooseItemViewProviderVersion2(fi));
			adapter.addItem(item);
		}
		return true;
	}
	
	@Override
	public boolean onBuildMultiItem(final FilterItem fi, InfoItemAdapter adapter, List<InfoItemAdapter.InfoItem> subItems) {
		MultiItemViewProviderVersion2 provider = new MultiItemViewProviderVersion2(fi);
		InfoItemAdapter.InfoItem menuItem = new InfoItemAdapter.InfoItem(fi.getId());
		// A single menu row carries the whole sub-item list in the "subitems" extra.
		menuItem.setExtra("subitems", subItems);
	    menuItem.viewProvider(provider).infoItemUpdater(provider);
	    fi.addFilterDataObserver(new UpdateInfoItemFilterDataObserver(menuItem.getId()));
	    adapter.addItem(menuItem);
	    return true;
	}
	
	@Override
	public boolean onBuildStaffItem(final FilterItem fi, InfoItemAdapter adapter) {
		fi.setFilterHeaderAdapterCreator(new FilterItem.FilterHeaderAdapterCreator() {
			@Override
			public BaseAdapter onCreateFilterHeadAdapter(ListAdapter infoAdapter) {
				return new FilterHeaderBottomLineAdapterWrapper(infoAdapter, fi);
			}
		});
		StaffFilterViewProviderVersion2 provider = new StaffFilterViewProviderVersion2(fi);
		adapter.addItem(InfoItemAdapter.InfoItem.build(fi.getId())
			.viewProvider(provider)
			.infoItemUpdater(provider));
		fi.addFilterDataObserver(new UpdateInfoItemFilterDataObserver(fi.getId()));
		return true;
	}
	
	@Override
	public InfoItemAdapter.FillItemViewProvider onCreateItemViewProvider(BaseActivity activity,
			FilterItem fi) {
		return new FindVersion2ViewProvider(fi);
	}
	
	/**
	 * Passes the fun id, template id and all filter item infos; the result returns with request
	 * code 20000 to FindSettingsResultPlugin.
	 */
	public void requestLaunchSettings(PullToRefreshActivity activity){
		Intent intent = new Intent(activity,FindSettingsActivity.class);
		intent.putExtra("fun_id", WUtils.getFunId(activity));
		intent.putExtra("templateId", WUtils.getTemplateId(activity));
		intent.putExtra("findfilters", getFindSourceInterface().getAllFilterItemInfos());
		activity.startActivityForResult(intent, FindSettingsResultPlugin.RequestCode);
	}
	
	public static class FindSettingsResultPlugin extends ActivityPlugin<Find2Activity>{

		public static final int RequestCode = 20000;
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Both checks are needed because the plugin receives every activity result, not just
			// the settings one.
			if(resultCode == BaseActivity.RESULT_OK && requestCode == RequestCode){
				mActivity.refreshSettings();
			}
		}
	}
	
}
