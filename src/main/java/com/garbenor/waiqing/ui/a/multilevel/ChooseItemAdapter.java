/*
 * Adapter for the horizontal strip of chosen items. A department shows a fixed group icon, and a
 * user shows an avatar loaded either by user id or from the item's avatar URL.
 */
package com.garbenor.waiqing.ui.a.multilevel;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing_core.R;

public class ChooseItemAdapter extends SetBaseAdapter<BaseUser>{
    
    @Override
    public Object getItem(int position) {
    	// A position equal to the item count returns null instead of delegating, so a slot one
    	// past the data yields no item.
    	if(position == super.getCount()){
    		return null;
    	}
    	return super.getItem(position);
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_horizontal_choose_item);
		ImageView iv = (ImageView) convertView.findViewById(R.id.ivAvatar);
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv);
		BaseUser bc = (BaseUser) getItem(position);
		// Only one of the two image views is visible per row. Both are set each time because
		// converted views are reused.
		if(bc.isDept()){
			iv.setVisibility(View.GONE);
			ivIcon.setVisibility(View.VISIBLE);
			ivIcon.setImageResource(R.drawable.default2_avatar_group_80);
		}else{
			iv.setVisibility(View.VISIBLE);
			ivIcon.setVisibility(View.GONE);
			// With no avatar URL, the avatar is looked up by user id. Otherwise the provider is
			// first given null, and the URL is then loaded with avatar_user as the fallback.
			if(TextUtils.isEmpty(bc.avatar)){
				VCardProvider.getInstance().setAvatar(iv,bc.getId());
			}else{
				VCardProvider.getInstance().setAvatar(iv, null);
				XApplication.setBitmap(iv, bc.avatar, R.drawable.avatar_user);
			}
		}
		return convertView;
	}

}
