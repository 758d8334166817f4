/*
 * Renders one info item row from the fields_version2 layout, reusing a ViewHolder kept in the
 * row's tag. Each row is in one of three states: refreshing, editing inline, or showing static
 * info with an optional arrow or icon. A per-id map records whether each item's info was empty on
 * its last bind. On the next bind that record shows whether the info went from empty to filled or
 * back. AddAnimation or RemoveAnimation then grows or shrinks the info view while the name text
 * size moves between 16sp and 14sp. The separator methods ask Version2ViewWrapperProvider for a
 * bottom line and leave the gray block between rows to the neighbouring items.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.DefaultInfoItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.BottomGraySeperatorType;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.Version2SperatorProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.Version2TopItemProvider;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class Version2InfoItemViewProvider extends DefaultInfoItemViewProvider
							implements Version2SperatorProvider,Version2TopItemProvider{

    /**
     * Maps item id to whether its info was empty at the end of the last bind. getView reads an
     * entry to pick an animation and then overwrites it. Entries are only added or replaced, never
     * removed.
     */
    private HashMap<String, Boolean> mLastInfoEmpty = new HashMap<String, Boolean>();
    
    /**
     * Binds the item into a new or recycled row and returns the row. When the adapter is not in
     * fill mode, it also calls adapter.hideItem or showItem, so a bind changes the adapter's
     * visibility state as a side effect.
     */
    @Override
	public View getView(int position, InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		ViewHolder vh = null;
		// A new row is inflated and the ViewHolder constructor stores itself as the row's tag. A
		// recycled row casts that tag back, so convertView must be a row this provider created.
		if (convertView == null) {
			convertView = SystemUtils.inflate(parent.getContext(),
					R.layout.fields_version2);
			vh = new ViewHolder(convertView);
			WUtils.setTextViewBold(vh.mTextViewName);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if(item.canClick()){
        	vh.mViewBg.setBackgroundResource(R.drawable.selector_list_item_no_separator);
        }else{
        	vh.mViewBg.setBackgroundColor(Color.WHITE);
        }
		vh.mTextViewName.setText(item.mName);
		boolean isEmpty;
		// While refreshing, the progress view and refresh text replace the arrow, the icon and
		// both info views. Emptiness is therefore taken from item.mInfo itself, because no info
		// text is bound on this path.
		if(item.mIsRefresh){
			vh.mViewRefresh.setVisibility(View.VISIBLE);
			vh.mTextViewRefresh.setVisibility(View.VISIBLE);
			vh.mTextViewRefresh.setText(item.mRefreshInfo);
			
			vh.mViewArrow.setVisibility(View.GONE);
			vh.mViewIcon.setVisibility(View.GONE);
			
			vh.mTextViewInfo.setVisibility(View.GONE);
            vh.mEditTextInfo.setVisibility(View.GONE);
			
            isEmpty = TextUtils.isEmpty(item.mInfo);
		}else{
			vh.mViewRefresh.setVisibility(View.GONE);
			vh.mTextViewRefresh.setVisibility(View.GONE);
			
			// With no arrow resource and no drawable, the plain arrow shows only if mShowArrow is
			// set. Otherwise the icon area is used. A drawable wins and sizes the area to its
			// intrinsic width. Without a drawable, the arrow resource is drawn in a 50dp area next
			// to a divider line.
			if(item.mArrowResId == 0 && item.mInfoDrawable == null){
				vh.mViewArrow.setVisibility(item.mShowArrow ? View.VISIBLE : View.GONE);
				vh.mViewIcon.setVisibility(View.GONE);
			}else{
				vh.mViewArrow.setVisibility(View.GONE);
				if(item.mShowArrow || item.mInfoDrawable != null){
					vh.mViewIcon.setVisibility(View.VISIBLE);
					
					if(item.mInfoDrawable == null){
						vh.mViewIcon.setBackgroundResource(0);
						WUtils.setViewLayoutParamsWidth(vh.mViewIcon, WUtils.dipToPixel(50));

						vh.mViewIconLine.setVisibility(View.VISIBLE);
						vh.mImageViewIcon.setImageResource(item.mArrowResId);
					}else{
						vh.mViewIconLine.setVisibility(View.GONE);
						WUtils.setViewLayoutParamsWidth(vh.mViewIcon, item.mInfoDrawable.getIntrinsicWidth());
						WUtils.setViewBackground(vh.mViewIcon, item.mInfoDrawable);
						vh.mImageViewIcon.setImageResource(0);
					}
					
					// The icon area forwards clicks to the adapter and carries the item as its
					// tag, so the click handler can tell which item was tapped.
					vh.getIconClickView().setOnClickListener(adapter);
					vh.getIconClickView().setTag(item);
				}else{
					vh.mViewIcon.setVisibility(View.GONE);
					vh.getIconClickView().setOnClickListener(null);
					vh.getIconClickView().setClickable(false);
				}
			}
			
            InfoItem editingInfoItem = getEditingInfoItem();
            // An arrow item in edit mode shows the EditText through setUseEditUI and hides the
            // arrow. Every other item gets its info in the static TextView.
            if (item.mShowArrow&&
            		item.mUseEdit) {
                vh.mViewArrow.setVisibility(View.GONE);
                setUseEditUI(vh.mEditTextInfo, vh.mTextViewInfo, item);
                vh.mTextViewInfo.setHint(null);
            } else {
                vh.mEditTextInfo.setVisibility(View.GONE);
                InfoItemAdapter.setInfoItemInfo(item, vh.mTextViewInfo);
            }
            
            // Emptiness here comes from the TextView after binding, not from item.mInfo, so
            // whatever setInfoItemInfo or setUseEditUI put there decides it.
            boolean hasInfo = !TextUtils.isEmpty(vh.mTextViewInfo.getText());
            isEmpty = hasInfo == false;
            // While editing, info that is already present shows at 14sp straight away. Empty info
            // instead animates the EditText open from zero height.
            if (item.mIsEditing) {
            	if(hasInfo){
            		// 正在编辑，info不为空，直接显示
                	vh.mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    WUtils.setViewLayoutParamsHeight(vh.mEditTextInfo,LayoutParams.WRAP_CONTENT);
            	}else{
            		//正在编辑，info为空，添加动画
            		new AddAnimation().start(vh, true);
            	}
            } else{
            	if(hasInfo){
            		vh.mTextViewInfo.setVisibility(View.VISIBLE);
            		
            		// last is null for an id never bound before. For the item being edited in edit
            		// mode, the stored value is replaced by whether the EditText is currently
            		// empty. Example: last is true, meaning it was empty before, so AddAnimation
            		// grows the info view from 0 and shrinks the name from 16sp to 14sp.
            		Boolean last = mLastInfoEmpty.get(item.getId());
                	if (last != null &&
                			item.mUseEdit &&
                			item.equals(editingInfoItem)) {
                		// 编辑中，原先存在此Item，检查最后的数据
                		last = TextUtils.isEmpty(vh.mEditTextInfo.getText());
                	}
                	
                	// 原先数据为空，启动添加动画
                	if(last != null && last == true){
                		new AddAnimation().start(vh, false);
                	}else{
                		WUtils.setViewLayoutParamsHeight(vh.mTextViewInfo,LayoutParams.WRAP_CONTENT);
                    	vh.mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                	}
            	}else{
            		// Empty info is hidden at once when the item is not being edited and was empty
            		// or unseen before. Otherwise RemoveAnimation collapses it. Example: last is
            		// false, meaning it had text on the previous bind, so the info view animates
            		// away.
            		Boolean last = mLastInfoEmpty.get(item.getId());
                    if (item.equals(editingInfoItem) == false &&
                    		(last == null || last == true)) {
                        // 原先没有数据，直接隐藏
                    	vh.mTextViewInfo.setVisibility(View.GONE);
                		vh.mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    }else{
                    	new RemoveAnimation().start(vh);
                    }
            	}
            }
		}

		if(item.mInfoItemTipUpdater != null){
			//用户控制提示
			item.mInfoItemTipUpdater.updateTipView(vh.mTvEditTip, item.mInfo, item);
		}else{
			vh.mTvEditTip.setVisibility(View.GONE);
		}

		// Recorded after every branch so that the next bind of this id compares against the state
		// just shown.
		mLastInfoEmpty.put(item.getId(), isEmpty);
		
		vh.mTextViewName.setTextColor(adapter.getNameColorProvider().getNameColor(item.isMustFit()));
		// 非fill时隐藏未填的内容
        if (!adapter.isFill()) {
            if (isEmpty && !item.mShowArrow) {
                adapter.hideItem(item);
            } else {
                adapter.showItem(item);
            }
        }

        // A disabled adapter drops any icon click listener attached earlier in this method,
        // whichever branch attached it.
        if (!adapter.isEnable()) {
        	vh.getIconClickView().setOnClickListener(null);
        	vh.getIconClickView().setClickable(false);
        }
        
        // Long-clicked items get a highlight behind the info text. Other items reset it, because
        // recycled rows may still carry the highlight from a previous item.
        if(item.mIsOnLongClick){
        	vh.mTextViewInfo.setBackgroundResource(R.color.info_item_longclick_comment);
        }else{
        	vh.mTextViewInfo.setBackgroundResource(0);
        }
		return convertView;
	}
    
    /**
     * Caches the fields_version2 child views and attaches itself as the row's tag, which getView
     * relies on when it receives a recycled row.
     */
    public static class ViewHolder extends SimpleViewHolder{
    	
    	public View mViewBg;
        public TextView mTextViewName;
        public TextView mTextViewInfo;
        public EditText mEditTextInfo;
        public TextView mTextViewRefresh;
        public View mViewRefresh;
        public ImageView   mViewArrow;
        public View		   mViewIcon;
        public ImageView   mImageViewIcon;
        public View		   mViewIconLine;
        
        public TextView    mTvEditTip;//编辑提示布局
        
        public ViewHolder(View view) {
            super(view);
            view.setTag(this);
            mViewBg = findView(R.id.viewBg);
            mTextViewName = (TextView) findView(R.id.tvName);
            mTextViewInfo = (TextView) findView(R.id.tvInfo);
            mEditTextInfo= (EditText) findView(R.id.etInfo);
            mTextViewRefresh = (TextView) findView(R.id.tvRefresh);
            mViewRefresh     = findView(R.id.pb);
            mViewArrow = (ImageView) findView(R.id.ivArrow);
            mViewIcon = findView(R.id.viewIcon);
            mImageViewIcon = (ImageView) findView(R.id.ivIcon);
            mViewIconLine = findView(R.id.viewIconLine);
            
            mTvEditTip = (TextView) findView(R.id.tvEditTip);
        }
        
        /**
         * The icon container is the view that receives icon clicks and carries the item tag.
         */
        public View getIconClickView(){
        	return mViewIcon;
        }
    }
    
    private static class AddAnimation{
    	
    	/**
    	 * info内容为空，需要显示编辑的动画
    	 * @param vh
    	 * @param isUseEditText true 使用EditText
    	 */
        public void start(ViewHolder vh,final boolean isUseEditText) {
            final TextView tvInfo;
            if(isUseEditText){
            	tvInfo = vh.mEditTextInfo;
            }else{
            	tvInfo = vh.mTextViewInfo;
            }
            final TextView tvName = vh.mTextViewName;
            
            int viewInfoHeight = tvInfo.getMeasuredHeight();
            // A zero measured height means there is no usable measurement yet. The view is
            // measured with UNSPECIFIED specs so the animation has its natural height as a target.
            if (viewInfoHeight == 0) {
                tvInfo.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                viewInfoHeight = tvInfo.getMeasuredHeight();
            }
            final int infoHeight = viewInfoHeight;

            ValueAnimator animator = ValueAnimator.ofFloat(16, 14).setDuration(200);

            WUtils.setViewLayoutParamsHeight(tvInfo,0);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = (Float) animation.getAnimatedValue();
                    tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, f);

                    WUtils.setViewLayoutParamsHeight(tvInfo,
                            (int) (WUtils.getValueAnimatorStartPercetage(animation) * infoHeight));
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
                    WUtils.setViewLayoutParamsHeight(tvInfo,LayoutParams.WRAP_CONTENT);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            animator.start();
        }
    }
    
    private static class RemoveAnimation{
    	
    	/**
    	 * info内容变为空，需要隐藏info的动画
    	 * @param vh
    	 */
        public void start(ViewHolder vh) {
            final TextView tvInfo = vh.mTextViewInfo;
            final TextView tvName = vh.mTextViewName;

            tvInfo.setVisibility(View.VISIBLE);
            WUtils.setViewLayoutParamsHeight(tvInfo,LayoutParams.WRAP_CONTENT);

            tvInfo.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            final int infoHeight = tvInfo.getMeasuredHeight();

            ValueAnimator animator = ValueAnimator.ofFloat(14, 16).setDuration(200);

            WUtils.setViewLayoutParamsHeight(tvInfo,infoHeight);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = (Float) animation.getAnimatedValue();
                    tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, f);

                    WUtils.setViewLayoutParamsHeight(tvInfo,
                            infoHeight - (int) (WUtils.getValueAnimatorStartPercetage(animation) * infoHeight));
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
                    WUtils.setViewLayoutParamsHeight(tvInfo,LayoutParams.WRAP_CONTENT);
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
     * UnKnow leaves the gray block below this row to the next item's own isTopGraySeperator.
     */
    @Override
    public BottomGraySeperatorType getBottomGraySeperator() {
    	return BottomGraySeperatorType.UnKnow;
    }
    @Override
    public boolean isAllSeperator() {
    	return false;
    }
    @Override
    public boolean isTopGraySeperator() {
    	return false;
    }
    @Override
    public boolean isBottomLine() {
    	return true;
    }
    @Override
    public boolean hasTopGraySeperator() {
    	return false;
    }
}
