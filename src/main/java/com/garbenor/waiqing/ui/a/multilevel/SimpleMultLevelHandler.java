package com.garbenor.waiqing.ui.a.multilevel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

/**
 * Lays the levels of a multi-level list out in the activity's content: the last level fills the
 * right pane (all of it when it is the only one), the level before it is the left column, older
 * levels are hidden. A new level slides in from the right; the back action slides the last level
 * out.
 */
public class SimpleMultLevelHandler implements BaseUserMultiLevelActivity.LevelHandler{

	protected boolean mShowShadow;
	protected BaseUserMultiLevelActivity mActivity;

	@Override
	public void addLevelView(final BaseUserMultiLevelActivity activity,
			List<BaseUserMultiLevelActivity.LevelInfo> levelInfos,
			BaseUserMultiLevelActivity.LevelInfo levelInfo) {
		mActivity = activity;
		FrameLayout wrap = new FrameLayout(activity);
		wrap.addView(levelInfo.mContentView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if(mShowShadow){
			View shadow = new View(activity);
			shadow.setBackgroundColor(0x22000000);
			shadow.setVisibility(View.GONE);
			wrap.addView(shadow, new FrameLayout.LayoutParams(WUtils.dipToPixel(2),
					ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.RIGHT));
			levelInfo.mViewShadow = shadow;
		}
		levelInfo.mWrapView = wrap;

		int index = levelInfos.indexOf(levelInfo);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.leftMargin = index > 0 ? activity.getLeftWidth() : 0;
		activity.getViewContent().addView(wrap, lp);

		if(index > 0){
			layoutAsLeft(activity, levelInfos.get(index - 1));
			for(int i = 0; i < index - 1; ++i){
				View v = levelInfos.get(i).mWrapView;
				if(v != null){
					v.setVisibility(View.GONE);
				}
			}
			activity.setIsAnimating(true);
			wrap.setTranslationX(activity.getRightWidth());
			wrap.animate().translationX(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					activity.setIsAnimating(false);
				}
			}).start();
		}
	}

	/**
	 * The level shows as the left column.
	 */
	protected void layoutAsLeft(BaseUserMultiLevelActivity activity,BaseUserMultiLevelActivity.LevelInfo info){
		if(info == null || info.mWrapView == null){
			return;
		}
		info.mWrapView.setVisibility(View.VISIBLE);
		WUtils.setViewMarginLeft(info.mWrapView, 0);
		WUtils.setViewMarginRight(info.mWrapView, activity.getRightWidth());
		if(info.mViewShadow != null){
			info.mViewShadow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The level fills the right pane (or all when it is the first).
	 */
	protected void layoutAsLast(BaseUserMultiLevelActivity activity,BaseUserMultiLevelActivity.LevelInfo info,int index){
		if(info == null || info.mWrapView == null){
			return;
		}
		info.mWrapView.setVisibility(View.VISIBLE);
		WUtils.setViewMarginLeft(info.mWrapView, index > 0 ? activity.getLeftWidth() : 0);
		WUtils.setViewMarginRight(info.mWrapView, 0);
		if(info.mViewShadow != null){
			info.mViewShadow.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean removeLastLevel(final BaseUserMultiLevelActivity activity) {
		mActivity = activity;
		final List<BaseUserMultiLevelActivity.LevelInfo> infos = activity.getLevelInfos();
		if(infos.size() <= 1){
			return false;
		}
		final BaseUserMultiLevelActivity.LevelInfo last = infos.get(infos.size() - 1);
		activity.setIsAnimating(true);
		last.mWrapView.animate().translationX(activity.getRightWidth()).setDuration(250)
		.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				activity.setIsAnimating(false);
				activity.removeLastLevel();
				int n = infos.size();
				if(n > 0){
					layoutAsLast(activity, infos.get(n - 1), n - 1);
				}
				if(n > 1){
					layoutAsLeft(activity, infos.get(n - 2));
				}
			}
		}).start();
		return true;
	}
}
