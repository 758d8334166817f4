/*
 * Renders a form row whose name label shrinks from 16sp to 14sp while its value text opens up when
 * a value appears, and reverses that when the value goes empty. getView binds an InfoItem into a
 * recycled ViewHolder and picks one of three modes: loading, icon or arrow, and editable or plain
 * value. It then chooses between an animation and a static layout. That choice compares whether
 * the value is empty now with whether it was empty at the previous bind of the same item id, as
 * remembered in mLastInfoEmpty. AddAnimation and RemoveAnimation each run for 200 ms and change
 * the label size and the value view's height together.
 */
package com.garbenor.waiqing.ui.approval;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.DefaultInfoItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

/**
 * 计算时间
 *
 */
public class CalculTimeViewProvider extends DefaultInfoItemViewProvider implements Version2ViewWrapperProvider.Version2SperatorProvider,Version2ViewWrapperProvider.Version2TopItemProvider{

	/**
	 * Grows the value view (the edit text or the plain text) from zero to its natural height while
	 * the name label shrinks from 16sp to 14sp.
	 */
	private static class AddAnimation{
		public void start(final ViewHolder holder,boolean hasEditText){
			final TextView tvInfo = hasEditText ? holder.mEditTextInfo : holder.mTextViewInfo;
			final TextView tvName = holder.mTextViewName;
			// A view that has not been laid out yet reports 0, so it is measured without limits to
			// get a target height.
			int maxHeight = tvInfo.getMeasuredHeight();
			if(maxHeight == 0){
				tvInfo.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				maxHeight = tvInfo.getMeasuredHeight();
			}
			ValueAnimator animator = ValueAnimator.ofFloat(16f,14f)
					.setDuration(200);
			final int measuredHeight = maxHeight;
			// Collapsing to zero before start keeps the first frame from showing the full-height
			// view.
			WUtils.setViewLayoutParamsHeight(tvInfo, 0);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float)animation.getAnimatedValue();
					tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,value);
					// Height is the measured height scaled by the fraction
					// WUtils.getValueAnimatorStartPercetage gives for this frame; with a fraction
					// of 0.5 and a measured 60 px, that is 30 px.
					WUtils.setViewLayoutParamsHeight(tvInfo,
							(int)(WUtils.getValueAnimatorStartPercetage(animation) * measuredHeight));
				}
			});
			animator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// Going back to WRAP_CONTENT lets later text changes resize the view instead
					// of keeping the last animated pixel height.
					WUtils.setViewLayoutParamsHeight(tvInfo,ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			animator.start();
		}
	}
	
	/**
	 * Reverse of AddAnimation: shrinks the plain value text to zero while the label grows from
	 * 14sp to 16sp, then hides it; it always works on mTextViewInfo and never on the edit text.
	 */
	private static class RemoveAnimation{
		public void start(final ViewHolder holder){
			final TextView tvInfo = holder.mTextViewInfo;
			final TextView tvName = holder.mTextViewName;
			// The view has to be visible and at WRAP_CONTENT before measuring, or the starting
			// height comes out wrong.
			tvInfo.setVisibility(View.VISIBLE);
			WUtils.setViewLayoutParamsHeight(tvInfo,ViewGroup.LayoutParams.WRAP_CONTENT);
			tvInfo.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			final int measuredHeight = tvInfo.getMeasuredHeight();
			ValueAnimator animator = ValueAnimator.ofFloat(14f,16f)
					.setDuration(200);
			WUtils.setViewLayoutParamsHeight(tvInfo, measuredHeight);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float)animation.getAnimatedValue();
					tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,value);
					// Height counts down from the measured height; with a 60 px view and a
					// fraction of 0.5 it is 60 - 30 = 30 px.
					WUtils.setViewLayoutParamsHeight(tvInfo,
							measuredHeight - 
							(int)(WUtils.getValueAnimatorStartPercetage(animation) * measuredHeight));
				}
			});
			animator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// Ending GONE at WRAP_CONTENT leaves the view ready for a later AddAnimation
					// or a static show.
					WUtils.setViewLayoutParamsHeight(tvInfo,ViewGroup.LayoutParams.WRAP_CONTENT);
					tvInfo.setVisibility(View.GONE);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			animator.start();
		}
	}
	
	/**
	 * Item id mapped to whether its value was empty at the last bind; getView reads an entry
	 * before overwriting it, so the first bind of an id sees null.
	 */
	private HashMap<String, Boolean> mLastInfoEmpty = new HashMap<String, Boolean>();
	
	@Override
	public View getView(int position, final InfoItemAdapter.InfoItem _InfoItem,
			View view, ViewGroup parent, final InfoItemAdapter adapter) {
		final ViewHolder holder;
		// The ViewHolder constructor stores itself as the view's tag, which the recycled-view
		// branch below relies on.
		if(view == null){
			view = SystemUtils.inflate(parent.getContext(), R.layout.field_calcul_time_view_provider);
			holder = new ViewHolder(view);
			WUtils.setTextViewBold(holder.mTextViewName);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		
		if(_InfoItem.canClick()){
			holder.mViewBg.setBackgroundResource(R.drawable.selector_list_item_no_separator);
		}else{
			holder.mViewBg.setBackgroundColor(Color.WHITE);
		}
		holder.mTextViewName.setText(_InfoItem.mName);
		//判断是正在加载还是显示数据
		boolean isEmpty = false;
		// Loading mode: a progress view and the refresh text take the place of all value views, so
		// emptiness comes from the item's mInfo rather than from a text view.
		if(_InfoItem.mIsRefresh){
			holder.mViewRefresh.setVisibility(View.VISIBLE);
			holder.mTextViewRefresh.setVisibility(View.VISIBLE);
			holder.mTextViewRefresh.setText(_InfoItem.mRefreshInfo);
			holder.mViewArrow.setVisibility(View.GONE);
			holder.mViewIcon.setVisibility(View.GONE);
			holder.mTextViewInfo.setVisibility(View.GONE);
			holder.mEditTextInfo.setVisibility(View.GONE);
			isEmpty = TextUtils.isEmpty(_InfoItem.mInfo);
		}else{
			holder.mViewRefresh.setVisibility(View.GONE);
			holder.mTextViewRefresh.setVisibility(View.GONE);
			//箭头和图标
			if(_InfoItem.mArrowResId != 0 || _InfoItem.mInfoDrawable != null){
				holder.mViewArrow.setVisibility(View.GONE);
				// A hidden icon also loses its listener and clickability, so a recycled row cannot
				// fire a stale click.
				if(!_InfoItem.mShowArrow && _InfoItem.mInfoDrawable == null){
					holder.mViewIcon.setVisibility(View.GONE);
					holder.getIconClickView().setOnClickListener(null);
					holder.getIconClickView().setClickable(false);
				}else{
					holder.mViewIcon.setVisibility(View.VISIBLE);
					// Without a drawable the box is 50dp wide and shows the arrow resource next to
					// a divider line; with a drawable the box is as wide as the drawable and shows
					// it as the background.
					if(_InfoItem.mInfoDrawable == null){
						holder.mViewIcon.setBackgroundResource(0);
						WUtils.setViewLayoutParamsWidth(holder.mViewIcon,
								WUtils.dipToPixel(50));
						holder.mViewIconLine.setVisibility(View.VISIBLE);
						holder.mImageViewIcon.setImageResource(_InfoItem.mArrowResId);
					}else{
						holder.mViewIconLine.setVisibility(View.GONE);
						WUtils.setViewLayoutParamsWidth(holder.mViewIcon,
								_InfoItem.mInfoDrawable.getIntrinsicWidth());
						WUtils.setViewBackground(holder.mViewIcon, _InfoItem.mInfoDrawable);
						holder.mImageViewIcon.setImageResource(0);
					}
					// The adapter handles the click and reads the bound item from the tag.
					holder.getIconClickView().setOnClickListener(adapter);
					holder.getIconClickView().setTag(_InfoItem);
				}
			}else{
				holder.mViewArrow.setVisibility(_InfoItem.mShowArrow ? View.VISIBLE : View.GONE);
				holder.mViewIcon.setVisibility(View.GONE);
			}
			
			// The item being edited is fetched here and compared below to decide whether to
			// animate.
			InfoItemAdapter.InfoItem editingInfoItem = getEditingInfoItem();
			// Edit mode needs both mShowArrow and mUseEdit; the arrow is hidden because the edit
			// field takes its place.
			if(_InfoItem.mShowArrow && _InfoItem.mUseEdit){
				holder.mViewArrow.setVisibility(View.GONE);
				setUseEditUI(holder.mEditTextInfo,holder.mTextViewInfo,_InfoItem);
				holder.mTextViewInfo.setHint(null);
			}else{
				holder.mEditTextInfo.setVisibility(View.GONE);
				InfoItemAdapter.setInfoItemInfo(_InfoItem, holder.mTextViewInfo);
			}
			// Emptiness is read from the bound plain text view, even in edit mode.
			isEmpty = TextUtils.isEmpty(holder.mTextViewInfo.getText());
			// While editing, an empty value opens the edit field with AddAnimation; a non-empty
			// one is set straight to the compact layout.
			if(_InfoItem.mIsEditing){
				if(isEmpty){
					new AddAnimation().start(holder,true);
				}else{
					holder.mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
					WUtils.setViewLayoutParamsHeight(holder.mEditTextInfo,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			}else{
				// Empty and not editing: the row hides the value statically unless it is the
				// editing item or was known to be non-empty last time. For example, a value
				// cleared since the last bind (map holds false) runs RemoveAnimation.
				if(isEmpty){
					Boolean lastIsEmpty = mLastInfoEmpty.get(_InfoItem.getId());
					if(!_InfoItem.equals(editingInfoItem) 
							&& (lastIsEmpty == null || lastIsEmpty)){
						holder.mTextViewInfo.setVisibility(View.GONE);
						holder.mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
					}else{
						new RemoveAnimation().start(holder);
					}
				}else{
					holder.mTextViewInfo.setVisibility(View.VISIBLE);
					Boolean isLastEmpty = mLastInfoEmpty.get(_InfoItem.getId());
					// For the editing item in edit mode, the edit field's current emptiness
					// replaces the stored flag, so the animation follows what the user typed.
					if(isLastEmpty != null && _InfoItem.mUseEdit 
							&& _InfoItem.equals(editingInfoItem)){
						isLastEmpty = TextUtils.isEmpty(holder.mEditTextInfo.getText());
					}
					// AddAnimation runs only when the value is known to have been empty before;
					// unknown (null) means first display, which gets the static layout.
					if(isLastEmpty != null && isLastEmpty){
						new AddAnimation().start(holder,false);
					}else{
						WUtils.setViewLayoutParamsHeight(holder.mTextViewInfo, ViewGroup.LayoutParams.WRAP_CONTENT);
						holder.mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
					}
				}
			}
		}
		if(_InfoItem.mInfoItemTipUpdater != null){
			_InfoItem.mInfoItemTipUpdater.updateTipView(holder.mTvEditTip, _InfoItem.mInfo, _InfoItem);
		}else{
			holder.mTvEditTip.setVisibility(View.GONE);
		}
		// Stored after all decisions, so the next bind compares against this one.
		mLastInfoEmpty.put(_InfoItem.getId(), isEmpty);
		holder.mTextViewName.setTextColor(adapter.getNameColorProvider().getNameColor(_InfoItem.isMustFit()));
		// When the adapter is not in fill mode, a row with no value and no arrow is hidden.
		if(!adapter.isFill()){
			if(!isEmpty || _InfoItem.mShowArrow){
				adapter.showItem(_InfoItem);
			}else{
				adapter.hideItem(_InfoItem);
			}
		}
		// A disabled adapter turns off icon clicks whatever the binding above set up.
		if(!adapter.isEnable()){
			holder.getIconClickView().setOnClickListener(null);
			holder.getIconClickView().setClickable(false);
		}
		
		if(_InfoItem.mIsOnLongClick){
			holder.mTextViewInfo.setBackgroundResource(com.garbenor.waiqing_core.R.color.info_item_longclick_comment);
		}else{
			holder.mTextViewInfo.setBackgroundResource(0);
		}
		return view;
	}
	
	/**
	 * Separator settings for the wrapper: no top gray separator, not all separators, bottom gray
	 * type UnKnow, and a bottom line.
	 */
	@Override
	public boolean isTopGraySeperator() {
		return false;
	}

	@Override
	public boolean isAllSeperator() {
		return false;
	}

	@Override
	public boolean hasTopGraySeperator() {
		return false;
	}

	@Override
	public Version2ViewWrapperProvider.BottomGraySeperatorType getBottomGraySeperator() {
		return Version2ViewWrapperProvider.BottomGraySeperatorType.UnKnow;
	}

	@Override
	public boolean isBottomLine() {
		return true;
	}

	/**
	 * Looks up each child view once and tags the root so getView can reuse it.
	 */
	public static class ViewHolder extends SimpleViewHolder{
		
		public View mViewBg;
		public TextView mTextViewName;
		public TextView mTextViewInfo;
		public EditText mEditTextInfo;
		public TextView mTextViewRefresh;
		public View mViewRefresh;
		public ImageView mViewArrow;
		public View mViewIcon;
		public ImageView mImageViewIcon;
		public View mViewIconLine;
		
		public TextView mTvEditTip;
		
		public ViewHolder(View view){
			super(view);
			view.setTag(this);
			mViewBg = findView(R.id.viewBg);
			mTextViewName = (TextView)findView(R.id.tvName);
			mTextViewInfo = (TextView)findView(R.id.tvInfo);
			mEditTextInfo = (EditText)findView(R.id.etInfo);
			mTextViewRefresh = (TextView)findView(R.id.tvRefresh);
			mViewRefresh = findView(R.id.pb);
			mViewArrow = (ImageView)findView(R.id.ivArrow);
			mViewIcon = findView(R.id.viewIcon);
			mImageViewIcon = (ImageView)findView(R.id.ivIcon);
			mViewIconLine = findView(R.id.viewIconLine);
			mTvEditTip = (TextView)findView(R.id.tvEditTip);
		}
		
		public View getIconClickView(){
			return mViewIcon;
		}
	}
}
