/*
 * Wraps every level's adapter in a BackPrevLevelAdapterWrapper that can show a row for going back
 * a level. It also decides which levels show that row: the second-to-last level always does, and
 * the last level does only while the user info level is visible. Wrappers are kept by LevelInfo
 * hash code. A click on any back row asks the activity to remove the last level with animation.
 */
package com.garbenor.waiqing.ui.a.multilevel;

import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.adapter.wrapper.BackPrevLevelAdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class MultiLevelBackLevelActivityPlugin extends ActivityPlugin<BaseUserMultiLevelActivity> 
														implements BaseUserMultiLevelActivity.LevelAdapterModificationPlugin,
														BaseUserMultiLevelActivity.LevelCountPlugin,UserInfoMultLevelHandler.UserInfoLevelVisiblePlugin,
														View.OnClickListener{

	private boolean mUserInfoLevelVisible;
	private SparseArray<BackPrevLevelAdapterWrapper> mMapLevelIdToAdapter = new SparseArray<BackPrevLevelAdapterWrapper>();
	
	@Override
	public BaseAdapter onModificationLevelAdapter(BaseUserMultiLevelActivity.LevelInfo levelInfo,
			BaseAdapter adapter) {
		
		BackPrevLevelAdapterWrapper wrapper = new BackPrevLevelAdapterWrapper(adapter, this);
		// The text size is 14 when the left pane is at most 80dp wide in pixels, and 15 otherwise.
		if(mActivity.getLeftWidth() <= WUtils.dipToPixel(80))
			wrapper.setTextSize(14);
		else
			wrapper.setTextSize(15);
		// Levels are keyed by hashCode, so a later level with an equal hash replaces the earlier
		// wrapper.
		mMapLevelIdToAdapter.put(levelInfo.hashCode(), wrapper);
		// The back row starts hidden, and onLevelCountChanged decides when it is shown.
		wrapper.setShowBackPrevView(false);
		return wrapper;
	}

	@Override
	public void onLevelCountChanged() {
		List<BaseUserMultiLevelActivity.LevelInfo> mList = mActivity.getLevelInfos();
		// For example, with three levels, the third follows mUserInfoLevelVisible and the second
		// shows its back row.
		BaseUserMultiLevelActivity.LevelInfo levelInfo = WUtils.getItem(mList.size() - 1, mList);
		if(levelInfo != null){
			showBackPrevView(levelInfo,mUserInfoLevelVisible);
		}
		levelInfo = WUtils.getItem(mList.size()-2, mList);
		if(levelInfo != null){
			showBackPrevView(levelInfo,true);
		}
	}
	
	@Override
	public void onClick(View v) {
		mActivity.requestAnimateRemoveLastLevel();
	}

	@Override
	public void onUserInfoLevelVisibleChange(boolean visible) {
		// The flag is stored so that onLevelCountChanged applies it to whichever level becomes the
		// last one.
		mUserInfoLevelVisible = visible;
		BaseUserMultiLevelActivity.LevelInfo levelInfo = mActivity.getLastLevel();
		if(levelInfo != null){
			if(visible){
				showBackPrevView(levelInfo, true);
			}else{
				showBackPrevView(levelInfo, false);
			}
		}
	}

	public void showBackPrevView(BaseUserMultiLevelActivity.LevelInfo levelInfo,boolean visible){
		// A level that has no stored wrapper is ignored.
		BackPrevLevelAdapterWrapper wrapper = mMapLevelIdToAdapter.get(levelInfo.hashCode());
		if(wrapper != null){
			wrapper.setShowBackPrevView(visible);
		}
	}
}
