/*
 * Routes clicks on child views of info item rows to listeners registered by view id, passing the
 * InfoItem found in the clicked view's tag.
 */
package com.garbenor.waiqing.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;

import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

public class InfoItemAdapterClickListener implements OnClickListener{

	private SparseArray<InfoItemChildViewClickListener> mMapViewIdToChildViewClickListener;
	
	public InfoItemAdapterClickListener addInfoItemChildViewClickListener(
			int viewId,
			InfoItemChildViewClickListener listener){
		if(mMapViewIdToChildViewClickListener == null){
			mMapViewIdToChildViewClickListener = new SparseArray<InfoItemChildViewClickListener>();
		}
		// One listener per view id; registering the same id again replaces the earlier listener.
		mMapViewIdToChildViewClickListener.put(viewId, listener);
		return this;
	}
	
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Views without an InfoItem tag are ignored.
		if(tag == null || (tag instanceof InfoItem) == false){
			return;
		}
		InfoItem info = (InfoItem) tag;
		try{
			if(mMapViewIdToChildViewClickListener != null){
				InfoItemChildViewClickListener listener = mMapViewIdToChildViewClickListener.get(v.getId());
				if(listener != null){
					listener.onInfoItemChildViewClick(v, info);
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
