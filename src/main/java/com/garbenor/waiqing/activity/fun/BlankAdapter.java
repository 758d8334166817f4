/*
 * Placeholder list adapter whose blank view takes the largest height registered under any id.
 * Callers set or restore heights per id, and the adapter resizes the inner child of the last view
 * that getView built.
 */
package com.garbenor.waiqing.activity.fun;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

/**
 * 
 * @描述：用于占位adapter
 */
public class BlankAdapter extends HideableAdapter{
	private int mHeight;
	private View mConvertView;
	private HashMap<String, Integer> mMapIdToHeight;
	
	/**
	 * Heights only grow here: with a=100 recorded, setHeight("b", 50) stores b but keeps 100 until
	 * a is restored.
	 */
	public void setHeight(String id,int height){
		if(mMapIdToHeight == null){
			mMapIdToHeight = new HashMap<String, Integer>();
		}
		mMapIdToHeight.put(id, height);
		if(mHeight < height){
			internalSetHeight(height);
		}
	}
	
	/**
	 * Recomputes the maximum over the ids that remain, so restoring a leaves 50, and restoring the
	 * last id drops the height to 0.
	 */
	public void restoreHeight(String id){
		if(mMapIdToHeight != null){
			mMapIdToHeight.remove(id);
		}
		internalSetHeight(getMaxHeight());
	}
	
	/**
	 * Before any view exists, only mHeight is stored, and getView applies it when the view is
	 * built.
	 */
	private void internalSetHeight(int height){
		if(mHeight != height){
			mHeight = height;
			if(mConvertView != null){
				View v = ((ViewGroup)mConvertView).getChildAt(0);
				WUtils.setViewLayoutParamsHeight(v, height);
			}
		}
	}
	
	private int getMaxHeight(){
		int max = 0;
		if(mMapIdToHeight != null){
			for(int height : mMapIdToHeight.values()){
				if(max < height){
					max = height;
				}
			}
		}
		return max;
	}
	
	public int getHeight(){
		return mHeight;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            FrameLayout fl = new FrameLayout(parent.getContext());
            fl.addView(new View(parent.getContext()),new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mHeight));
            mConvertView = convertView = fl; 
        }
        return convertView;
    }
}
