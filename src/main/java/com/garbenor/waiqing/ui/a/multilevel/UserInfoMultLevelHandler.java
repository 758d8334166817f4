package com.garbenor.waiqing.ui.a.multilevel;

import com.garbenor.core.ActivityBasePlugin;

import java.util.List;

/**
 * A level handler whose last level can give way to a user's own page (e.g. the plan list of the
 * chosen user) shown in the right pane under the levels: playShowUserInfoLevelAnim turns the last
 * level into the left column; back first hides the user page when it shows (with
 * setFirstRemoveUserLevel). UserInfoLevelVisiblePlugins hear the changes.
 */
public abstract class UserInfoMultLevelHandler extends SimpleMultLevelHandler{

	public static interface UserInfoLevelVisiblePlugin extends ActivityBasePlugin{
		public void onUserInfoLevelVisibleChange(boolean visible);
	}

	private boolean mFirstRemoveUserLevel;

	public abstract boolean isUserInfoShowing();

	public abstract String getCurrentUserId();

	public UserInfoMultLevelHandler setShowShadow(boolean show){
		mShowShadow = show;
		return this;
	}

	public UserInfoMultLevelHandler setFirstRemoveUserLevel(boolean first){
		mFirstRemoveUserLevel = first;
		return this;
	}

	/**
	 * The user page went away: the last level fills the right pane again.
	 */
	public void onUserInfoHide(){
		BaseUserMultiLevelActivity activity = mActivity;
		if(activity != null){
			List<BaseUserMultiLevelActivity.LevelInfo> infos = activity.getLevelInfos();
			int n = infos.size();
			if(n > 0){
				layoutAsLast(activity, infos.get(n - 1), n - 1);
			}
			if(n > 1 && infos.get(n - 2).mWrapView != null){
				infos.get(n - 2).mWrapView.setVisibility(android.view.View.VISIBLE);
			}
			notifyVisible(activity, false);
		}
	}

	/**
	 * Shows the user page: the last level becomes the left column.
	 */
	public void playShowUserInfoLevelAnim(BaseUserMultiLevelActivity activity){
		mActivity = activity;
		List<BaseUserMultiLevelActivity.LevelInfo> infos = activity.getLevelInfos();
		int n = infos.size();
		if(n > 0){
			BaseUserMultiLevelActivity.LevelInfo last = infos.get(n - 1);
			layoutAsLeft(activity, last);
			for(int i = 0; i < n - 1; ++i){
				if(infos.get(i).mWrapView != null){
					infos.get(i).mWrapView.setVisibility(android.view.View.GONE);
				}
			}
		}
		notifyVisible(activity, true);
	}

	private void notifyVisible(BaseUserMultiLevelActivity activity,boolean visible){
		for(UserInfoLevelVisiblePlugin p : activity.getPlugins(UserInfoLevelVisiblePlugin.class)){
			p.onUserInfoLevelVisibleChange(visible);
		}
	}

	@Override
	public void addLevelView(BaseUserMultiLevelActivity activity,
			List<BaseUserMultiLevelActivity.LevelInfo> levelInfos,
			BaseUserMultiLevelActivity.LevelInfo levelInfo) {
		mActivity = activity;
		super.addLevelView(activity, levelInfos, levelInfo);
		levelInfo.mAdapter.setShowArrow(true);
		if(isUserInfoShowing()){
			// a level added while the user page shows (e.g. the located user) stays the left
			// column beside it
			layoutAsLeft(activity, levelInfo);
			int index = levelInfos.indexOf(levelInfo);
			for(int i = 0; i < index; ++i){
				if(levelInfos.get(i).mWrapView != null){
					levelInfos.get(i).mWrapView.setVisibility(android.view.View.GONE);
				}
			}
		}
	}

	/**
	 * The left column shows names alone; the level filling the right pane (setShowArrow) shows
	 * its rows whole (a person's avatar, plans and add button).
	 */
	@Override
	protected void layoutAsLeft(BaseUserMultiLevelActivity activity,BaseUserMultiLevelActivity.LevelInfo info){
		super.layoutAsLeft(activity, info);
		if(info != null){
			info.mAdapter.setShowArrow(false);
		}
	}

	@Override
	protected void layoutAsLast(BaseUserMultiLevelActivity activity,BaseUserMultiLevelActivity.LevelInfo info,int index){
		super.layoutAsLast(activity, info, index);
		if(info != null){
			info.mAdapter.setShowArrow(true);
		}
	}

	@Override
	public boolean removeLastLevel(BaseUserMultiLevelActivity activity) {
		mActivity = activity;
		if(mFirstRemoveUserLevel && isUserInfoShowing()){
			onUserInfoHide();
			return true;
		}
		return super.removeLastLevel(activity);
	}
}
