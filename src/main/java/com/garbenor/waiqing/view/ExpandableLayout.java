package com.garbenor.waiqing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A header that shows or hides the content below it when clicked, with a height animation.
 * The header and content layouts come from the app:el_headerLayout and app:el_contentLayout
 * attributes (app:el_duration sets the animation length in ms).
 */
public class ExpandableLayout extends LinearLayout implements View.OnClickListener{

	private static final String NS_APP = "http://schemas.android.com/apk/res-auto";

	private FrameLayout mHeaderLayout;
	private FrameLayout mContentLayout;
	private int mDuration = 200;
	private boolean mCanClickHeader = true;
	private boolean mIsAnimating;

	public ExpandableLayout(Context context) {
		this(context, null);
	}

	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeaderLayout = new FrameLayout(context);
		mContentLayout = new FrameLayout(context);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mContentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if(attrs != null){
			int header = attrs.getAttributeResourceValue(NS_APP, "el_headerLayout", 0);
			int content = attrs.getAttributeResourceValue(NS_APP, "el_contentLayout", 0);
			mDuration = attrs.getAttributeIntValue(NS_APP, "el_duration", mDuration);
			LayoutInflater inflater = LayoutInflater.from(context);
			if(header != 0){
				inflater.inflate(header, mHeaderLayout, true);
			}
			if(content != 0){
				inflater.inflate(content, mContentLayout, true);
			}
		}
		mContentLayout.setVisibility(GONE);
		mHeaderLayout.setOnClickListener(this);
	}

	public FrameLayout getHeaderLayout(){
		return mHeaderLayout;
	}

	public FrameLayout getContentLayout(){
		return mContentLayout;
	}

	public void setCanClickHeader(boolean can){
		mCanClickHeader = can;
	}

	public boolean isOpened(){
		return mContentLayout.getVisibility() == VISIBLE;
	}

	@Override
	public void onClick(View v) {
		if(!mCanClickHeader || mIsAnimating){
			return;
		}
		if(isOpened()){
			hide();
		}else{
			show();
		}
	}

	public void show(){
		if(isOpened()){
			return;
		}
		View v = mContentLayout;
		v.measure(MeasureSpec.makeMeasureSpec(getWidth() > 0 ? getWidth() : 0,
				getWidth() > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		final int target = v.getMeasuredHeight();
		v.getLayoutParams().height = 0;
		v.setVisibility(VISIBLE);
		animateHeight(0, target, true);
	}

	public void hide(){
		if(!isOpened()){
			return;
		}
		animateHeight(mContentLayout.getHeight(), 0, false);
	}

	private void animateHeight(final int from,final int to,final boolean show){
		final View v = mContentLayout;
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float t, Transformation tr) {
				if(t >= 1f){
					v.getLayoutParams().height = show ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
					if(!show){
						v.setVisibility(GONE);
						v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					}
					mIsAnimating = false;
				}else{
					v.getLayoutParams().height = (int)(from + (to - from) * t);
				}
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		a.setDuration(mDuration);
		mIsAnimating = true;
		v.startAnimation(a);
	}
}
